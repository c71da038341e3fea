package com.zenbetra.armeetin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenbetra.armeetin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 307;
  public static final String VERSION_NAME = "3.0.3";
  public static final boolean LOG_DEBUG = false;
}
