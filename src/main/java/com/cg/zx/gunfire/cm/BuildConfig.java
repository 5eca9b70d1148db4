package com.cg.zx.gunfire.cm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
