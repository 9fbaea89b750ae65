package events;

import it.edo.models.Account;

/**
 * The account from one of EdoApiClient's login calls, with the caller's tag.
 */
public class LoggedIn {
    public final Account account;
    public final String tag;

    public LoggedIn(Account account, String tag) {
        this.account = account;
        this.tag = tag;
    }
}
