// Stand-in for ParseUI's login screen (ParseUI login is not served): a user name and a password
// field with a log-in and a sign-up button, on the real Parse SDK against the configured server.
package com.parse.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import in.dormero.android.R;

/**
 * Logs in or signs up with ParseUser, then sets RESULT_OK and finishes. An empty field is refused
 * with a toast; a Parse error shows its message in a toast and the screen stays open.
 */
public class ParseLoginActivity extends Activity {

    private EditText usernameField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_parse_ui_login_stub);
        usernameField = (EditText) findViewById(R.id.login_stub_username);
        passwordField = (EditText) findViewById(R.id.login_stub_password);

        findViewById(R.id.login_stub_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fieldsFilled()) {
                    return;
                }
                ParseUser.logInInBackground(username(), password(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (user != null && e == null) {
                            signedIn();
                        } else {
                            showError(e);
                        }
                    }
                });
            }
        });

        findViewById(R.id.login_stub_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fieldsFilled()) {
                    return;
                }
                ParseUser user = new ParseUser();
                user.setUsername(username());
                user.setPassword(password());
                // The screens show a user by name: a new user starts with the user name as name.
                user.put("name", username());
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            signedIn();
                        } else {
                            showError(e);
                        }
                    }
                });
            }
        });
    }

    private String username() {
        return usernameField.getText().toString().trim();
    }

    private String password() {
        return passwordField.getText().toString();
    }

    private boolean fieldsFilled() {
        if (username().length() == 0 || password().length() == 0) {
            Toast.makeText(this, R.string.login_stub_empty_field, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void signedIn() {
        setResult(RESULT_OK);
        finish();
    }

    private void showError(ParseException e) {
        String message = e != null ? e.getMessage() : getString(R.string.login_stub_failed);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
