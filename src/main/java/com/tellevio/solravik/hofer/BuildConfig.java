package com.tellevio.solravik.hofer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tellevio.solravik.hofer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 402456302;
  public static final String VERSION_NAME = "5.6.2";
}
