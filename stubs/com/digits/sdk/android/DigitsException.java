// Stand-in for Digits's DigitsException (com.digits.sdk.android, not served here): the error given to
// AuthCallback.failure.
package com.digits.sdk.android;

/**
 * A phone sign-in failure.
 */
public class DigitsException extends RuntimeException {

    public DigitsException(String message) {
        super(message);
    }
}
