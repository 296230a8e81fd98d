package com.valralin.textat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valralin.textat";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "2.2.0";
  public static final String HOST_URL = System.getProperty("textat.host", "https://api.chatapp.example");
}
