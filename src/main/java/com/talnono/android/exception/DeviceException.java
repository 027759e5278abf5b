/*
 * Wraps a device-level failure as DEVICE_ERROR and keeps the throwable as its cause.
 */
package com.talnono.android.exception;

import com.talnono.android.TalnoNoError;

public class DeviceException extends TalnoNoException {
    public DeviceException(Throwable e) {
        super(TalnoNoError.Error.DEVICE_ERROR, e);
    }
}
