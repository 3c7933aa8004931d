package com.quasavex.picovrlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quasavex.picovrlib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Unity";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
