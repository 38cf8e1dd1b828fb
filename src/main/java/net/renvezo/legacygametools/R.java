package net.renvezo.legacygametools;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher = 0x7f070092;
  }

  public static final class style {
    private style() {}

    public static int Theme_LegacyGameTools = 0x7f0f02ad;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0e001e;
    public static int title_tap = 0x7f0e00d5;
    public static int source = 0x7f0e00d3;
    public static int open_game = 0x7f0e00c2;
    public static int licenses = 0x7f0e0047;
    public static int close = 0x7f0e0036;
    public static int compatibility = 0x7f0e0037;
    public static int setup = 0x7f0e00d0;
    public static int heading = 0x7f0e0042;
    public static int last_status = 0x7f0e0046;
    public static int about = 0x7f0e001b;
    public static int description = 0x7f0e0038;
    public static int scope_note = 0x7f0e00cb;
    public static int fast_transition = 0x7f0e0040;
    public static int fast_transition_note = 0x7f0e0041;
    public static int prevent_life_loss = 0x7f0e00c8;
    public static int prevent_life_loss_note = 0x7f0e00c9;
    public static int restart_note = 0x7f0e00ca;
    public static int active = 0x7f0e001c;
    public static int disabled = 0x7f0e0039;
    public static int failed = 0x7f0e003f;
    public static int unsupported = 0x7f0e00d6;
    public static int waiting = 0x7f0e00d7;
    public static int not_installed = 0x7f0e00c0;
    public static int not_run = 0x7f0e00c1;
  }
}
