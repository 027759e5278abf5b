package com.talnono.android;

public final class R {
    private R() {}
}
