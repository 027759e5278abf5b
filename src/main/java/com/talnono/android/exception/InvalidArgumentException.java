/*
 * Signals INVALID_ARGUMENT, using that error's own description as the exception message.
 */
package com.talnono.android.exception;

import com.talnono.android.TalnoNoError;

public class InvalidArgumentException extends TalnoNoException {
    public InvalidArgumentException() {
        super(TalnoNoError.Error.INVALID_ARGUMENT);
    }
}
