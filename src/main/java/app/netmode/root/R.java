package app.netmode.root;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher = 0x7f010000;
        public static int widget_bg = 0x7f010001;
        private drawable() {}
    }

    public static final class id {
        public static int widget_mode = 0x7f020000;
        public static int widget_root = 0x7f020001;
        public static int widget_sub = 0x7f020002;
        private id() {}
    }

    public static final class layout {
        public static int widget = 0x7f030000;
        private layout() {}
    }

    public static final class string {
        public static int app_name = 0x7f040000;
        private string() {}
    }

    public static final class xml {
        public static int widget_info = 0x7f050000;
        private xml() {}
    }
}
