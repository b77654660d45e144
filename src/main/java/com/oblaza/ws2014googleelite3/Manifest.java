/*
 * Exposes one custom permission name as a string constant for code to reference.
 */
package com.oblaza.ws2014googleelite3;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.oblaza.ws2014googleelite.permission.C2D_MESSAGE";
    }
}
