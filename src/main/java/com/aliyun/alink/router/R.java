package com.aliyun.alink.router;

public final class R {
    public static final class string {
        public static final int app_name = 2131230997; // 0x7f080115;
    }
}
