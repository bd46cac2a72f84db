// Stand-in for Digits's DigitsSession (com.digits.sdk.android, not served here): a verified phone's user
// id and number. The stand-in service never makes one.
package com.digits.sdk.android;

/**
 * A signed-in phone number.
 */
public class DigitsSession {

    private final long id;
    private final String phoneNumber;

    public DigitsSession(long id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public long getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
