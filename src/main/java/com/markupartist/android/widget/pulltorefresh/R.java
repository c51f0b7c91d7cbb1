package com.markupartist.android.widget.pulltorefresh;

public final class R {

    public static final class layout {
        public static final int pull_to_refresh_header = 2130903062;
    }

    public static final class drawable {
        public static final int icon = 2130837516;
        public static final int pull_to_refresh_header_background = 2130837517;
        public static final int ic_pulltorefresh_arrow = 2130837515;
    }

    public static final class id {
        public static final int pull_to_refresh_header = 2131361880;
        public static final int pull_to_refresh_progress = 2131361881;
        public static final int pull_to_refresh_image = 2131361882;
        public static final int pull_to_refresh_text = 2131361883;
        public static final int pull_to_refresh_updated_at = 2131361884;
    }

    public static final class string {
        public static final int app_name = 2131165185;
        public static final int pull_to_refresh_pull_label = 2131165240;
        public static final int pull_to_refresh_refreshing_label = 2131165241;
        public static final int pull_to_refresh_release_label = 2131165242;
        public static final int pull_to_refresh_tap_label = 2131165243;
    }
}
