package com.taldarex.seene.ndk;

public final class R {
    public static final class attr {
        public static final int sndk_filter_color = 2130772111;
        public static final int sndk_filter_depth = 2130772120;
        public static final int sndk_filter_drawable = 2130772114;
        public static final int sndk_filter_drawable_height = 2130772116;
        public static final int sndk_filter_drawable_preview_height = 2130772118;
        public static final int sndk_filter_drawable_preview_width = 2130772117;
        public static final int sndk_filter_drawable_width = 2130772115;
        public static final int sndk_filter_end = 2130772113;
        public static final int sndk_filter_intensity = 2130772119;
        public static final int sndk_filter_start = 2130772112;
        public static final int sndk_filter_type = 2130772110;
    }

    public static final class id {
        public static final int dof = 2131689521;
        public static final int lookup = 2131689522;
        public static final int overlay = 2131689523;
        public static final int vignette = 2131689524;
    }

    public static final class styleable {
        public static final int FilterSeene[] = {
                R.attr.sndk_filter_type,
                R.attr.sndk_filter_color,
                R.attr.sndk_filter_start,
                R.attr.sndk_filter_end,
                R.attr.sndk_filter_drawable,
                R.attr.sndk_filter_drawable_width,
                R.attr.sndk_filter_drawable_height,
                R.attr.sndk_filter_drawable_preview_width,
                R.attr.sndk_filter_drawable_preview_height,
                R.attr.sndk_filter_intensity,
                R.attr.sndk_filter_depth
        };

        public static final int FilterSeene_sndk_filter_color = 1;
        public static final int FilterSeene_sndk_filter_depth = 10;
        public static final int FilterSeene_sndk_filter_drawable = 4;
        public static final int FilterSeene_sndk_filter_drawable_height = 6;
        public static final int FilterSeene_sndk_filter_drawable_preview_height = 8;
        public static final int FilterSeene_sndk_filter_drawable_preview_width = 7;
        public static final int FilterSeene_sndk_filter_drawable_width = 5;
        public static final int FilterSeene_sndk_filter_end = 3;
        public static final int FilterSeene_sndk_filter_intensity = 9;
        public static final int FilterSeene_sndk_filter_start = 2;
        public static final int FilterSeene_sndk_filter_type = 0;
    }
}
