/*
 * Holds the transactions given to setTransactions; toMap turns each one into a map through getMap
 * and returns them, in list order, as a list under the single key "transactions".
 */
package com.talnono.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The transactions that an interaction of type CONFIRM_TX asks to confirm.
 */
public class InteractionConfirmTransactionInfo implements Mappable, Serializable {
    private List<Transaction> transactions;

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public Map<String, Object> toMap() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Transaction transaction : transactions) {
            list.add(getMap(transaction));
        }
        Map<String, Object> map = new HashMap<>();
        map.put("transactions", list);
        return map;
    }
}
