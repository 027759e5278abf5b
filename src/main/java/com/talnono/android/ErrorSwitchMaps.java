/*
 * Builds three int lookup tables, one per TalnoNoError enum. Each table is indexed by a constant's
 * ordinal and holds a fixed case number counted from 1 in the order the entries appear. The static
 * block fills all three once, when the class is first initialized, so every reader sees complete
 * tables. Any slot not assigned stays 0, which no listed constant uses, so a lookup returning 0
 * means the constant has no case here. Each store has its own catch for NoSuchFieldError, so a
 * constant that cannot be resolved leaves only its own slot at 0 and the remaining entries are
 * still filled.
 */
package com.talnono.android;

/**
 * Ordinal lookup tables for switches over the TalnoNoError enums.
 */
abstract class ErrorSwitchMaps {
    /**
     * Sized from values().length, so there is one slot per OTPError constant and any ordinal is in
     * range. If OTP_DISABLED were at ordinal 0, for example, slot 0 would hold 1.
     */
    static final int[] $SwitchMap$com$talnono$android$TalnoNoError$OTPError = new int[TalnoNoError.OTPError.values().length];
    /**
     * Left blank here and assigned exactly once in the static block, as a static final field must
     * be before initialization completes.
     */
    static final int[] $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError;
    static final int[] $SwitchMap$com$talnono$android$TalnoNoError$Error;

    static {
        // Wrapping each store separately means one failing constant cannot stop the entries after
        // it from being written.
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$OTPError[TalnoNoError.OTPError.OTP_DISABLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$OTPError[TalnoNoError.OTPError.SECOND_FACTOR_BLOCKED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Allocated from SecondFactorError's own constant count, so its length does not depend on
        // the OTPError table. Its case numbers run from 1 to 9.
        $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError = new int[TalnoNoError.SecondFactorError.values().length];
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.PIN_INCOMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.PIN_IS_ZERO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.HAS_NO_PIN_SET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.BIOMETRICS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.SECOND_FACTOR_BUSY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.CANNOT_CHANGE_PIN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.BIOMETRICS_NOT_SET.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.BIOMETRICS_ALREADY_SET.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$SecondFactorError[TalnoNoError.SecondFactorError.NO_VALID_SERVER.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // Error's cases run from 1 to 18 in listing order. A new entry should take the next unused
        // number so that no two constants share a case and none collides with the default 0.
        $SwitchMap$com$talnono$android$TalnoNoError$Error = new int[TalnoNoError.Error.values().length];
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.PARSE_QR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.QR_UNKNOWN_TYPE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.NO_ACCOUNTS_FOR_SERVER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.SINGLE_ACCOUNT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.ENROL_QR_EXPIRED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.DISPLAY_NAME_ALREADY_EXISTS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.CONNECTION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.TX_NOT_FOUND.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.TX_CANNOT_SIGN.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.TX_NO_KEY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.SECOND_FACTOR_ERROR.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.DEVICE_ERROR.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.OTP_ERROR.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.INVALID_COMMAND.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.INVALID_ARGUMENT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.INVALID_CONFIG.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.PUSH_DUPLICATE_MESSAGE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            // Last entry: after it runs, this class writes nothing more into any of the three
            // arrays.
            $SwitchMap$com$talnono$android$TalnoNoError$Error[TalnoNoError.Error.PUSH_INVALID_MESSAGE.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
    }
}
