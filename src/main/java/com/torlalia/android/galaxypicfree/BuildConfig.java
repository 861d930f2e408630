package com.torlalia.android.galaxypicfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
