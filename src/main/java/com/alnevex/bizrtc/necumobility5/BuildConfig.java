package com.alnevex.bizrtc.necumobility5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.alnevex.bizrtc.fms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BizRTCFMS";
  public static final int VERSION_CODE = 5030706;
  public static final String VERSION_NAME = "7.0.3";
  public static final long BIZRTC_APP_BUILD_TIME = 1654080308306L;
}
