package com.google.android.ads.consent;

public final class R {

    public static final class string {

        public static final int status_bar_notification_info_overflow = 0x7f07005c;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0a016b;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0a016c;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0a016d;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0a0177;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0a0178;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0a016e;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0a016f;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0a0170;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0a0171;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0a0172;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0a0173;
        public static final int Widget_Compat_NotificationActionText = 0x7f0a0174;
    }

    public static final class layout {

        public static final int notification_action = 0x7f04002e;
        public static final int notification_action_tombstone = 0x7f04002f;
        public static final int notification_media_action = 0x7f040030;
        public static final int notification_media_cancel_action = 0x7f040031;
        public static final int notification_template_big_media = 0x7f040032;
        public static final int notification_template_big_media_custom = 0x7f040033;
        public static final int notification_template_big_media_narrow = 0x7f040034;
        public static final int notification_template_big_media_narrow_custom = 0x7f040035;
        public static final int notification_template_custom_big = 0x7f040036;
        public static final int notification_template_icon_group = 0x7f040037;
        public static final int notification_template_lines_media = 0x7f040038;
        public static final int notification_template_media = 0x7f040039;
        public static final int notification_template_media_custom = 0x7f04003a;
        public static final int notification_template_part_chronometer = 0x7f04003b;
        public static final int notification_template_part_time = 0x7f04003c;
    }

    public static final class integer {

        public static final int cancel_button_image_alpha = 0x7f080003;
        public static final int status_bar_notification_info_maxnum = 0x7f080005;
    }

    public static final class id {

        public static final int action0 = 0x7f0d007b;
        public static final int action_container = 0x7f0d0078;
        public static final int action_divider = 0x7f0d007f;
        public static final int action_image = 0x7f0d0079;
        public static final int action_text = 0x7f0d007a;
        public static final int actions = 0x7f0d0088;
        public static final int async = 0x7f0d00be;
        public static final int blocking = 0x7f0d00bf;
        public static final int cancel_action = 0x7f0d007c;
        public static final int chronometer = 0x7f0d0084;
        public static final int end_padder = 0x7f0d008a;
        public static final int forever = 0x7f0d00c0;
        public static final int icon = 0x7f0d0012;
        public static final int icon_group = 0x7f0d0089;
        public static final int info = 0x7f0d0085;
        public static final int italic = 0x7f0d00c1;
        public static final int line1 = 0x7f0d003d;
        public static final int line3 = 0x7f0d003e;
        public static final int media_actions = 0x7f0d007e;
        public static final int normal = 0x7f0d00a0;
        public static final int notification_background = 0x7f0d0087;
        public static final int notification_main_column = 0x7f0d0081;
        public static final int notification_main_column_container = 0x7f0d0080;
        public static final int right_icon = 0x7f0d0086;
        public static final int right_side = 0x7f0d0082;
        public static final int status_bar_latest_event_content = 0x7f0d007d;
        public static final int tag_transition_group = 0x7f0d003f;
        public static final int text = 0x7f0d0040;
        public static final int text2 = 0x7f0d0041;
        public static final int time = 0x7f0d0083;

        public static final int title = 0x7f0d0013;
    }

    public static final class drawable {

        public static final int notification_action_background = 0x7f0200aa;
        public static final int notification_bg = 0x7f0200ab;
        public static final int notification_bg_low = 0x7f0200ac;
        public static final int notification_bg_low_normal = 0x7f0200ad;
        public static final int notification_bg_low_pressed = 0x7f0200ae;
        public static final int notification_bg_normal = 0x7f0200af;
        public static final int notification_bg_normal_pressed = 0x7f0200b0;
        public static final int notification_icon_background = 0x7f0200b1;
        public static final int notification_template_icon_bg = 0x7f0200bb;
        public static final int notification_template_icon_low_bg = 0x7f0200bc;
        public static final int notification_tile_bg = 0x7f0200b2;
        public static final int notify_panel_notification_icon_bg = 0x7f0200b3;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 0x7f0b0077;
        public static final int compat_button_inset_vertical_material = 0x7f0b0078;
        public static final int compat_button_padding_horizontal_material = 0x7f0b0079;
        public static final int compat_button_padding_vertical_material = 0x7f0b007a;
        public static final int compat_control_corner_material = 0x7f0b007b;
        public static final int notification_action_icon_size = 0x7f0b0087;
        public static final int notification_action_text_size = 0x7f0b0088;
        public static final int notification_big_circle_margin = 0x7f0b0089;
        public static final int notification_content_margin_start = 0x7f0b0071;
        public static final int notification_large_icon_height = 0x7f0b008a;
        public static final int notification_large_icon_width = 0x7f0b008b;
        public static final int notification_main_column_padding_top = 0x7f0b0072;
        public static final int notification_media_narrow_margin = 0x7f0b0073;
        public static final int notification_right_icon_size = 0x7f0b008c;
        public static final int notification_right_side_padding_top = 0x7f0b0070;
        public static final int notification_small_icon_background_padding = 0x7f0b008d;
        public static final int notification_small_icon_size_as_large = 0x7f0b008e;
        public static final int notification_subtext_size = 0x7f0b008f;
        public static final int notification_top_pad = 0x7f0b0090;
        public static final int notification_top_pad_large_text = 0x7f0b0091;
    }

    public static final class color {

        public static final int notification_action_color_filter = 0x7f090057;
        public static final int notification_icon_bg_color = 0x7f090074;
        public static final int notification_material_background_media_default_color = 0x7f090075;
        public static final int primary_text_default_material_dark = 0x7f090047;
        public static final int ripple_material_light = 0x7f09004c;
        public static final int secondary_text_default_material_dark = 0x7f09004d;
        public static final int secondary_text_default_material_light = 0x7f09004e;
    }

    public static final class bool {

        public static final int abc_action_bar_embed_tabs = 0x7f0c0000;
    }

    public static final class attr {
        public static final int font = 0x7f010120;
        public static final int fontProviderAuthority = 0x7f010119;
        public static final int fontProviderCerts = 0x7f01011c;
        public static final int fontProviderFetchStrategy = 0x7f01011d;
        public static final int fontProviderFetchTimeout = 0x7f01011e;
        public static final int fontProviderPackage = 0x7f01011a;
        public static final int fontProviderQuery = 0x7f01011b;
        public static final int fontStyle = 0x7f01011f;
        public static final int fontWeight = 0x7f010121;
    }

    public static final class styleable {

        public static final int[] FontFamily = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
                0x7f010005
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f010006,
                0x7f010007, 0x7f010008
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }

    public static final class anim {
    }
}
