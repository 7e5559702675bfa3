package com.taltador.zbszx1;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
