/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.garvefen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garvefen.permission.C2D_MESSAGE";
    }
}
