/*
 * Plain holder for one action's authorization settings; the constructor copies each argument
 * unchanged, and the package-private fields let other kcenter classes read and change them
 * directly.
 */
package kcenter;

/**
 * The device authorization of one action. dedicatedPassword and credentials are stored encrypted.
 */
public final class ActionAuthorization {

    String actionName;
    boolean setAuthorization;
    boolean useDedicatedPassword;
    String userName;
    String dedicatedPassword;
    String credentials;

    /**
     * No checks or encryption happen here; the secret strings are stored exactly as passed.
     */
    public ActionAuthorization(String actionName, boolean setAuthorization, boolean useDedicatedPassword,
            String userName, String dedicatedPassword, String credentials) {
        this.actionName = actionName;
        this.setAuthorization = setAuthorization;
        this.useDedicatedPassword = useDedicatedPassword;
        this.userName = userName;
        this.dedicatedPassword = dedicatedPassword;
        this.credentials = credentials;
    }
}
