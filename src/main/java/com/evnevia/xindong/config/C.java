/*
 * Holds app-wide constants and, in the nested dir class, cache paths built under external storage
 * from appName.
 */
package com.evnevia.xindong.config;

import android.os.Environment;

public class C {
    public static final String test="http://203.0.113.10/"+"error";
    public static final int EXIT_TIME_INTERVAL = 2000;
    public static final String appName = "xingdong";
    public static final String RESULT = "RRRRRSSSSSS";
    public static final int pageSize = 10; // 通用分页大小


    public static final class dir {

        /**
         * Set once when dir is first loaded, as the storage root plus /xingdong/cache.
         */
        public static final String base = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+appName+"/cache";

        public static final String imgche = base + "/img";

        public static final String coverche = base+"/stars";

        /**
         * Only list ends with a slash, so a file name can be appended directly.
         */
        public static final String list = base+"/list/";
    }

}
