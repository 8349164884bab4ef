package com.aliyun.alink.open;

public final class R {
    public static final class drawable {
        public static final int rn_progress_bar = 2130837753;
        public static final int bone_singlerouter_loading = 2130837622;
        public static final int alink_loading_colorful = 2130837602;
        public static final int loading_1 = 2130837712;
        public static final int loading_10 = 2130837713;
        public static final int loading_11 = 2130837714;
        public static final int loading_12 = 2130837715;
        public static final int loading_13 = 2130837716;
        public static final int loading_14 = 2130837717;
        public static final int loading_15 = 2130837718;
        public static final int loading_16 = 2130837719;
        public static final int loading_17 = 2130837720;
        public static final int loading_18 = 2130837721;
        public static final int loading_19 = 2130837722;
        public static final int loading_2 = 2130837723;
        public static final int loading_20 = 2130837724;
        public static final int loading_21 = 2130837725;
        public static final int loading_22 = 2130837726;
        public static final int loading_23 = 2130837727;
        public static final int loading_24 = 2130837728;
        public static final int loading_3 = 2130837729;
        public static final int loading_4 = 2130837730;
        public static final int loading_5 = 2130837731;
        public static final int loading_6 = 2130837732;
        public static final int loading_7 = 2130837733;
        public static final int loading_8 = 2130837734;
        public static final int loading_9 = 2130837735;

    }

    public static final class id {
        public static final int imageview_aload_loading = 2131558768;
        public static final int textview_aload_label = 2131558769;

    }

    public static final class layout {
        public static final int view_aload = 2130968701;
        public static final int bone_singlerouter_loading = 2130968651;

    }

    public static final class string {
        public static final int aloadview_loading = 2131230996;
        public static final int app_name = 2131230997;

    }

    public static final class raw {
        public static final int version = 2131165186;

    }

    public static final class style {
        public static final int alink_arouter_loading_dialog = 2131362194;
        public static final int rn_simple_progress_horizontal = 2131362198;

        public static final int Style_Transparent = 2131362038;

    }
}
