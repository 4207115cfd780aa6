package com.talvano.app;

public final class R {
  private R() {}

  public static final class color {
    public static int cracktet_brand = 0x7f05003e;
    public static int cracktet_brand_dark = 0x7f05003f;
    public static int cracktet_navy = 0x7f050040;
    public static int cracktet_purple = 0x7f050041;
    public static int cracktet_purple_deep = 0x7f050042;
    public static int cracktet_surface = 0x7f050043;
    public static int cracktet_teal = 0x7f050044;
    public static int ic_launcher_background = 0x7f050075;
    public static int notification_accent = 0x7f0502e5;
    public static int notification_accent_dark = 0x7f0502e6;
    public static int splash_background = 0x7f0502f7;
    private color() {}
  }

  public static final class drawable {
    public static int ic_google_g = 0x7f0700a7;
    public static int ic_launcher_app = 0x7f0700a9;
    public static int ic_launcher_background = 0x7f0700aa;
    public static int ic_launcher_foreground = 0x7f0700ab;
    public static int ic_splash_brand = 0x7f0700b7;
    public static int ic_stat_cracktet = 0x7f0700b8;
    public static int ic_stat_dhyeyasiddhi = 0x7f0700b9;
    public static int ic_stat_talvano = 0x7f0700ba;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_foreground = 0x7f0d0001;
    public static int ic_launcher_round = 0x7f0d0002;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001e;
    public static int default_web_client_id = 0x7f10006c;
    public static int gcm_defaultSenderId = 0x7f100079;
    public static int google_api_key = 0x7f10007a;
    public static int google_app_id = 0x7f10007b;
    public static int google_crash_reporting_api_key = 0x7f10007c;
    public static int google_storage_bucket = 0x7f10007d;
    public static int portal_web_base_url = 0x7f1000f0;
    public static int project_id = 0x7f1000f1;
    private string() {}
  }

  public static final class style {
    public static int Theme_CrackTET = 0x7f110223;
    public static int Theme_CrackTET_Splash = 0x7f110224;
    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;
    public static int data_extraction_rules = 0x7f130001;
    public static int locales_config = 0x7f130004;
    public static int network_security_config = 0x7f130005;
    private xml() {}
  }
}
