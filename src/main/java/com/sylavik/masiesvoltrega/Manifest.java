/*
 * Nests the app's C2D_MESSAGE permission name as a constant.
 */
package com.sylavik.masiesvoltrega;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sylavik.masiesvoltrega.permission.C2D_MESSAGE";
    }
}
