/*
 * Forwards an account's transaction operations to a CommandDispatcher: listing transactions,
 * storing client and server state, starting a transaction, and sending cancel or approval answers.
 * Listing drops null entries and sorts the rest by most recent update first. Transactions are
 * identified to the dispatcher by tid alone.
 */
package com.talnono.android;

import android.app.Activity;

import com.talnono.android.exception.InvalidArgumentException;
import com.talnono.android.exception.TalnoNoException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionManager {
    private final CommandDispatcher core;
// Package-private constructor.
    TransactionManager(CommandDispatcher core) {
        this.core = core;
    }
    /**
     * The default filter is sent as the UTF-8 bytes of can_sign=true.
     */
    public List<Transaction> getTransactions(Account acct) throws InvalidArgumentException, TalnoNoException {
        String filter = "can_sign=true";
        return getTransactions(acct, filter.getBytes(StandardCharsets.UTF_8));
    }
    public List<Transaction> getTransactions(Account acct, byte[] filter) throws InvalidArgumentException, TalnoNoException {
        ArrayList<Transaction> result = new ArrayList<Transaction>();

        // The dispatcher result is cast to ArrayList, so any other List type throws
        // ClassCastException.
        ArrayList<Transaction> accountTransactions = (ArrayList<Transaction>) core.exchangeAccountData(acct, filter);
        

        for(Transaction transaction: accountTransactions) {
            if(transaction == null) {
                continue;
            } else {
                result.add(transaction);
            }
        }
        // Sorting uses Transaction.compareTo, so updatedAt values 10, 30, 20 come back as 30, 20,
        // 10. An exception from sorting is ignored, and the list is returned as it stands.
        if(result.size() > 1) {
            try {
                Collections.sort(result);
            } catch (Exception ignore) {}
        }
        return result;
    }

    /**
     * Both strings are sent as UTF-8 bytes, so neither may be null.
     */
    public void updateState(Account acct, Transaction transaction, String clientState, String serverState) {
        updateState(acct, transaction, clientState.getBytes(StandardCharsets.UTF_8), serverState.getBytes(StandardCharsets.UTF_8));
    }
    public void updateState(Account acct, Transaction transaction, byte[] clientState, byte[] serverState) {
        core.sendTransactionState(acct, transaction.getTid(), clientState, serverState);
    }

    public void start(Account acct, Transaction transaction) throws InvalidArgumentException, TalnoNoException {
        core.submitAccountData(acct,transaction.getTid());
    }

    public void cancel() {
        core.sendLastIndex();
    }

    public void approve(boolean decision) {
        core.sendBoolean(decision);
    }
    /**
     * The key sent is derived from the activity by ActivityKey.fromActivity.
     */
    public void approve(Activity activity) {
        byte[] key = ActivityKey.fromActivity(activity);
        core.sendKey(key);
    }
}
