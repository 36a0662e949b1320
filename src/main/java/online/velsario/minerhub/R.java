package online.velsario.minerhub;

public final class R {

  private R() {}

  public static final class color {
    public static int bg = 2130837506;
    public static int icon_bg = 2130837509;

    private color() {}
  }

  public static final class drawable {
    public static int coin_epic = 2130968576;
    public static int coin_pearl = 2130968577;
    public static int coin_quantus = 2130968578;
    public static int coin_xmr = 2130968579;
    public static int coin_xtm = 2130968580;
    public static int coin_zeph = 2130968581;
    public static int ic_launcher = 2130968588;
    public static int ic_launcher_fg = 2130968589;
    public static int ic_stat = 2130968590;
    public static int wordmark = 2130968604;
    public static int wordmark_dark = 2130968605;

    private drawable() {}
  }

  public static final class font {
    public static int inter = 2131034112;

    private font() {}
  }

  public static final class style {
    public static int Theme_MinerHub = 2131361802;

    private style() {}
  }
}
