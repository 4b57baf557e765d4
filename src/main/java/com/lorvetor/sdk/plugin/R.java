package com.lorvetor.sdk.plugin;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int black = 2130771968;
        public static final int purple_200 = 2130771969;
        public static final int purple_500 = 2130771970;
        public static final int purple_700 = 2130771971;
        public static final int teal_200 = 2130771972;
        public static final int teal_700 = 2130771973;
        public static final int white = 2130771974;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 2130837504;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2130903040;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_XwSDK_Plugin_MuMu_AS = 2130968576;
    }
}
