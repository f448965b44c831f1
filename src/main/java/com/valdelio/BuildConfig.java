package com.valdelio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
