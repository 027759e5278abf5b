package com.talnono.android;

import java.util.List;

/**
 * Thin wrapper that sends every account operation to the CommandDispatcher. It can only be built
 * within the package.
 */
public final class AccountManager {

    private final CommandDispatcher store;

    /* Package visibility applied to constructor */
    AccountManager(CommandDispatcher store) {
        this.store = store;
    }

    /**
     * This method removes an account from the device.
     * @param account Account to be removed.
     */
    public void deleteAccount(Account account) {
        // Removal sends the account to the dispatcher. Nothing is removed from this object.
        store.sendAccountIndex(account);
    }

    /*
     * This method returns the account based on the index
     */
    public Account getAccountById(int index) {
        return store.fetchAccount(index);
    }

    /**
     * This method returns a list of all accounts for this device.
     * @return Returns a list of type Account
     */
    public List<Account> getAccounts() {
        List<Account> list = store.fetchAccounts();
        return list;
    }

}
