/*
 * Translates numeric status codes from app payloads into the SDK's exception types and user-facing
 * error messages. toTalnoNoException maps payload.mode to a TalnoNoError. reportError pairs that
 * exception with a description key and dispatches both through the TalnoNo singleton.
 * toSecondFactorException maps second-factor statuses in the same way. Codes without a mapping
 * fall back to an INTERNAL error or to an exception carrying only the raw status.
 */
package com.talnono.android;

import app.auth.Payload;

import com.talnono.android.callback.UserErrorMessage;
import com.talnono.android.exception.TalnoNoException;
import com.talnono.android.exception.SecondFactorException;

final class ErrorMapper {

    static TalnoNoException toTalnoNoException(Payload payload) {
        TalnoNoError.Error error = null;
        // Both 70 and 50 map to CONNECTION.
        switch (payload.mode) {
            case 70:
                error = TalnoNoError.Error.CONNECTION;
                break;
            case 50:
                error = TalnoNoError.Error.CONNECTION;
                break;
            case 34:
                error = TalnoNoError.Error.NO_ACCOUNTS_FOR_SERVER;
                break;
            case 35:
                error = TalnoNoError.Error.DISPLAY_NAME_ALREADY_EXISTS;
                break;
            case 40:
                error = TalnoNoError.Error.SINGLE_ACCOUNT;
                break;
            case 32:
                error = TalnoNoError.Error.PARSE_QR;
                break;
            case 41:
                error = TalnoNoError.Error.ENROL_QR_EXPIRED;
                break;
            case 33:
                error = TalnoNoError.Error.QR_UNKNOWN_TYPE;
                break;
            case 80:
                error = TalnoNoError.Error.PUSH_INVALID_MESSAGE;
                break;
            case 81:
                error = TalnoNoError.Error.PUSH_DUPLICATE_MESSAGE;
                break;
            case 272:
                error = TalnoNoError.Error.TX_NOT_FOUND;
                break;
            case 273:
                error = TalnoNoError.Error.TX_CANNOT_SIGN;
                break;
            case 275:
                error = TalnoNoError.Error.TX_NO_KEY;
                break;
        }
        if (error != null) {
            switch (error) {
                // Connection errors keep the original mode, so 70 and 50 stay distinguishable.
                // NO_ACCOUNTS_FOR_SERVER carries the payload's first blob, so mode 34 needs at
                // least one blob, or the array access fails.
                case CONNECTION:
                    return new TalnoNoException(error, payload.mode);
                case NO_ACCOUNTS_FOR_SERVER:
                    return new TalnoNoException(error, payload.blobs[0]);
            }
            return new TalnoNoException(error);
        }
        // Unlisted modes, such as 52, become INTERNAL errors that carry the raw mode.
        return new TalnoNoException(TalnoNoError.Error.INTERNAL, payload.mode);
    }

    static void reportError(Payload payload) {
        // Mode 0 means there is nothing to report, so no callback is dispatched.
        if (payload.mode == 0) {
            return;
        }
        // Descriptions are chosen separately from the exception mapping. Mode 52 gets its own
        // description but an INTERNAL exception, while mode 50 gets a CONNECTION exception with
        // the internal description.
        String desc = "NA_ERROR_DESCRIPTION_INTERNAL";
        switch (payload.mode) {
            case 70:
                desc = "NA_ERROR_DESCRIPTION_CONNECTION_ERROR";
                break;
            case 40:
                desc = "NA_ERROR_DESCRIPTION_SINGLE_ACCOUNT";
                break;
            case 34:
                desc = "NA_ERROR_DESCRIPTION_NO_ACCOUNTS";
                break;
            case 32:
                desc = "NA_ERROR_DESCRIPTION_PARSE_QR";
                break;
            case 33:
                desc = "NA_ERROR_DESCRIPTION_UNKNOWN_QR";
                break;
            case 35:
                desc = "NA_ERROR_DESCRIPTION_DISPLAY_NAME_ALREADY_EXISTS";
                break;
            case 41:
                desc = "NA_ERROR_DESCRIPTION_ENROL_EXPIRED";
                break;
            case 52:
                desc = "NA_ERROR_DESCRIPTION_SERVER_NOT_ALLOWED";
                break;
        }
        TalnoNoException exc = toTalnoNoException(payload);
        // The code, the description key and the mapped exception travel together in one message,
        // so the receiver gets both the text key and the typed error.
        UserErrorMessage inbound = new UserErrorMessage();
        inbound.errorCode = payload.mode;
        inbound.errorMessage = desc;
        inbound.talnoNoException = exc;
        TalnoNo.getTalnoNo().dispatchCallback(inbound);
    }

    static SecondFactorException toSecondFactorException(int status) {
        TalnoNoError.SecondFactorError error = null;
        switch (status) {
            case 100:
                error = TalnoNoError.SecondFactorError.SECOND_FACTOR_BUSY;
                break;
            case 103:
                error = TalnoNoError.SecondFactorError.HAS_NO_PIN_SET;
                break;
            case 101:
                error = TalnoNoError.SecondFactorError.BIOMETRICS_ALREADY_SET;
                break;
            case 102:
                error = TalnoNoError.SecondFactorError.BIOMETRICS_NOT_SET;
                break;
            case 99:
                error = TalnoNoError.SecondFactorError.CANNOT_CHANGE_PIN;
                break;
        }
        // Only statuses 99 to 103 map to named second-factor errors.
        if (error != null) {
            return new SecondFactorException(error);
        }
        // Unmapped statuses, for example 104, are kept as the raw number.
        return new SecondFactorException(status);
    }

}
