package com.tallevio.prismandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.normetec.prismandroid.rrf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rrf";
  public static final int VERSION_CODE = 58047;
  public static final String VERSION_NAME = "5.8.047";
  public static final String COLLECTIVITE = null;
  public static final int COMPILE_SDK_VERSION = 37;
}
