/*
 * Reports second-factor failures under the SECOND_FACTOR_ERROR category with a specific
 * SecondFactorError. Depending on the constructor it also carries a generic code or a biometric
 * status code. toMap gives the specific error name and the code when it is nonzero, and for
 * BIOMETRICS errors it adds a nested map that names the biometric status.
 */
package com.talnono.android.exception;

import com.talnono.android.TalnoNoError;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SecondFactorException extends TalnoNoException {

    private final TalnoNoError.SecondFactorError error;
    /**
     * Stays 0 unless the error-plus-int constructor is used; 0 matches no case, so it labels as
     * UNHANDLED.
     */
    private int biometricError;

    /**
     * This is the only constructor here that sets code, and it always pairs the code with
     * INTERNAL.
     */
    public SecondFactorException(int code) {
        super(TalnoNoError.Error.SECOND_FACTOR_ERROR, TalnoNoError.SecondFactorError.INTERNAL.getDescription());
        this.error = TalnoNoError.SecondFactorError.INTERNAL;
        this.code = code;
    }

    /**
     * The suggested code goes into biometricError, not code, so toMap reports it only in the
     * nested map when error is BIOMETRICS; for any other error it does not appear.
     */
    public SecondFactorException(TalnoNoError.SecondFactorError error, int suggestedErrorCode) {
        super(TalnoNoError.Error.SECOND_FACTOR_ERROR, error.getDescription());
        this.error = error;
        this.biometricError = suggestedErrorCode;
    }

    public SecondFactorException(TalnoNoError.SecondFactorError error, Throwable e) {
        super(TalnoNoError.Error.SECOND_FACTOR_ERROR, error.getDescription(), e);
        this.error = error;
    }

    public SecondFactorException(TalnoNoError.SecondFactorError error) {
        super(TalnoNoError.Error.SECOND_FACTOR_ERROR, error.getDescription());
        this.error = error;
    }

    public int getBiometricError() {
        return biometricError;
    }

    /**
     * Turns the stored code into a short label that follows the BiometricManager constants named
     * in the case comments; any other value, including the default 0, gives UNHANDLED.
     */
    public String getBiometricErrorCause(){
        String errType;
        switch (biometricError) {
            case 1: // BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                errType = "HW_UNAVAILABLE";
                break;
            case -2: // BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED
                errType = "UNSUPPORTED";
                break;
            case 11: // BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
                errType = "NONE_ENROLLED";
                break;
            case 12: // BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
                errType = "NO_HARDWARE";
                break;
            case 15: // BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED
                errType = "SECURITY_UPDATE_REQUIRED";
                break;
            case -1: // BiometricManager.BIOMETRIC_STATUS_UNKNOWN
                errType = "STATUS_UNKNOWN";
                break;
            default:
                errType = "UNHANDLED";
                break;
        }
        return errType;
    }

    public TalnoNoError.SecondFactorError getError() {
        return error;
    }


    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", error.name());
        if (code != 0) {
            map.put("code", code);
        }
        if (error == TalnoNoError.SecondFactorError.BIOMETRICS) {
            Map<String, Object> mapBiometricError = new HashMap<>();
            mapBiometricError.put("type", getBiometricErrorCause());
            // The raw number is added only when there is no label, so unknown codes survive; for
            // example, 7 gives {type=UNHANDLED, code=7}, while 11 gives just {type=NONE_ENROLLED}.
            if (Objects.equals(getBiometricErrorCause(), "UNHANDLED")) {
                mapBiometricError.put("code", biometricError);
            }
            map.put("error", mapBiometricError);
        }
        return map;
    }
}
