package com.teltevo.caketower;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int AdView=0x7f050000;
        public static final int GameLayout=0x7f050002;
        public static final int advertising_banner_view=0x7f050001;
    }
    public static final class layout {
        public static final int ads_adwhirl_view=0x7f030000;
        public static final int ads_mobclix_view=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int about_dialog_text=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int app_url=0x7f040002;
        public static final int feedback_mail=0x7f040003;
        public static final int pub_url=0x7f040001;
        public static final int rate_dialog_text=0x7f040005;
    }
}
