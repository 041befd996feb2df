package com.veltemex.eas.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltemex.eas.android";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_NUMBER = "1.1.936";
  public static final String SCM_BRANCH = "HEAD";
  public static final String SCM_VERSION = "31d4997e,2024-11-27";
  public static final int VERSION_CODE = 936;
  public static final String VERSION_NAME = "1.1.936";
}
