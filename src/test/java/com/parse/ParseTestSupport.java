package com.parse;

/**
 * Reaches the Parse SDK's package-private hooks: Robolectric keeps Parse's statics between tests
 * while it creates the Application (and so initialises Parse) again for each test.
 */
public final class ParseTestSupport {

    private ParseTestSupport() {
    }

    /** Forgets the SDK's state, so that the next Application can initialise it again. */
    public static void reset() {
        Parse.destroy();
        Parse.setLocalDatastore(null);
        ParseUser.disableAutomaticUser();
    }
}
