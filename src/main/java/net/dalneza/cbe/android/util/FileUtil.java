/*
 * Formats a byte count with one decimal and a unit; for example 600 becomes "0.6 KB", because
 * round(600/1024) is 1.
 */
package net.dalneza.cbe.android.util;

public class FileUtil
{
    private static String[] suffixes = {"Bytes", "KB", "MB", "GB", "TB", "PB"};

    public static String FormatFileSize(int filesize)
    {
        double sz = filesize;
        int index = 0;

        while (Math.round(sz / 1024) >= 1)
        {
            sz = sz / 1024;
            index++;
        }

        return String.format("%.1f", sz) + " " + suffixes[index];
    }
}
