package com.weldevel.ycb;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.weldevel.ycb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YCB_OFFICAL";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "";
}
