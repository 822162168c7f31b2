/*
 * Holds the full name of this package's C2D_MESSAGE permission.
 */
package com.zenvetia.bcr.worldcard.chinese.lite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenvetia.bcr.worldcard.chinese.lite.permission.C2D_MESSAGE";
    }
}
