package com.elvozo.riak.android;

public final class R {

    public static final class drawable {
        public static int app_banner = 2131230799;
        public static int icon = 2131230940;
        public static int splash_image_0 = 2131230963;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131755037;
        public static int gcm_defaultSenderId = 2131755151;
        public static int google_api_key = 2131755152;
        public static int google_app_id = 2131755153;
        public static int google_crash_reporting_api_key = 2131755154;
        public static int google_storage_bucket = 2131755155;
        public static int project_id = 2131755163;

        private string() {
        }
    }

    public static final class style {
        public static int UnityThemeSelector = 2131820887;

        private style() {
        }
    }

    private R() {
    }
}
