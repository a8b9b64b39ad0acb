/*
 * Holds the permission name string, grouped under a nested permission class.
 */
package com.melvovex.nineke;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvovex.nineke.permission.C2D_MESSAGE";
    }
}
