package com.selneno.cn;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
