package com.example.zcontrol;

public final class R
{
private R() {
  }

public static final class array
    {
public static int com_google_android_gms_fonts_certs = 2130903040;
public static int com_google_android_gms_fonts_certs_dev = 2130903041;
public static int com_google_android_gms_fonts_certs_prod = 2130903042;
public static int preloaded_fonts = 2130903043;

private array() {
}
  }

public static final class color {

    public static int black = 2131099681;
public static int ic_launcher_background = 2131099742;
public static int purple_200 = 2131100377;
public static int purple_500 = 2131100378;
public static int purple_700 = 2131100379;
public static int teal_200 = 2131100392;
public static int teal_700 = 2131100393;
public static int white = 2131100396;

private color() {
}
  }

public static final class drawable {
    public static int asset_2 = 2131230839;
public static int asset_3 = 2131230840;
public static int screenshot_2024_10_18_at_12_41_16_pm = 2131230940;
public static int screenshot_2024_10_18_at_12_51_19_pm = 2131230941;

private drawable() {
}
  }

public static final class font {

    public static int roboto_black = 2131296256;

private font() {
}
  }

public static final class id {

    public static int connect_button = 2131361915;
public static int connection_status_text = 2131361916;
public static int greenbrozText = 2131361997;
public static int imageView = 2131362013;
public static int main = 2131362035;
public static int mainCard = 2131362036;
public static int primaryWebView = 2131362149;

private id() {
}
  }

public static final class layout {

    public static int activity_main = 2131558428;

private layout() {
}
  }

public static final class mipmap {
    public static int ic_launcher = 2131689472;
public static int ic_launcher_foreground = 2131689473;
public static int ic_launcher_round = 2131689474;

private mipmap() {
}
  }

public static final class string {

    public static int app_name = 2131820572;

private string() {
}
  }

public static final class style {

    public static int Theme_ZControl = 2131886705;

private style() {
}
  }

public static final class xml {

    public static int backup_rules = 2132017152;
public static int data_extraction_rules = 2132017153;

private xml() {
}
  }
}
