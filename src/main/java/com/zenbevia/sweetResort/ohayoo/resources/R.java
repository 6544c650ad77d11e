package com.zenbevia.sweetResort.ohayoo.resources;

public final class R {

    private R() {}

    public static final class bool {
        private bool() {}

        public static final int lg_dan_juan_float_ball_switch = 0x7f040003;
        public static final int lg_debug_switch = 0x7f040004;
        public static final int lg_sensitive_words = 0x7f040005;
    }

    public static final class color {
        private color() {}

        public static final int transparent = 0x7f0500de;
    }

    public static final class drawable {
        private drawable() {}

        public static final int radius = 0x7f0700fd;
        public static final int startup = 0x7f070100;
        public static final int startup_age = 0x7f070101;
        public static final int startup_bg = 0x7f070102;
        public static final int startup_logo = 0x7f070103;
        public static final int startup_text = 0x7f070104;
    }

    public static final class id {
        private id() {}

        public static final int content = 0x7f09006c;
        public static final int iv_age = 0x7f0900ae;
        public static final int no = 0x7f09019c;
        public static final int tv_i_know = 0x7f090220;
        public static final int yes = 0x7f09022f;
    }

    public static final class integer {
        private integer() {}

        public static final int lg_age_tips_type = 0x7f0a0009;
    }

    public static final class layout {
        private layout() {}

        public static final int age_dialog = 0x7f0c001d;
        public static final int dialog_privacy = 0x7f0c0032;
        public static final int startup_layout = 0x7f0c0093;
    }

    public static final class string {
        private string() {}

        public static final int age_content = 0x7f10001b;
        public static final int age_title = 0x7f10001c;
        public static final int app_name = 0x7f10001d;
        public static final int content = 0x7f10002b;
        public static final int huawei_appId = 0x7f100037;
        public static final int huawei_app_key = 0x7f100038;
        public static final int i_know = 0x7f100039;
        public static final int lg_account_one_key_app_id_cm = 0x7f10003d;
        public static final int lg_account_one_key_app_id_ct = 0x7f10003e;
        public static final int lg_account_one_key_app_id_cu = 0x7f10003f;
        public static final int lg_account_one_key_app_key_cm = 0x7f100040;
        public static final int lg_account_one_key_app_key_ct = 0x7f100041;
        public static final int lg_account_one_key_app_key_cu = 0x7f100042;
        public static final int lg_app_channel = 0x7f100045;
        public static final int lg_app_id = 0x7f100046;
        public static final int lg_app_name_v2 = 0x7f100047;
        public static final int lg_applog_scheme = 0x7f100048;
        public static final int lg_pay_key = 0x7f100062;
        public static final int lg_privacy_time_update = 0x7f100071;
        public static final int lg_privacy_time_valid = 0x7f100072;
        public static final int meizu_push_app_id = 0x7f100094;
        public static final int meizu_push_app_key = 0x7f100095;
        public static final int oppo_push_app_key = 0x7f1000ba;
        public static final int oppo_push_app_secret = 0x7f1000bb;
        public static final int umeng_app_key = 0x7f1000f7;
        public static final int umeng_message_secret = 0x7f1000f8;
        public static final int vivo_api_key = 0x7f1000f9;
        public static final int vivo_app_id = 0x7f1000fa;
        public static final int xiaomi_push_app_id = 0x7f1000fb;
        public static final int xiaomi_push_app_key = 0x7f1000fc;
    }

    public static final class style {
        private style() {}

        public static final int BaseUnityTheme = 0x7f1100e1;
        public static final int TranslucentDialog = 0x7f110207;
        public static final int UnityThemeSelector = 0x7f110208;
        public static final int UnityThemeSelector_Translucent = 0x7f110209;
    }

    public static final class xml {
        private xml() {}

        public static final int net_config = 0x7f130002;
        public static final int network_security_config_unity = 0x7f130003;
    }
}
