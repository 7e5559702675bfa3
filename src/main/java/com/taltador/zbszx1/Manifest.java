/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.taltador.zbszx1;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.taltador.zbszx1.permission.JPUSH_MESSAGE";
    }
}
