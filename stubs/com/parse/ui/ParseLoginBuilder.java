// Stand-in for ParseUI's ParseLoginBuilder (ParseUI login is not served): builds the Intent that
// opens the small login / sign-up screen ParseLoginActivity.
package com.parse.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Makes the Intent for the login screen; the screen returns RESULT_OK once a user is signed in.
 */
public class ParseLoginBuilder {

    private final Context context;

    public ParseLoginBuilder(Context context) {
        this.context = context;
    }

    public Intent build() {
        return new Intent(context, ParseLoginActivity.class);
    }
}
