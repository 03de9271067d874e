package com.selvato.customer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
