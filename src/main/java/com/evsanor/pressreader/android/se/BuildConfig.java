package com.evsanor.pressreader.android.se;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evsanor.examplepaper.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "se";
  public static final int VERSION_CODE = 3674;
  public static final String VERSION_NAME = "4.7.16.0530";
}
