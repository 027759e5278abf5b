package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains information about a Second Factor request
 */
public class SecondFactorInfo implements Mappable, Serializable
{
    /**
     * Contains information on the context of a Second Factor request
     */
    public enum Context
    {
        VERIFY,
        FIRST_SET,
        BIOMETRICS_ADD,
        BIOMETRICS_REMOVE,
        PIN_CHANGE_VERIFY,
        PIN_CHANGE_SET
    }

    /**
     * Contains result information returned from a Second Factor operation
     */
    public enum Result
    {
        BLOCKED,
        FAILED,
        ERROR,
        SUCCESS
    }

    /**
     * Public fields mirror the getters and setters, so either path changes the same state that
     * toMap() writes.
     */
    public Context context;
    public boolean isBlocked;
    public boolean canRetry;
    public boolean showBiometrics;
    public int failedAttempts;
    public int maxAttempts;
    public Result result;
    public int penalisedFor;
    public long penalisedUntil;
    /**
     * isLegacy is not included in toMap().
     */
    public boolean isLegacy;

    /**
     * Indicates if the SecondFactorManager can accept another Second Factor request.
     * @return true: the calling application should submit another Second Factor request, restarting the Second Factor interaction cycle
     */
    public boolean canRetry()
    {
        return canRetry;
    }

    /**
     * Returns the Second Factor context
     * @return Second Factor context
     */
    public Context getContext()
    {
        return context;
    }

    /**
     * Returns the number of failed attempts for the current MfA session
     * @return session failure count
     */
    public int getFailedAttempts()
    {
        return failedAttempts;
    }

    /**
     * Returns the maximum number of Second Factor retry attempts.
     * @return the maximum number of retry attempts that can be requested
     */
    public int getMaxAttempts()
    {
        return maxAttempts;
    }

    /**
     * If positive, contains the amount of time the session must remain
     * inactive before another Second Factor request can be submitted.
     * @return if positive, the amount of time the session must remain inactive
     */
    public int getPenalisedFor()
    {
        return penalisedFor;
    }

    /**
     * Contains the time in epoch milliseconds until which another Second Factor attempt cannot be submitted
     * @return time in epoch milliseconds before which another Second Factor operation cannot be initiated
     */
    public long getPenalisedUntil()
    {
        return penalisedUntil;
    }

    /**
     * Returns the result for the containing Second Factor Callback
     * @return the result
     */
    public Result getResult()
    {
        return result;
    }

    /**
     * Indicates if the target service is blocked
     * @return blocked status
     */
    public boolean isBlocked()
    {
        return isBlocked;
    }

    /**
     * Indicates if the legacy biometrics flow is in use
     * @deprecated
     * @return true if the legacy flow is in use
     */
    @Deprecated
    public boolean isLegacy()
    {
        return isLegacy;
    }

    /**
     * Same as {@link #canRetry()}
     * @deprecated
     * @return true if further Second Factor requests should be submitted
     */
    @Deprecated
    public boolean isRetry()
    {
        // Delegates so that the deprecated name and canRetry() can never disagree.
        return canRetry();
    }

    public void setCanRetry(boolean canRetry)
    {
        this.canRetry = canRetry;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setFailedAttempts(int failedAttempts)
    {
        this.failedAttempts = failedAttempts;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    @Deprecated
    public void setIsLegacy(boolean isLegacy) {
        this.isLegacy = isLegacy;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public void setPenalisedFor(int penalisedFor) {
        this.penalisedFor = penalisedFor;
    }

    public void setPenalisedUntil(long penalisedUntil) {
        this.penalisedUntil = penalisedUntil;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setShowBiometrics(boolean showBiometrics) {
        this.showBiometrics = showBiometrics;
    }

    /**
     * Indicates if Biometrics options should be displayed by the client if available
     * @return true: biometrics options may be displayed
     */
    public boolean showBiometrics() {
        return showBiometrics;
    }

    @Override
    public Map<String, Object> toMap()
    {
        // Keys use snake_case and enums are written by name(), so a reader of this map sees
        // strings such as "VERIFY" rather than ordinals. A null context throws
        // NullPointerException here, while a null result is written as a null value.
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", context.name());
        map.put("is_blocked", isBlocked);
        map.put("can_retry", canRetry);
        map.put("show_biometrics", showBiometrics);
        map.put("failed_attempts", failedAttempts);
        map.put("max_attempts", maxAttempts);
        // Result stays null unless the info was built for a final callback, so this key can be
        // present with a null value.
        map.put("result", result != null ? result.name() : null);
        map.put("penalised_for", penalisedFor);
        // Epoch milliseconds, already scaled from seconds when the info is built.
        map.put("penalised_until", penalisedUntil);
        return map;
    }
}
