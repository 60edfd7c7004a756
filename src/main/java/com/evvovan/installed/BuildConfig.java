package com.evvovan.installed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvovan.dth2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dth2";
  public static final int VERSION_CODE = 1014;
  public static final String VERSION_NAME = "1.6.2";
}
