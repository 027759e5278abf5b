package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds conditional information related to interactions of type {@link Interaction.Type#CONFIRM}.
 */
public class InteractionConfirmInfo implements Mappable, Serializable {

    /**
     * Stored and returned by reference; toMap puts this list in the map as is, without converting
     * the accounts.
     */
    public List<Account> accounts;
    public Image vash;
    /**
     * Defaults to false, and toMap always writes it.
     */
    public boolean isSecondFactorNeeded;

    /**
     * Gets the list of accounts
     *
     * @return the <i>List</i> of accounts, or null if not present.
     */
    public List<Account> getAccounts() {
        return accounts;
    }

    /**
     * Gets a VASH image if present, null otherwise
     *
     * @return the <i>Image</i> object, or null if not present.
     */
    public Image getVash() {
        return vash;
    }

    /**
     * Infers whether the interaction needs a second factor.
     *
     * @return true if second factor is needed.
     */
    public boolean isSecondFactorNeeded() {
        return isSecondFactorNeeded;
    }

    /**
     * Sets the list of accounts
     * @param accounts is the list of accounts.
     */
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    /**
     * Sets whether the interaction needs a second factor or not.
     * @param secondFactorNeeded <i>true</i> if second factor is needed, false otherwise.
     */
    public void setSecondFactorNeeded(boolean secondFactorNeeded) {
        isSecondFactorNeeded = secondFactorNeeded;
    }

    /**
     * Sets the VASH image.
     * @param vash is the <i>Image</i> to set
     */
    public void setVash(Image vash) {
        this.vash = vash;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("accounts", accounts);
        // The image is flattened through its own toMap; absent yields null.
        map.put("vash", getMap(vash));
        map.put("is_second_factor_needed", isSecondFactorNeeded);
        return map;
    }
}
