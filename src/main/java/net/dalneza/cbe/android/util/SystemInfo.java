/*
 * Builds device description strings: a one-line summary of maker, model, Android release, SDK
 * level and app version, and the device's first non-loopback IPv4 address.
 */
package net.dalneza.cbe.android.util;

import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import net.dalneza.cbe.android.include.AppInfo;

public class SystemInfo
{
    public static String getAndroidVersion()
    {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + " SDK " + Build.VERSION.SDK_INT + " AppVer " + AppInfo.Version + ")";
    }

    public static String getLocalIpAddress()
    {
        String empty = "-";

        try
        {
            // Interfaces and their addresses are scanned in enumeration order, and the first
            // non-loopback IPv4 address found is returned; IPv6 addresses are skipped.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                    {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex)
        {
            Log.e("IP Address", ex.toString());
            // An exception and a scan that finds no address both give "-".
            return "-";
        }

        return empty;
    }
}
