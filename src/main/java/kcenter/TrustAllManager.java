package kcenter;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
   This trust manager trusts everything.
*/

final class TrustAllManager implements X509TrustManager {

	public final X509Certificate [] getAcceptedIssuers() {
        // All certificates are trusted.
		return null;
	}

	public final void checkClientTrusted(X509Certificate [] cert, String authType) {
	}

	public final void checkServerTrusted(X509Certificate [] cert, String authType) {
	}

}
