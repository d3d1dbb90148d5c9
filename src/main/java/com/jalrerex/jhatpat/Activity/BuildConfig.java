package com.jalrerex.jhatpat.Activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
