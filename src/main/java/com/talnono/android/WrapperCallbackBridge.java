package com.talnono.android;

import app.auth.Marker;

import java.util.Arrays;

import mobileapp.C;
import mobileapp.Mobileapp;

/**
 * Receives message callbacks from the native library and forwards them to the registered listener.
 */
final class WrapperCallbackBridge implements C {

    /**
     * There is a single listener shared by all callbacks. Setting a new one replaces the previous
     * one.
     */
    private static Marker listener;

    static {
        // The bridge registers itself with the native library once, when the class is first
        // loaded.
        Mobileapp.rc(new WrapperCallbackBridge());
    }

    /**
     * The listener is cast to MessageHandler, so it must be set to one before any callback
     * arrives.
     */
    @Override
    public void c(byte[] response) {
        ((MessageHandler) listener).handleMessage(response);
    }

    // Passes the data to the native library and wipes the input afterwards.
    static byte[] processBytes(byte[] data) {
        // The input array is zeroed after the call, so callers must not reuse its contents.
        byte[] answer = Mobileapp.test(data);
        Arrays.fill(data, (byte)0);
        return answer;
    }

    static void setListener(Marker l) {
        listener = l;
    }
}
