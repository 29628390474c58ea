/*
 * Device helpers: screen size, dp to pixel conversion, a local IPv4 address and the app's version
 * name, each read fresh from the context or the network interfaces on every call.
 */
package com.welrito.buytime.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2Px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, and 5.0
        // truncates to 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The first IPv4 address of an interface other than loopback, else the loopback address.
     */
    public static String getIP(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // A four-byte address is IPv4; IPv6 addresses have sixteen bytes and are
                    // passed over.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // The loopback address is returned when no other IPv4 address is found or listing
        // interfaces fails.
        return "127.0.0.1";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package cannot be found.
            return "";
        }
    }
}
