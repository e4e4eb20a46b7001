/*
 * Stand-in, not the JDK's class. com.sun.net.ssl.internal.ssl.Provider was removed from the JDK
 * (it is gone in Java 17), yet SslRelayServer still calls Security.addProvider(new Provider()).
 * This class only carries the name of the JDK's own TLS provider, "SunJSSE", and offers no
 * services. Security.addProvider does nothing for a name that is already installed, so the JDK's
 * TLS provider stays in place and keeps working.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", "17", "Stand-in for the removed com.sun.net.ssl.internal.ssl.Provider; no services");
    }
}
