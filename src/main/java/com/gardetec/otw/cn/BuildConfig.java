package com.gardetec.otw.cn;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
