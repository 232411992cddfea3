package nz.co.valdevia.whodunit;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_bg = 0x7f040007;
        public static int ic_launcher_fg = 0x7f040008;
        public static int wd_logo = 0x7f040016;
        private drawable() {}
    }

    public static final class font {
        public static int oswald = 0x7f020000;
        public static int teko = 0x7f020001;
        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090001;
        private string() {}
    }

    public static final class style {
        public static int Theme_Whodunit = 0x7f0a000a;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f0c0000;
        private xml() {}
    }
}
