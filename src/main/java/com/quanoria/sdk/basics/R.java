package com.quanoria.sdk.basics;

public final class R {

    private R() {
    }
}
