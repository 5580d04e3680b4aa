package com.fennerel.yangji;

/**
 * Automatic generated BuildConfig
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennerel.yangji";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3920;
  public static final String VERSION_NAME = "3.9.2";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "39463034414430";
}
