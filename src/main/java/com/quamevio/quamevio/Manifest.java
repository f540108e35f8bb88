/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.quamevio.quamevio;

public final class Manifest {
    public static final class permission {
        /**
         * The value begins with this package's own name.
         */
        public static final java.lang.String C2D_MESSAGE="com.quamevio.quamevio.permission.C2D_MESSAGE";
    }
}
