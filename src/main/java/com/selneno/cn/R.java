package com.selneno.cn;

public final class R {
    public static final class array {
        public static final int citys = 0x7f070000;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int black = 0x7f040001;
        public static final int grey = 0x7f040004;
        public static final int light_grey = 0x7f040005;
        public static final int red = 0x7f040002;
        public static final int transparent = 0x7f040003;
        public static final int white = 0x7f040000;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }

    public static final class drawable {
        public static final int bg_cloudy_day = 0x7f020000;
        public static final int bg_cloudy_night = 0x7f020001;
        public static final int bg_fine_day = 0x7f020002;
        public static final int bg_fine_night = 0x7f020003;
        public static final int bg_fog = 0x7f020004;
        public static final int bg_haze = 0x7f020005;
        public static final int bg_na = 0x7f020006;
        public static final int bg_overcast = 0x7f020007;
        public static final int bg_rain = 0x7f020008;
        public static final int bg_sand_storm = 0x7f020009;
        public static final int bg_snow = 0x7f02000a;
        public static final int bg_thunder_storm = 0x7f02000b;
        public static final int city_bg_pressed = 0x7f02000c;
        public static final int city_pressed_effect = 0x7f02000d;
        public static final int drag_view_handle = 0x7f02000e;
        public static final int ic_launcher = 0x7f02000f;
        public static final int icon = 0x7f020010;
        public static final int icon_search = 0x7f020011;
        public static final int locate_indicator = 0x7f020012;
        public static final int search_input_bg = 0x7f020013;
        public static final int select_city_bg_cover = 0x7f020014;
        public static final int select_city_bg_default = 0x7f020015;
        public static final int temperature_small_img = 0x7f020016;
        public static final int title_bar_about = 0x7f020017;
        public static final int title_bar_back = 0x7f020018;
        public static final int title_bar_bg = 0x7f020019;
        public static final int title_bar_image_pressed_effect = 0x7f02001a;
        public static final int title_bar_refresh = 0x7f02001b;
        public static final int title_bar_shared = 0x7f02001c;
        public static final int today_weather_extra_arrow = 0x7f02001d;
        public static final int trend_bg_line = 0x7f02001e;
        public static final int weather_forcast_bg = 0x7f02001f;
        public static final int weather_forecast_icon = 0x7f020020;
        public static final int weather_icon_cloudy = 0x7f020021;
        public static final int weather_icon_fine = 0x7f020022;
        public static final int weather_icon_fog = 0x7f020023;
        public static final int weather_icon_hail = 0x7f020024;
        public static final int weather_icon_overcast = 0x7f020025;
        public static final int weather_icon_rain_big = 0x7f020026;
        public static final int weather_icon_rain_middle = 0x7f020027;
        public static final int weather_icon_rain_small = 0x7f020028;
        public static final int weather_icon_rain_snow = 0x7f020029;
        public static final int weather_icon_rain_storm = 0x7f02002a;
        public static final int weather_icon_sand_storm = 0x7f02002b;
        public static final int weather_icon_sleet = 0x7f02002c;
        public static final int weather_icon_snow_big = 0x7f02002d;
        public static final int weather_icon_snow_middle = 0x7f02002e;
        public static final int weather_icon_snow_small = 0x7f02002f;
        public static final int weather_icon_snow_storm = 0x7f020030;
        public static final int weather_icon_thunder_storm = 0x7f020031;
        public static final int weather_img_cloudy_day = 0x7f020032;
        public static final int weather_img_cloudy_night = 0x7f020033;
        public static final int weather_img_fine_day = 0x7f020034;
        public static final int weather_img_fine_night = 0x7f020035;
        public static final int weather_img_fog = 0x7f020036;
        public static final int weather_img_hail = 0x7f020037;
        public static final int weather_img_overcast = 0x7f020038;
        public static final int weather_img_rain_big = 0x7f020039;
        public static final int weather_img_rain_middle = 0x7f02003a;
        public static final int weather_img_rain_small = 0x7f02003b;
        public static final int weather_img_rain_snow = 0x7f02003c;
        public static final int weather_img_rain_storm = 0x7f02003d;
        public static final int weather_img_sand_storm = 0x7f02003e;
        public static final int weather_img_sleet = 0x7f02003f;
        public static final int weather_img_snow_big = 0x7f020040;
        public static final int weather_img_snow_middle = 0x7f020041;
        public static final int weather_img_snow_small = 0x7f020042;
        public static final int weather_img_snow_storm = 0x7f020043;
        public static final int weather_img_thunder_storm = 0x7f020044;
        public static final int welcome_bg = 0x7f020045;
        public static final int welcome_icon = 0x7f020046;
        public static final int wind_samll_img = 0x7f020047;
    }

    public static final class id {
        public static final int about = 0x7f090009;
        public static final int back = 0x7f090001;
        public static final int change_city_layout = 0x7f090007;
        public static final int city = 0x7f090000;
        public static final int city_list = 0x7f090004;
        public static final int current_temperature = 0x7f090010;
        public static final int current_weather = 0x7f090011;
        public static final int current_weather_layout = 0x7f09000e;
        public static final int date = 0x7f090014;
        public static final int input_city = 0x7f090002;
        public static final int refresh = 0x7f09000a;
        public static final int refreshing = 0x7f09000b;
        public static final int scroll_view = 0x7f09000d;
        public static final int search = 0x7f090003;
        public static final int share = 0x7f090008;
        public static final int temperature = 0x7f090012;
        public static final int title_bar_layout = 0x7f090006;
        public static final int update_time = 0x7f09000c;
        public static final int version = 0x7f090017;
        public static final int weather_bg = 0x7f090005;
        public static final int weather_forecast_date = 0x7f090018;
        public static final int weather_forecast_icon = 0x7f090015;
        public static final int weather_forecast_list = 0x7f090016;
        public static final int weather_forecast_temperature = 0x7f09001b;
        public static final int weather_forecast_weather = 0x7f09001a;
        public static final int weather_forecast_wind = 0x7f09001c;
        public static final int weather_forecast_img = 0x7f090019;
        public static final int weather_icon = 0x7f09000f;
        public static final int wind = 0x7f090013;
    }

    public static final class layout {
        public static final int city_item = 0x7f030000;
        public static final int select_city = 0x7f030001;
        public static final int weather = 0x7f030002;
        public static final int weather_dialog = 0x7f030003;
        public static final int weather_forecast_item = 0x7f030004;
        public static final int welcome = 0x7f030005;
    }

    public static final class string {
        public static final int action_settings = 0x7f060001;
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060002;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
}
