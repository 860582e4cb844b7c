package com.draritra.android.zbm.yzhh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The prefix must match the app package, as in QH_PACKAGE.
         */
        public static final String MIPUSH_RECEIVE = "com.draritra.android.zbm.yzhh.permission.MIPUSH_RECEIVE";
    }
}
