package app.session;

import account.AccountManager;

/** The new path's view of the server session: the same account as account.AccountManager. */
public class SessionManager {

    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Holds no account of its own; each call asks AccountManager again.
     */
    public AccountManager.Account getAccount() {
        return AccountManager.getInstance().getAccount();
    }
}
