package com.zenbevia.sweetResort.ohayoo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zenbevia.sweetResort.ohayoo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ohayoo";
    public static final int VERSION_CODE = 1020;
    public static final String VERSION_NAME = "1.0.2";
}
