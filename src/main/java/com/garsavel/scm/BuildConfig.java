package com.garsavel.scm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
