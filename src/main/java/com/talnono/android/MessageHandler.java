package com.talnono.android;

import app.auth.Marker;

/**
 * Receives the bundles that the core pushes through WrapperCallbackBridge.
 */
interface MessageHandler extends Marker {
    /**
     * Called once for each bundle, with the bytes as the core pushed them.
     */
    void handleMessage(byte[] bundle);
}
