package com.zenratro.imageprocessing;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int getaccount_permission = 2131886175;
        public static int getaccount_permission_explication = 2131886176;
        public static int location_permission = 2131886186;
        public static int location_permission_explication = 2131886187;
        public static int read_phone_permission = 2131886309;
        public static int read_phone_permission_explication = 2131886310;
    }
}
