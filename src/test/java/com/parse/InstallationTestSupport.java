package com.parse;

/**
 * Reaches ParseInstallation's package-private device token: Parse Server sends a push only to
 * installations that have one, which the SDK sets when the device registers for push (no push
 * network here).
 */
public final class InstallationTestSupport {

    private InstallationTestSupport() {
    }

    /** Gives the installation a device token, as a device registered for push has. */
    public static void registerForPush(ParseInstallation installation, String deviceToken) {
        installation.setDeviceToken(deviceToken);
    }
}
