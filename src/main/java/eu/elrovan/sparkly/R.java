package eu.elrovan.sparkly;

/**
 * Resource IDs for compile-time usage in Kotlin/Java.
 * These mirror the resources defined in the res/ directory.
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f040000;
        public static int channel_name = 0x7f040003;
        public static int channel_description = 0x7f040002;
        public static int snooze = 0x7f040005;
        public static int ok = 0x7f040004;
        public static int cancel = 0x7f040001;
    }

    public static final class color {
        private color() {}
        public static int sparkly_pink = 0x7f060000;
        public static int sparkly_purple = 0x7f060001;
    }

    public static final class style {
        private style() {}
        public static int Theme_Sparkly = 0x7f050000;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f030000;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_notification = 0x7f020002;
        public static int ic_launcher_bg = 0x7f020000;
        public static int ic_launcher_fg = 0x7f020001;
    }
}
