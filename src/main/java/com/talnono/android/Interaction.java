package com.talnono.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that defines the structure for an interaction object.
 */
public final class Interaction implements Mappable, Serializable {
    /**
     * Lists the types of {@link Interaction} that are supported
     */
    public enum Type {
        /**
         * A confirmation interaction.
         */
        CONFIRM,

        /**
         * A second factor verification interaction.
         */
        SF_VERIFY,

        /**
         * A second factor setting interaction.
         */
        SF_SET,

        /**
         * A transaction confirmation interaction.
         */
        CONFIRM_TX
    }

    /**
     * Lists the possible values to be part of the result attribute.
     */
    public enum Result {
        BLOCKED,
        ERROR,
        SUCCESS,
        FAIL
    }

    /**
     * Which of these info objects are filled in depends on the type.
     */
    public InteractionConfirmInfo confirmInfo;
    public InteractionConfirmTransactionInfo confirmTransactionInfo;
    /**
     * Mapped as a plain boolean, so it is false unless set.
     */
    public boolean processingInput;
    public InteractionSecondFactorInfo secondFactorInfo;
    public Result result;
    public Type type;

    /**
     * Gets more conditional information for the interaction.
     *
     * @return the <i>InteractionConfirmInfo</i> object.
     */
    public InteractionConfirmInfo getConfirmInfo() {
        return confirmInfo;
    }

    /**
     * Gets more conditional information for interactions of type {@link Type#CONFIRM_TX}.
     *
     * @return the <i>InteractionConfirmTransactionInfo</i> object.
     */
    public InteractionConfirmTransactionInfo getConfirmTransactionInfo() {
        return confirmTransactionInfo;
    }

    /**
     * Gets this interaction result.
     *
     * @return the <i>Result</i> of the interaction.
     */
    public Result getResult() {
        return this.result;
    }

    /**
     * Gets more conditional information for the second factor.
     *
     * @return the <i>InteractionSecondFactorInfo</i> object.
     */
    public InteractionSecondFactorInfo getSecondFactorInfo() {
        return secondFactorInfo;
    }

    /**
     * Gets the interaction type.
     *
     * @see Type
     *
     * @return an <i>Type</i> value for the interaction type.
     */
    public Type getType() {
        return type;
    }

    /**
     * Gets the processing input flag.
     *
     * @return the processing input flag.
     */
    public boolean isProcessingInput() {
        return processingInput;
    }

    /**
     * Sets the confirm info.
     *
     * @param confirmInfo the interaction confirm info.
     * @see InteractionConfirmInfo
     */
    public void setConfirmInfo(InteractionConfirmInfo confirmInfo) {
        this.confirmInfo = confirmInfo;
    }

    /**
     * Sets the confirm transaction info.
     *
     * @param confirmTransactionInfo the interaction confirm transaction info.
     * @see InteractionConfirmTransactionInfo
     */
    public void setConfirmTransactionInfo(InteractionConfirmTransactionInfo confirmTransactionInfo) {
        this.confirmTransactionInfo = confirmTransactionInfo;
    }

    /**
     * Sets the processing input flag.
     *
     * @param processingInput the processing input flag.
     */
    public void setProcessingInput(boolean processingInput) {
        this.processingInput = processingInput;
    }

    /**
     * Sets the result of the interaction.
     *
     * @param result the result of the interaction.
     * @see Result
     */
    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Sets the second factor info
     *
     * @param secondFactorInfo the interaction second factor info.
     * @see InteractionSecondFactorInfo
     */
    public void setSecondFactorInfo(InteractionSecondFactorInfo secondFactorInfo) {
        this.secondFactorInfo = secondFactorInfo;
    }

    /**
     * Sets the type of the interaction.
     *
     * @param type the interaction type.
     * @see Type
     */
    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        // Enum values go in as enum constants, not strings, and may be null.
        map.put("type", type);
        map.put("result", result);
        map.put("processing_input", processingInput);
        // Each nested info becomes its own map or null, so every key is always present in the
        // result.
        map.put("second_factor_info", getMap(secondFactorInfo));
        map.put("confirm_info", getMap(confirmInfo));
        map.put("confirm_transaction_info", getMap(confirmTransactionInfo));
        return map;
    }
}
