package com.tellatra.zabanak2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tellatra.zabanak2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay_main";
  public static final int VERSION_CODE = 116;
  public static final String VERSION_NAME = "3.0.2";
}
