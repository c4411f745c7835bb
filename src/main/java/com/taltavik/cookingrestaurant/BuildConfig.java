package com.taltavik.cookingrestaurant;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taltavik.cookingrestaurant";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "68.0";
  public static final int VERSION_CODE = 68;
}
