/*
 * Holds static build and version labels as plain, mutable strings.
 */
package net.dalneza.cbe.android.include;

public class AppInfo{

    public static String BuildDate = "14.DES.2021";
    public static String Version   = "17.0-rev1 (Borobudur)";

}
