package com.talnono.android.callback;

import com.talnono.android.Session;

/**
 * A Session based Callback
 */
public abstract class SessionCallback implements Callback {
    /**
     * Shared by all session-based callbacks; subclasses add only their payload.
     */
    public Session session;
}
