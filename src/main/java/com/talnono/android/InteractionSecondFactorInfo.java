package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that defines the structure for data related to the second factor.
 */
public class InteractionSecondFactorInfo implements Mappable, Serializable {
    /**
     * Lists the possible values for the second factor type: {@link #PIN} or {@link #BIOMETRICS}.
     */
    public enum SecondFactorType {
        PIN,
        BIOMETRICS
    }

    /**
     * Primitive fields default to false or 0, so an unset value cannot be told apart from an
     * explicit one in toMap.
     */
    public boolean biometricRemoved;
    /**
     * Both type lists are shared by reference with the caller and with the map toMap builds.
     */
    public List<SecondFactorType> allowedSecondFactorTypes;
    public List<SecondFactorType> requiredSecondFactorTypes;
    public boolean isBlocked;
    public boolean canRetry;
    public int failedAttempts;
    public int maxAttempts;
    /**
     * An int duration, next to penalisedUntil, which is a long end time; the units are not set
     * here.
     */
    public int penalisedFor;
    public long penalisedUntil;
    public boolean isLegacy;

    /**
     * Gets a list of allowed second factor types.
     *
     * @return list containing allowed second factor types.
     * @see SecondFactorType
     */
    public List<SecondFactorType> getAllowedSecondFactorTypes() {
        return allowedSecondFactorTypes;
    }

    /**
     * Gets the number of failed attempts of second factor authentication.
     *
     * @return the number of failed attempts.
     */
    public int getFailedAttempts() {
        return failedAttempts;
    }

    /**
     * Gets the maximum number of attempts allowed.
     *
     * @return the maximum number of allowed attempts.
     */
    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * Gets how long the second factor authentication is penalised for.
     *
     * @return the penalisation duration.
     */
    public int getPenalisedFor() {
        return penalisedFor;
    }

    /**
     * Gets until when second factor authentication is penalised.
     *
     * @return the penalisation end time.
     */
    public long getPenalisedUntil() {
        return penalisedUntil;
    }

    /**
     * Gets a list of required second factor types.
     *
     * @return list containing required second factor types.
     * @see SecondFactorType
     */
    public List<SecondFactorType> getRequiredSecondFactorTypes() {
        return requiredSecondFactorTypes;
    }

    /**
     * Checks whether the biometric has been removed.
     *
     * @return true if biometric is removed, false otherwise.
     */
    public boolean isBiometricRemoved() {
        return biometricRemoved;
    }

    /**
     * Infers whether second factor has been blocked.
     *
     * @return true iff the second factor is blocked.
     */
    public boolean isBlocked() {
        return isBlocked;
    }

    /**
     * Infers whether second factor can be tried again.
     *
     * @return true if second factor can be retried, false otherwise.
     */
    public boolean isCanRetry() {
        return canRetry;
    }

    /**
     * Infers whether the second factor is legacy.
     *
     * @return true if second factor is legacy.
     */
    public boolean isLegacy() {
        return isLegacy;
    }

    /**
     * Sets a list of allowed second factor types.
     *
     * @param allowedSecondFactorTypes is the list of second factors that can be used.
     * @see SecondFactorType
     */
    public void setAllowedSecondFactorTypes(List<SecondFactorType> allowedSecondFactorTypes) {
        this.allowedSecondFactorTypes = allowedSecondFactorTypes;
    }

    /**
     * Sets whether the biometric has been removed.
     *
     * @param biometricRemoved whether the biometric has been removed.
     */
    public void setBiometricRemoved(boolean biometricRemoved) {
        this.biometricRemoved = biometricRemoved;
    }

    /**
     * Sets whether second factor is blocked.
     *
     * @param blocked second factor is blocked.
     */
    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    /**
     * Sets whether the second factor can be tried again.
     *
     * @param retry if second factor can be tried again.
     */
    public void setCanRetry(boolean retry) {
        canRetry = retry;
    }

    /**
     * Sets the number of failed attempts.
     *
     * @param failedAttempts is the number of failed attempts.
     */
    public void setFailedAttempts(int failedAttempts) {
        this.failedAttempts = failedAttempts;
    }

    /**
     * Sets whether second factor is legacy.
     *
     * @param legacy second factor is legacy.
     */
    public void setLegacy(boolean legacy) {
        isLegacy = legacy;
    }

    /**
     * Sets the maximum number of attempts allowed.
     *
     * @param maxAttempts is the max allowed number of attempts.
     */
    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    /**
     * Sets how long the second factor authentication is penalised for.
     *
     * @param penalisedFor is the penalisation duration.
     */
    public void setPenalisedFor(int penalisedFor) {
        this.penalisedFor = penalisedFor;
    }

    /**
     * Sets until when second factor authentication is penalised.
     *
     * @param penalisedUntil the penalisation end time.
     */
    public void setPenalisedUntil(long penalisedUntil) {
        this.penalisedUntil = penalisedUntil;
    }

    /**
     * Sets a list of required second factor types.
     *
     * @param requiredSecondFactorTypes is the list of required second factors.
     * @see SecondFactorType
     */
    public void setRequiredSecondFactorTypes(List<SecondFactorType> requiredSecondFactorTypes) {
        this.requiredSecondFactorTypes = requiredSecondFactorTypes;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // Lists hold enum constants, and a null list is written as null rather than omitted.
        map.put("allowed_second_factor_types", allowedSecondFactorTypes);
        map.put("required_second_factor_types", requiredSecondFactorTypes);
        map.put("is_blocked", isBlocked);
        map.put("can_retry", canRetry);
        map.put("failed_attempts", failedAttempts);
        map.put("max_attempts", maxAttempts);
        map.put("penalised_for", penalisedFor);
        // Written as a long, unlike the other numeric fields.
        map.put("penalised_until", penalisedUntil);
        map.put("is_legacy", isLegacy);
        map.put("biometric_removed", biometricRemoved);
        return map;
    }
}
