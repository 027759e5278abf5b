/*
 * Reports OTP failures under the general OTP_ERROR category while keeping the specific OTPError,
 * whose description becomes the message. An optional numeric code goes into the inherited
 * package-private code field.
 */
package com.talnono.android.exception;

import com.talnono.android.TalnoNoError;

import java.util.HashMap;
import java.util.Map;

public class OTPException extends TalnoNoException {
    private final TalnoNoError.OTPError error;

    public OTPException(TalnoNoError.OTPError error, int code) {
        super(TalnoNoError.Error.OTP_ERROR, error.getDescription());
        this.error = error;
        this.code = code;
    }

    public OTPException(TalnoNoError.OTPError error) {
        super(TalnoNoError.Error.OTP_ERROR, error.getDescription());
        this.error = error;
    }

    public TalnoNoError.OTPError getError() {
        return error;
    }

    /**
     * Uses the OTP-specific name as type, not OTP_ERROR, so the map is more precise than
     * getTalnoNoError.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", error.name());
        // Zero means no code was given, as with the single-argument constructor, so the key is
        // left out.
        if (code != 0) {
            map.put("code", code);
        }
        return map;
    }
}
