package events;

import it.edo.models.Account;

/**
 * The account from EdoApiClient.getAccount, with the caller's tag.
 */
public class AccountLoaded {
    public final Account account;
    public final String tag;

    public AccountLoaded(Account account, String tag) {
        this.account = account;
        this.tag = tag;
    }
}
