package com.obvavo.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.androidbuttonaccordion.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chromaticButtonAc";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "2.4";
  public static final int FOO = 52;
}
