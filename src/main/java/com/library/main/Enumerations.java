/*
 * Groups the program's enumerations as nested types. Only LicenseTypes has behaviour: it converts
 * between license values and display text.
 */
package com.library.main;

public class Enumerations {
    
    public enum ProxyTypes {
        
        NO_PROXY,
        SYSTEM_SETTINGS,
        MANUAL_SETTINGS
    }
    
    public enum BFCTypes {
        
        NONE,
        CW,
        CCW
    }
    
    public enum MaterialTypes {
        
        PLASTIC,
        TRANSPARENT,
        METAL,
        PEARLESCENT,
        CHROME,
        LUMINANT,
        RUBBER,
        GLITTER,
        SPECKLE
    }
    
    public enum ViewAngleModes {
        
        TOP,
        BOTTOM,
        FRONT,
        BACK,
        LEFT,
        RIGHT,
        ISOMETRIC,
        PARTS_BAG
    }
    
    public enum PartTypes {
        
        /**
         * Each value indexes Configuration.partFolders, and the scanner stores the type onto every
         * PartData it creates.
         */
        PARTS,
        SUB_PARTS,
        PRIMITIVES,
        HI_RES_PRIMITIVES,
        /**
         * Every value here needs a partFolders entry before scanDirectory is used with it.
         */
        MODELS;
    }
    
    public enum ReleaseTypes {
        
        UNOFFICIAL,
        UPDATE_9801,
        UPDATE_9802,
        UPDATE_9803,
        UPDATE_9804,
        UPDATE_9805,
        UPDATE_9806,
        UPDATE_9807,
        UPDATE_9808,
        UPDATE_9809,
        UPDATE_9810,
        UPDATE_9901,
        UPDATE_9902,
        UPDATE_9903,
        UPDATE_0002,
        UPDATE_0401,
        UPDATE_0501,
        UPDATE_0801,
        UPDATE_0901,
        UPDATE_0902,
        UPDATE_0903,
        UPDATE_1001,
        UPDATE_1002,
        UPDATE_1003,
        UPDATE_1101,
        UNDEFINED
    }
    
    public enum LicenseTypes {
        
        CCAL2, //Creative Commons Attribution License version 2.0
        UNKNOWN,
        UNDEFINED; //Not determined
        
        /**
         * A static overload that takes the value, not an override of Object.toString. Any value
         * other than CCAL2 or UNKNOWN, including null, gives the undefined text.
         */
        public static String toString(LicenseTypes license) {
            if (license == CCAL2) {
                return "Redistributable under CCAL version 2.0 : see CAreadme.txt";
            }
            else if (license == UNKNOWN) {
                return "Unknown License Type";
            }
            else {
                return "Undefined License Type";
            }
        }
        
        /**
         * Both "CCAL" and "2.0" must appear, in any order, and they are tested before the unknown
         * words. Example: "Licensed under CCAL 2.0" gives CCAL2, "unknown" gives UNKNOWN, and
         * anything else gives UNDEFINED. A null argument throws NullPointerException.
         */
        public static LicenseTypes fromString(String license) {
            LicenseTypes result = UNDEFINED;
            if (license.contains("CCAL") && license.contains("2.0")) {
                result = CCAL2;
            }
            else if (license.contains("Unknown") || license.contains("unknown") || license.contains("UNKNOWN")) {
                result = UNKNOWN;
            }
            return result;
        }
    }
    
}
