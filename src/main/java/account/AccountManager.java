package account;

/**
 * The one player account of the server session; app.session.SessionManager hands out the same account.
 */
public class AccountManager {

    private static AccountManager instance;
    private final Account account = new Account();

    public static class Account {
        /**
         * Starts empty, not null, until something sets it.
         */
        public String accountId = "";
    }

    /**
     * Created on the first call; synchronized, so callers on any thread get the same manager and
     * so the same account.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public Account getAccount() {
        return account;
    }

    public String getAccountId() {
        return account.accountId;
    }
}
