package com.garviren.tencentim;

public final class R {

    private R() {
    }

    public static final class layout {

        private layout() {
        }

        public static final int xg_notification = 0x7f09005e;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 0x7f0a001f;
    }

    public static final class id {

        private id() {
        }
        public static final int xg_root_view = 0x7f07010e;
        public static final int xg_notification_audio_stop = 0x7f070108;
        public static final int none = 0x7f0700a5;
        public static final int xg_notification_audio_play = 0x7f070107;
        public static final int xg_notification_bg = 0x7f070109;
        public static final int xg_notification_date = 0x7f07010a;
        public static final int xg_notification_icon = 0x7f07010b;
        public static final int xg_notification_style_content = 0x7f07010c;
        public static final int xg_notification_style_title = 0x7f07010d;
        public static final int bottom = 0x7f07002f;
        public static final int top = 0x7f0700fa;
        public static final int end = 0x7f07006d;
    }

}
