/*
 * Signals INVALID_COMMAND, using that error's own description as the exception message.
 */
package com.talnono.android.exception;

import com.talnono.android.TalnoNoError;

public class InvalidCommandException extends TalnoNoException {
    public InvalidCommandException() {
        super(TalnoNoError.Error.INVALID_COMMAND);
    }
}
