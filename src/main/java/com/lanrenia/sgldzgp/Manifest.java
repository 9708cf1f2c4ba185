/*
 * Keeps the INSTALL_PACKAGES permission name as a string constant in a nested permission class.
 */
package com.lanrenia.sgldzgp;

public final class Manifest {

    public static final class permission {
        public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
    }
}
