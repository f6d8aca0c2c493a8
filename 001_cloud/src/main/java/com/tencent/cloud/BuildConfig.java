package com.tencent.cloud;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.cloud";
  public static final String BUILD_TYPE = "release";
}
