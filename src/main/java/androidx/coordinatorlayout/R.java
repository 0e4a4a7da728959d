package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    public static int coordinatorLayoutStyle = 2130968855;

    public static int keylines = 2130969124;

    public static int layout_anchor = 2130969135;

    public static int layout_anchorGravity = 2130969136;

    public static int layout_behavior = 2130969137;

    public static int layout_dodgeInsetEdges = 2130969182;

    public static int layout_insetEdge = 2130969191;

    public static int layout_keyline = 2130969192;

    public static int statusBarBackground = 2130969502;

    private attr() {}
  }

  public static final class id {
    public static int bottom = 2131361896;

    public static int end = 2131361978;

    public static int left = 2131362101;

    public static int none = 2131362177;

    public static int right = 2131362214;

    public static int start = 2131362276;

    public static int top = 2131362328;

    private id() {}
  }

  public static final class style {
    public static int Widget_Support_CoordinatorLayout = 2131887208;

    private style() {}
  }

  public static final class styleable {
    public static int[] CoordinatorLayout = {2130969124, 2130969502};

    public static int CoordinatorLayout_keylines;

    public static int CoordinatorLayout_statusBarBackground = 1;

    public static int[] CoordinatorLayout_Layout = {16842931, 2130969135, 2130969136, 2130969137, 2130969182,
        2130969191, 2130969192};

    public static int CoordinatorLayout_Layout_android_layout_gravity;

    public static int CoordinatorLayout_Layout_layout_anchor = 1;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static int CoordinatorLayout_Layout_layout_behavior = 3;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static int CoordinatorLayout_Layout_layout_keyline = 6;

    private styleable() {}
  }
}
