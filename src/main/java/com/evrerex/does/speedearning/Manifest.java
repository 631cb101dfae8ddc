package com.evrerex.does.speedearning;

/**
 * Holds the platform permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    }
}
