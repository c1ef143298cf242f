package com.dorrotix.sales;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int canvas_bg = 0x7f020006;
        public static int card_bg = 0x7f020007;
        public static int border_subtle = 0x7f020003;
        public static int primary = 0x7f02000c;
        public static int primary_variant = 0x7f02000d;
        public static int on_primary = 0x7f02000b;
        public static int text_primary = 0x7f020011;
        public static int text_secondary = 0x7f020012;
        public static int text_muted = 0x7f020010;
        public static int sky_chiller = 0x7f02000f;
        public static int emerald_closing = 0x7f020008;
        public static int amber_prospect = 0x7f020000;
        public static int purple_followup = 0x7f02000e;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher = 0x7f040006;
        public static int ic_stat_chat = 0x7f040007;
        public static int ic_stat_location = 0x7f040008;
        public static int logo_ikt = 0x7f040009;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f080001;
        public static int nav_home = 0x7f08004a;
        public static int nav_activity = 0x7f080048;
        public static int nav_customers = 0x7f080049;
        public static int nav_settings = 0x7f08004b;
        public static int label_order_summary = 0x7f08004c;
        public static int hint_order_value = 0x7f08004d;
        public static int hint_order_submit = 0x7f08004e;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_DorroTixSales = 0x7f090008;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 0x7f0b0000;
        public static int network_security_config = 0x7f0b0001;
    }
}
