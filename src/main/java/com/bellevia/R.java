package com.bellevia;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030001;

    public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030002;

    public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030003;
  }

  public static final class color {
    private color() {}

    public static int commonAccent = 0x7f06003a;

    public static int darkQuaternary = 0x7f060046;

    public static int darkTertiary = 0x7f060047;

    public static int ic_launcher_background = 0x7f06007f;

    public static int lightPrimary = 0x7f060080;

    public static int lightSecondary = 0x7f060081;

    public static int toastInfo = 0x7f060279;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_images_bg = 0x7f080055;

    public static int ci_logo = 0x7f080061;

    public static int ic_launcher_background = 0x7f0800de;

    public static int ic_launcher_foreground = 0x7f0800df;

    public static int node_modules_reactnativecalendars_src_calendar_img_next = 0x7f080150;

    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 0x7f080151;

    public static int node_modules_reactnativecalendars_src_img_down = 0x7f080152;

    public static int node_modules_reactnativecalendars_src_img_up = 0x7f080153;

    public static int node_modules_reactnativepaper_src_assets_backchevron = 0x7f080154;

    public static int node_modules_reactnativeratings_dist_images_airbnbstar = 0x7f080155;

    public static int node_modules_reactnativeratings_dist_images_airbnbstarselected =
        0x7f080156;

    public static int node_modules_reactnativeratings_dist_images_bell = 0x7f080157;

    public static int node_modules_reactnativeratings_dist_images_heart = 0x7f080158;

    public static int node_modules_reactnativeratings_dist_images_rocket = 0x7f080159;

    public static int node_modules_reactnativeratings_dist_images_star = 0x7f08015a;

    public static int
        node_modules_reactnavigation_elements_lib_commonjs_assets_backicon = 0x7f08015b;

    public static int
        node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask = 0x7f08015c;

    public static int
        node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon = 0x7f08015d;

    public static int
        node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon = 0x7f08015e;

    public static int
        node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon = 0x7f08015f;

    public static int rn_edit_text_material = 0x7f080170;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b0036;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001e;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f110048;

    public static int gcm_defaultSenderId = 0x7f1100bd;

    public static int google_api_key = 0x7f1100c1;

    public static int google_app_id = 0x7f1100c2;

    public static int google_crash_reporting_api_key = 0x7f1100c3;

    public static int google_storage_bucket = 0x7f1100c4;

    public static int project_id = 0x7f11012a;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f12000a;

    public static int CiAlerts = 0x7f120115;

    public static int CiTimePicker = 0x7f120116;

    public static int CustomHeaderTimeTextAppearance = 0x7f120117;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f140002;
  }
}
