package com.ixsadex.villes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixsadex.android.toulouse";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Toulouse";
  public static final int VERSION_CODE = 153904000;
  public static final String VERSION_NAME = "4.0.1";
  public static final boolean APP_RESTRICTED = false;
  public static final boolean ADS_ENABLED = true;
  public static final boolean APP_LOCKED = true;
}
