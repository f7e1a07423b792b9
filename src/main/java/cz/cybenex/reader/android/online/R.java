package cz.cybenex.reader.android.online;

public final class R {
    private R() {}

    public static final class id {
        public static int loadingPanel = 2131230863;
        public static int webView = 2131230952;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int base_url = 2131689501;
        public static int ga_trackingId = 2131689546;
        public static int gcm_defaultSenderId = 2131689547;
        public static int google_api_key = 2131689548;
        public static int google_app_id = 2131689549;
        public static int google_crash_reporting_api_key = 2131689550;
        public static int project_id = 2131689554;
        public static int reader_id = 2131689555;
        public static int facebook_app_id = 2131689544;
        public static int debuggableWebView = 2131689543;
        public static int iabkey = 2131689551;
        public static int magic = 2131689552;

        private string() {}
    }

    public static final class xml {
        public static int global_tracker = 2131886081;

        private xml() {}
    }

    public static final class dimen {

        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {}
    }

    public static final class style {

        public static int AppTheme = 2131755013;

        private style() {}
    }

    public static final class color {

        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;

        private color() {}
    }

}
