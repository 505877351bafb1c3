package com.dorviren.medicinereminder;

public final class R {
    private R() {}
    public static final class drawable {
        public static int fc_icon = 0x7f040000;
        public static int ic_medicine = 0x7f040007;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
        private mipmap() {}
    }
    public static final class xml {
        public static int data_extraction_rules = 0x7f0c0000;
        private xml() {}
    }
}
