/*
 * Reads the currently active network through ConnectivityManager. capabilities() and
 * linkProperties() both fetch the active Network, and most public getters build on one of them.
 * When anything along the way is missing, the getters return TYPE_NONE, "", false or an empty
 * array instead of null. getWifiNetworkType asks WifiManager, getMobileNetworkType asks
 * TelephonyManager through the context held by RiverSDKApplicationProxy rather than a passed one,
 * and getLocalIpBy3G walks the Java network interfaces directly. Nothing is cached, so each call
 * queries the system afresh.
 */
package com.lanrato.riversdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's network: whether one is usable, its kind ("WIFI", "MOBILE", "ETHERNET", "NONE"),
 * the Wi-Fi standard or mobile generation, local and gateway addresses, DNS servers and the
 * user's locales.
 */
public class NetworkUtils {

    /**
     * These are the values getConnectionType returns; getLocalIpByWifi compares the connection
     * type against TYPE_WIFI before it reads any address.
     */
    public static final String TYPE_WIFI = "WIFI";
    public static final String TYPE_MOBILE = "MOBILE";
    public static final String TYPE_ETHERNET = "ETHERNET";
    public static final String TYPE_NONE = "NONE";

    /**
     * Returns null when there is no context, no ConnectivityManager or no active network, so
     * callers need only one null check.
     */
    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    /**
     * Unlike capabilities(), this does not check the context for null, so every caller tests the
     * context first. If the manager is null, the network is null and getLinkProperties is never
     * reached.
     */
    private static LinkProperties linkProperties(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        return network == null ? null : cm.getLinkProperties(network);
    }

    /**
     * A network with the INTERNET capability is only declared able to reach the internet; this
     * does not require the network to be validated.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Transports are tested in order and the first match wins, so a network that reports both
     * Wi-Fi and cellular gives WIFI. A network with only another transport, such as Bluetooth,
     * gives NONE.
     */
    public static String getConnectionType(Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null) {
            return TYPE_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return TYPE_MOBILE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return TYPE_ETHERNET;
        }
        return TYPE_NONE;
    }

    /** The user's locales as language tags, most preferred first. */
    public static String[] getLocales(Context context) {
        // The context must not be null here. For a user who prefers English (US) and then French,
        // the result is ["en-US", "fr-FR"].
        LocaleList list = context.getResources().getConfiguration().getLocales();
        String[] tags = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            tags[i] = list.get(i).toLanguageTag();
        }
        return tags;
    }

    /** The Wi-Fi standard of the current connection, e.g. "802.11ac"; "" when unknown. */
    @SuppressWarnings("deprecation")
    public static String getWifiNetworkType(Context context) {
        WifiInfo info = wifiInfo(context);
        if (info == null) {
            return "";
        }
        // The cases follow the platform's Wi-Fi standard codes, where 1 groups the legacy a/b/g
        // standards. Any other code, including the unknown code 0, gives "".
        switch (info.getWifiStandard()) {
            case 1: return "802.11a/b/g";
            case 4: return "802.11n";
            case 5: return "802.11ac";
            case 6: return "802.11ax";
            case 7: return "802.11ad";
            case 8: return "802.11be";
            default: return "";
        }
    }

    /** The mobile generation ("2G", "3G", "4G", "5G") of the data network; "" when unknown. */
    @SuppressWarnings("MissingPermission")
    public static String getMobileNetworkType() {
        // The proxy supplies the context, so this returns "" until that context is set.
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // Reading the data network type needs phone-state permission; without it the
            // SecurityException below turns into "". NETWORK_TYPE_UNKNOWN falls to the default
            // case.
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN, which carries mobile data over Wi-Fi, is counted as 4G.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "";
            }
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The suppression covers getConnectionInfo, which newer APIs deprecate.
     */
    @SuppressWarnings("deprecation")
    private static WifiInfo wifiInfo(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The default route's gateway address of the active network; "" when there is none. */
    public static String getGatewayIp(Context context) {
        LinkProperties lp = context == null ? null : linkProperties(context);
        if (lp != null) {
            for (RouteInfo route : lp.getRoutes()) {
                if (route.isDefaultRoute() && route.getGateway() != null) {
                    return route.getGateway().getHostAddress();
                }
            }
        }
        return "";
    }

    /** The DNS servers of the active network (may be empty). */
    public static String[] getLocalDns(Context context) {
        // A null context or no active network leaves the list empty, so the result is a
        // zero-length array, not null.
        List<String> servers = new ArrayList<>();
        LinkProperties lp = context == null ? null : linkProperties(context);
        if (lp != null) {
            for (InetAddress address : lp.getDnsServers()) {
                servers.add(address.getHostAddress());
            }
        }
        return servers.toArray(new String[0]);
    }

    /** The IPv4 address on the Wi-Fi interface; "" when there is none. */
    public static String getLocalIpByWifi(Context context) {
        // The address is read only while the connection type is WIFI, so this gives "" on any
        // other connection type. The first IPv4 link address is returned, and an IPv6-only network
        // also gives "".
        LinkProperties lp = context == null || !TYPE_WIFI.equals(getConnectionType(context)) ? null : linkProperties(context);
        if (lp != null) {
            for (android.net.LinkAddress la : lp.getLinkAddresses()) {
                if (la.getAddress() instanceof Inet4Address) {
                    return la.getAddress().getHostAddress();
                }
            }
        }
        return "";
    }

    /** The first non-loopback IPv4 address of any interface; "" when there is none. */
    public static String getLocalIpBy3G() {
        // Despite the name, this walks every interface in the order the system reports them, so on
        // Wi-Fi it can return the Wi-Fi address. Any exception while reading the interfaces ends
        // in "".
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }
}
