/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.cydevia.app.ecot;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cydevia.app.ecot.permission.C2D_MESSAGE";
    }
}
