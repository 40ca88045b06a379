/*
 * Holds fixed int constants in two nested classes: b pairs int arrays with index constants that
 * name positions within them, and a_2 lists single named int values for dimensions. No logic runs
 * here, and callers read these static finals directly. Each index constant only has meaning
 * together with the array whose name forms its prefix.
 */
package android.support.v7.e;

public final class a {
    /**
     * Each name of the form Array_attr is a zero-based index into the array called Array, so
     * FontFamily_fontProviderQuery = 5 selects the sixth and last entry of FontFamily.
     */
    public static final class b {
        public static final int[] FontFamily = new int[]{2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207};
        /**
         * The FontFamilyFont indexes 0 to 2 match the three entries of the FontFamilyFont array
         * declared just below them, and their numbering follows that array's order.
         */
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int[] FontFamilyFont = new int[]{2130903200, 2130903208, 2130903209};
        /**
         * Indexes 0 to 5 cover all six FontFamily entries, one constant per entry.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * RecyclerView indexes run from 0 to 10 over the eleven-entry RecyclerView array.
         * Orientation is 0 and descendantFocusability is 1, so their declaration order here
         * differs from their order in the array.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        /**
         * Changing the order or length of this array would shift the meaning of every
         * RecyclerView_ index above it.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903239, 2130903341, 2130903357, 2130903363};
    }

    /**
     * Plain named values with no companion arrays, so no entry here refers to any other.
     */
    public static final class a_2 {
        public static final int compat_button_inset_horizontal_material = 2131099725;
        public static final int compat_button_inset_vertical_material = 2131099726;
        public static final int compat_button_padding_horizontal_material = 2131099727;
        public static final int compat_button_padding_vertical_material = 2131099728;
        public static final int compat_control_corner_material = 2131099729;
        /**
         * The fast-scroll and item-touch-helper values sit between the compat and notification
         * groups, and each is a separate constant read by name.
         */
        public static final int fastscroll_default_thickness = 2131099770;
        public static final int fastscroll_margin = 2131099771;
        public static final int fastscroll_minimum_range = 2131099772;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099785;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099786;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099787;
        public static final int notification_action_icon_size = 2131099788;
        public static final int notification_action_text_size = 2131099789;
        public static final int notification_big_circle_margin = 2131099790;
        public static final int notification_content_margin_start = 2131099791;
        public static final int notification_large_icon_height = 2131099792;
        public static final int notification_large_icon_width = 2131099793;
        public static final int notification_main_column_padding_top = 2131099794;
        public static final int notification_media_narrow_margin = 2131099795;
        public static final int notification_right_icon_size = 2131099796;
        public static final int notification_right_side_padding_top = 2131099797;
        public static final int notification_small_icon_background_padding = 2131099798;
        public static final int notification_small_icon_size_as_large = 2131099799;
        public static final int notification_subtext_size = 2131099800;
        public static final int notification_top_pad = 2131099801;
        public static final int notification_top_pad_large_text = 2131099802;
    }
}
