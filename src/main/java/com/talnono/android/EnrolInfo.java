package com.talnono.android;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the enrolment data: a display name and a list of NS accounts. It converts to and from a
 * Map whose "ns_accounts" entry is a Map array.
 */
public class EnrolInfo implements Mappable, Serializable {

    /**
     * This nested class describes a single NS account.
     */
    public static class NsAccount implements Mappable, Serializable {

        public byte[] accountId;
        public String description;
        public String displayName;

        /**
         * This constructor creates an NS account from a Map object.
         * @param map Map object containing the account data.
         */
        public NsAccount(Map<String, Object> map) {
            // The account id is read as bytes through getByteArray. toMap writes it back Base64
            // encoded.
            setAccountId(getByteArray(map, "account_id"));
            setDescription((String) map.get("description"));
            setDisplayName((String) map.get("display_name"));
        }

        /**
         * This constructor creates an empty NS account.
         */
        public NsAccount() {}

        /**
         * This method returns the account Id.
         * @return The account Id is in the form of a byte[]
         */
        public byte[] getAccountId() {
            return accountId;
        }

        /**
         * This method returns the description associated with this account.
         * @return The description is in the form of a String.
         */
        public String getDescription() {
            return description;
        }

        /**
         * This method returns the Name displayed for this account.
         * @return The display name is in the form of a String.
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * This method sets the account's Id.
         * @param accountId The form of the accountId is as a byte array.
         */
        public void setAccountId(byte[] accountId) {
            this.accountId = accountId;
        }

        /**
         * This method sets the description associated with the account to be enrolled.
         * This is in the form of a String.
         * @param description This the description to be used for this account.
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * This method sets the display name associated with the account to be enrolled.
         * This is in the form of a String.
         * @param displayName This the display name to be used for this account.
         */
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("account_id", getBase64Encoded(accountId));
            dataMap.put("description", description);
            dataMap.put("display_name", displayName);
            return dataMap;
        }

    }

    public String displayName;
    public List<NsAccount> nsAccounts = new ArrayList<NsAccount>();

    /**
     * This constructor creates the enrolment information by setting the display
     * name and the NS accounts.
     * @param map Map object containing the information relevant to the enrolment.
     */
    @SuppressWarnings("unchecked")
    public EnrolInfo(Map<String, Object> map) {
        setDisplayName((String) map.get("display_name"));
        ArrayList<NsAccount> list = new ArrayList<NsAccount>();
        // The entry must be a Map array, not a List, or the cast throws.
        Map[] array = (Map[]) map.get("ns_accounts");
        // A missing entry gives an empty list rather than null.
        if (array != null) {
            for (Map m : array) {
                list.add(new NsAccount(m));
            }
        }
        setNsAccounts(list);
    }

    /**
     * This method initialises the information required for enrolment.
     */
    public EnrolInfo() {}

    /**
     * This method returns the display name to be used for the specified account.
     * @return String The display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * This method returns the NS accounts.
     * @return List NS Account as a list.
     */
    public List<NsAccount> getNsAccounts() {
        // Empty for instances built with the no-argument constructor.
        return nsAccounts;
    }

    /**
     * This method sets the display name to be used for the specified account.
     * This is in the form of a String.
     * @param displayName This the display name to be used for the account.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * This method sets the NS accounts.
     * @param nsAccounts List of NS accounts.
     */
    public void setNsAccounts(List<NsAccount> nsAccounts) {
        this.nsAccounts = nsAccounts;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("display_name", displayName);
        Map[] array = new Map[nsAccounts.size()];
        Iterator<NsAccount> iterator = nsAccounts.iterator();
        int i=0;
        while (iterator.hasNext()) {
            array[i++] = iterator.next().toMap();
        }
        dataMap.put("ns_accounts", array);
        return dataMap;
    }

}
