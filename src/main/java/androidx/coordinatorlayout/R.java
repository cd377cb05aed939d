package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int coordinatorLayoutStyle = 0x7f04015c;
        public static int keylines = 0x7f040283;
        public static int layout_anchor = 0x7f040294;
        public static int layout_anchorGravity = 0x7f040295;
        public static int layout_behavior = 0x7f040296;
        public static int layout_dodgeInsetEdges = 0x7f0402c7;
        public static int layout_insetEdge = 0x7f0402d1;
        public static int layout_keyline = 0x7f0402d2;
        public static int statusBarBackground = 0x7f04042e;
    }
    public static final class id {
        private id() {}

        public static int bottom = 0x7f090072;
        public static int end = 0x7f0900d2;
        public static int left = 0x7f090120;
        public static int none = 0x7f090178;
        public static int right = 0x7f0901bd;
        public static int start = 0x7f0901fa;
        public static int top = 0x7f09022c;
    }
    public static final class style {
        private style() {}

        public static int Widget_Support_CoordinatorLayout = 0x7f13048a;
    }
    public static final class styleable {
        private styleable() {}

        public static int[] CoordinatorLayout = {
            0x7f040283, 0x7f04042e
        };
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout_Layout = {
            0x010100b3, 0x7f040294, 0x7f040295, 0x7f040296,
            0x7f0402c7, 0x7f0402d1, 0x7f0402d2
        };
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
    }
}
