package com.tellevio.solravik.hofer;

public final class R {

  private R() {}

  public static final class color {
    public static final int ic_launcher_background = 0x7f060086;

    public static final int navigationBarColor = 0x7f060315;

    public static final int statusBarColor = 0x7f06048e;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_launcher_monochrome = 0x7f08011e;

    public static final int icon = 0x7f080127;

    public static final int splash = 0x7f08017a;

    private drawable() {}
  }

  public static final class layout {
    public static final int activity_main = 0x7f0c0021;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0e0000;

    public static final int ic_launcher_adaptive_back = 0x7f0e0001;

    public static final int ic_launcher_adaptive_fore = 0x7f0e0002;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f12001d;

    public static final int custom_url_scheme = 0x7f120048;

    public static final int default_web_client_id = 0x7f12004a;

    public static final int firebase_database_url = 0x7f12005b;

    public static final int gcm_defaultSenderId = 0x7f12005d;

    public static final int google_api_key = 0x7f120061;

    public static final int google_app_id = 0x7f120062;

    public static final int google_crash_reporting_api_key = 0x7f120063;

    public static final int google_storage_bucket = 0x7f120064;

    public static final int package_name = 0x7f1200d5;

    public static final int project_id = 0x7f1200e4;

    private string() {}
  }

  public static final class style {
    public static final int AppTheme = 0x7f13000b;

    public static final int AppTheme_NoActionBar = 0x7f13000d;

    public static final int AppTheme_NoActionBarLaunch = 0x7f13000e;

    private style() {}
  }

  public static final class xml {
    public static final int config = 0x7f150000;

    public static final int data_extraction_rules = 0x7f150001;

    public static final int file_paths = 0x7f150002;

    private xml() {}
  }
}
