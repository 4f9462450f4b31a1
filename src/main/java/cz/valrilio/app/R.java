package cz.valrilio.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int orb_green = 2131034874;

    public static int orb_green_dark = 2131034875;

    public static int orb_orange = 2131034876;

    public static int white = 2131034899;
  }

  public static final class drawable {
    private drawable() {}

    public static int card_bg = 2131165313;

    public static int ic_camera = 2131165347;

    public static int input_bg = 2131165360;

    public static int legend_float_bg = 2131165361;
  }

  public static final class id {
    private id() {}

    public static int backButton = 2131230803;

    public static int detailInstructions = 2131230854;

    public static int detailMeta = 2131230855;

    public static int detailPanel = 2131230856;

    public static int detailResultsButton = 2131230857;

    public static int detailState = 2131230858;

    public static int detailTitle = 2131230859;

    public static int eventList = 2131230887;

    public static int floatingLegend = 2131230904;

    public static int homePanel = 2131230920;

    public static int loginButton = 2131230948;

    public static int loginPanel = 2131230949;

    public static int logoutButton = 2131230950;

    public static int messagesPanel = 2131230977;

    public static int messagesPreview = 2131230978;

    public static int pageTitle = 2131231045;

    public static int password = 2131231051;

    public static int scroll = 2131231079;

    public static int status = 2131231125;

    public static int swipeRefresh = 2131231130;

    public static int topBar = 2131231167;

    public static int topGallery = 2131231168;

    public static int topHome = 2131231169;

    public static int topProfile = 2131231171;

    public static int topProfilePhoto = 2131231172;

    public static int topUser = 2131231173;

    public static int username = 2131231191;

    public static int welcome = 2131231199;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755036;

    public static int gcm_defaultSenderId = 2131755079;

    public static int google_api_key = 2131755080;

    public static int google_app_id = 2131755081;

    public static int google_crash_reporting_api_key = 2131755082;

    public static int google_storage_bucket = 2131755083;

    public static int project_id = 2131755192;
  }

  public static final class style {
    private style() {}

    public static int Theme_ORB = 2131821172;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131951616;
  }
}
