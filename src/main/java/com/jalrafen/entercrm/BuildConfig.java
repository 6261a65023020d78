package com.jalrafen.entercrm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
