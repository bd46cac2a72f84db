// Stand-in for Digits's SessionListener (com.digits.sdk.android, not served here): told when the active
// session changes. With the stand-in there is never a session, so it is never called.
package com.digits.sdk.android;

/**
 * Receives session changes.
 */
public interface SessionListener {

    void changed(DigitsSession newSession);
}
