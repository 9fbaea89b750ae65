package events;

import it.edo.models.Account;

/**
 * The new account from EdoApiClient.createAccount; sender is the caller's tag.
 */
public class AccountCreated {
    public final Account account;
    public final String sender;

    public AccountCreated(Account account, String sender) {
        this.account = account;
        this.sender = sender;
    }
}
