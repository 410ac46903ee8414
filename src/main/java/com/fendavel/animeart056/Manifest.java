/*
 * Holds the C2D_MESSAGE permission name string for this app package.
 */
package com.fendavel.animeart056;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fendavel.animeart056.permission.C2D_MESSAGE";
    }
}
