/*
 * Holds one transaction as raw byte arrays plus timestamps and sign flags. It is loaded from a
 * string-keyed map and written back by toMap under the same snake_case keys. Byte fields go
 * through getByteArray on the way in and getBase64Encoded on the way out. The transaction data and
 * both additional-data fields are also exposed as maps, parsed from their bytes with
 * jsonByteArrayToMap on every call. compareTo orders by descending updatedAt, putting the most
 * recently updated transaction first.
 */
package com.talnono.android;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Transaction implements Comparable<Transaction>, Mappable, JSONAttributes, Serializable {
    /**
     * Reversed arguments sort newest first: with this.updatedAt 80 and t.updatedAt 50,
     * Long.compare(50, 80) is negative, so this comes first.
     */
    @Override
    public int compareTo(Transaction t) {
        return Long.compare(t.getUpdatedAt(), this.getUpdatedAt());
    }

    public byte[] tid;
    public byte[] transactionData;
    public byte[] clientAdditionalData;
    public byte[] clientState;
    public byte[] serverAdditionalData;
    public byte[] serverState;
    public long createdAt;
    public long updatedAt;
    public boolean isSigned;
    public boolean canSign;

    /**
     * Byte fields are always assigned from whatever getByteArray returns, while timestamps and
     * flags keep 0 or false when their key is missing. created_at and updated_at must be boxed
     * Long values, since there is no Integer fallback like the one Session uses for index; any
     * other type throws ClassCastException.
     */
    public Transaction(Map<String, Object> transactionMap) {
        setTid(getByteArray(transactionMap, "tid"));
        setTransactionData(getByteArray(transactionMap, "transaction_data"));
        setClientAdditionalData(getByteArray(transactionMap, "client_additional_data"));
        setClientState(getByteArray(transactionMap, "client_state"));
        setServerAdditionalData(getByteArray(transactionMap, "server_additional_data"));
        setServerState(getByteArray(transactionMap, "server_state"));
        Object temp;
        if ((temp = transactionMap.get("created_at")) != null) setCreatedAt((long) temp);
        if ((temp = transactionMap.get("updated_at")) != null) setUpdatedAt((long) temp);
        if ((temp = transactionMap.get("is_signed")) != null) setIsSigned((boolean) temp);
        if ((temp = transactionMap.get("can_sign")) != null) setCanSign((boolean) temp);
    }

    public Transaction() {}

    /**
     * Each keyed lookup parses the whole byte array again, so read several keys from a single
     * getClientAdditionalDataMap() result instead.
     */
    public Object getClientAdditionalData(String key) {
        return getClientAdditionalDataMap().get(key);
    }

    public Object getServerAdditionalData(String key) {
        return getServerAdditionalDataMap().get(key);
    }

    public Object getTransactionData(String key) {
        return getTransactionDataMap().get(key);
    }

    public boolean canSign() {
        return this.canSign;
    };

    public byte[] getClientAdditionalData() {
        return this.clientAdditionalData;
    };

    public Map<String, Object> getClientAdditionalDataMap() {
        return jsonByteArrayToMap(this.clientAdditionalData);
    };

    public byte[] getClientState() {
        return this.clientState;
    };

    public long getCreatedAt() {
        return this.createdAt;
    };

    /**
     * Decodes transactionData as UTF-8; a null array throws NullPointerException.
     */
    @Override
    public String getRawString() {
        return new String(this.transactionData, StandardCharsets.UTF_8);
    };

    public byte[] getServerAdditionalData() {
        return this.serverAdditionalData;
    };

    public Map<String, Object> getServerAdditionalDataMap() {
        return jsonByteArrayToMap(this.serverAdditionalData);
    };

    public byte[] getServerState() {
        return this.serverState;
    };

    public byte[] getTid() {
        return this.tid;
    };

    public byte[] getTransactionData() {
        return this.transactionData;
    };

    public Map<String, Object> getTransactionDataMap() {
        return jsonByteArrayToMap(this.transactionData);
    };

    public long getUpdatedAt() {
        return this.updatedAt;
    };

    public boolean isSigned() {
        return this.isSigned;
    }

    
    public void setCanSign(boolean canSign) {
        this.canSign = canSign;
    };

    public void setClientAdditionalData(byte[] clientAdditionalData) {
        this.clientAdditionalData = clientAdditionalData;
    };

    public void setClientState(byte[] clientState) {
        this.clientState = clientState;
    };

    public void setCreatedAt(long createdAt) {
        System.out.println("setcreatedat" + createdAt);
        this.createdAt = createdAt;
    };

    public void setIsSigned(boolean isSigned) {
        this.isSigned = isSigned;
    }

    public void setServerAdditionalData(byte[] serverAdditionalData) {
        this.serverAdditionalData = serverAdditionalData;
    };

    public void setServerState(byte[] serverState) {
        this.serverState = serverState;
    };

    public void setTid(byte[] tid) {
        this.tid = tid;
    };

    public void setTransactionData(byte[] transactionData) {
        this.transactionData = transactionData;
    };

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    };

    /**
     * Uses the same keys as the constructor, with byte fields encoded through getBase64Encoded and
     * timestamps boxed as Long.
     */
    @Override
    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("tid", getBase64Encoded(this.tid));
        map.put("transaction_data", getBase64Encoded(this.transactionData));
        map.put("client_additional_data", getBase64Encoded(this.clientAdditionalData));
        map.put("client_state", getBase64Encoded(this.clientState));
        map.put("server_additional_data", getBase64Encoded(this.serverAdditionalData));
        map.put("server_state", getBase64Encoded(this.serverState));
        map.put("created_at", this.createdAt);
        map.put("updated_at", this.updatedAt);
        map.put("is_signed", this.isSigned);
        map.put("can_sign", this.canSign);

        return map;
    };
}
