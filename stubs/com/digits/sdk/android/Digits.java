// Stand-in for Digits (com.digits.sdk.android, not served here): the phone sign-in service is not rebuilt.
// There is never an active session, so session listeners are kept but never called, and a contacts
// upload is only logged (no contacts are read or sent, no upload broadcast follows).
package com.digits.sdk.android;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Entry point of the phone sign-in kit, as the app calls it.
 */
public final class Digits {

    static final String TAG = "Digits";
    private static final Digits INSTANCE = new Digits();
    private static final SessionManager SESSION_MANAGER = new SessionManager();

    private final CopyOnWriteArraySet<SessionListener> sessionListeners = new CopyOnWriteArraySet<>();
    private final ContactsClient contactsClient = new ContactsClient();

    private Digits() {
    }

    public static Digits getInstance() {
        return INSTANCE;
    }

    public static SessionManager getSessionManager() {
        return SESSION_MANAGER;
    }

    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    public void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    public ContactsClient getContactsClient() {
        return contactsClient;
    }

    /** Holds the active session; here there is none. */
    public static final class SessionManager {

        private SessionManager() {
        }

        public void clearActiveSession() {
            Log.i(TAG, "clearActiveSession (no session)");
        }
    }

    /** Uploads the address book for friend matching; here it only logs that it is not available. */
    public static final class ContactsClient {

        private ContactsClient() {
        }

        public void startContactsUpload(int themeResId) {
            Log.w(TAG, "startContactsUpload: Digits is not available, nothing uploaded");
        }
    }
}
