/*
 * Holds the app's custom permission name as a string constant inside a nested permission class.
 */
package com.telvaria.allaartisangrah;

public final class Manifest {
    
    public static final class permission {
        
        /**
         * Permission C2D_MESSAGE
         */
        public static final java.lang.String C2D_MESSAGE = "com.telvaria.allaartisangrah.permission.C2D_MESSAGE";
    }
}
