package com.talravan.superpisti;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talravan.superpisti";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 215;
  public static final String VERSION_NAME = "22.3";
}
