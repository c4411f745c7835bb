package com.taltavik.riextensions;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.taltavik.riextensions";
    public static final String BUILD_TYPE = "debug";
    // Field from product flavor: Android
    public static final String FLAVOR = "Android";
}
