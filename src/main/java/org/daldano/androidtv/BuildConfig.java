package org.daldano.androidtv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "sr.technologic.tplus.tv.debug";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 3010099;
  public static final String VERSION_NAME = "3.1.0";
  public static final boolean DEVELOPMENT = false;
}
