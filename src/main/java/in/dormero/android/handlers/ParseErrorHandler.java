/*
 * Checks Parse errors for an invalid session token. isInvalidSession reports it, and
 * handleParseError sends only that code on to handleInvalidSessionToken.
 */
package in.dormero.android.handlers;

import com.parse.ParseException;

public class ParseErrorHandler {
    public static boolean isInvalidSession(ParseException e) {
        // Returns true only for INVALID_SESSION_TOKEN; every other code gives false.
        switch (e.getCode()) {
            case ParseException.INVALID_SESSION_TOKEN:
                return true;
        }
        return false;
    }

    public static void handleParseError(ParseException e) {
        switch (e.getCode()) {
            case ParseException.INVALID_SESSION_TOKEN:
                handleInvalidSessionToken();
                break;
        }
    }

    private static void handleInvalidSessionToken() {

    }
}
