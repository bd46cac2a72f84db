// Stand-in for Digits's AuthCallback (com.digits.sdk.android, not served here): the result of a phone
// sign-in. With the stand-in only failure is ever called.
package com.digits.sdk.android;

/**
 * Receives the outcome of phone sign-in.
 */
public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
