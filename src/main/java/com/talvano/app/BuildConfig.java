package com.talvano.app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.talvano.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
  public static final String API_BASE_URL = "https://www.studyapp.example/api/v1/";
  public static final String WEB_BASE_URL = "https://www.studyapp.example/";
  public static final boolean DEBUG = Boolean.parseBoolean("true");

  public static final String DEV_BACKEND_HINT = "www.studyapp.example";
  public static final boolean ENFORCE_CERT_PINNING = false;
  // Certificate pins, empty while pinning is off.
  public static final String CERT_PIN_PRIMARY = "";
  public static final String CERT_PIN_BACKUP = "";

  public static final boolean GOOGLE_LOGIN_ENABLED = false;

  public static final String GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
  public static final String PLAY_INTEGRITY_CLOUD_PROJECT_NUMBER = "";
}
