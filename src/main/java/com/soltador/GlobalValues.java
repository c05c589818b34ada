package com.soltador;

import java.io.File;

/**
 * App-wide state shared between screens.
 */
public class GlobalValues {
    public static String companyName;
    public static String operatorName;
    public static String reportMachineUUID;
    public static boolean isMachineIDChanged;
    public static String newMachineID;
    public static boolean isFirstTime = true;
    public static double globalHorizontalRatio;
    public static double globalVerticalRatio;
    /** File the camera writes a picked photo to. */
    public static File output;
}
