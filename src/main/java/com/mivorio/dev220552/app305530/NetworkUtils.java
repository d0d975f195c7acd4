/*
 * Static helpers for URLs and connectivity. resolveUrl keeps absolute http, https and rtsp URLs
 * and resolves anything else against a base URI. isUrlReachable sends a HEAD request and accepts
 * only HTTP 200. The two connectivity checks both read the ConnectivityManager's active network
 * through getActiveNetwork. A URI syntax error in resolveUrl yields an empty string, and each
 * exception caught in isUrlReachable yields false.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {
    static boolean checked;
    static boolean available;
    public static String resolveUrl(String url, String baseUrl) {
        // The result is the empty string for a null url, for a syntax error, and for a resolved
        // value that URLUtil rejects.
        String result = "";
        if (url != null) {
            // The scheme test ignores case, and each length guard keeps substring in range, so the
            // five-character "HTTP:" passes while "http" fails the guard.
            if (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))
                    || url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))
                    || url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))) {
                result = url;
            } else {
                try {
                    // Relative references follow URI resolution: "b.mp3" against a base whose path
                    // is "/a/list" gives the base's scheme and host with the path "/a/b.mp3".
                    URI uri = (new URI(baseUrl)).resolve(new URI(url));
                    if (uri != null) {
                        result = uri.toString();
                        if (!URLUtil.isValidUrl(result)) {
                            result = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    result = "";
                }
            }
        }

        return result;
    }

    public static boolean isUrlReachable(String u) {
        // Any failure below is printed and leaves reachable false.
        boolean reachable = false;
        if (u != null && u.length() > 0) {
            try {
                // Parsing through URI first rejects strings that URI cannot parse before any
                // connection is opened.
                URL url = (new URI(u)).toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                try {
                    // HEAD asks for headers only, and only a 200 response counts, so a 204 or any
                    // other status reports unreachable.
                    conn.setRequestMethod("HEAD");
                    reachable = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    // The disconnect runs even when getResponseCode throws.
                    conn.disconnect();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException | ClassCastException e) {
                e.printStackTrace();
            }
        }

        return reachable;
    }

    // True when connected while roaming or over a network other than Ethernet or Wi-Fi.
    public static boolean isNetworkAllowed(Context ctx) {
        NetworkInfo activeNetwork = getActiveNetwork(ctx);
        // The result is false whenever there is no connection,
        // even though a null network passes the first check.
        return (activeNetwork == null || activeNetwork.isRoaming() || activeNetwork.getType() != ConnectivityManager.TYPE_ETHERNET && activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)
                && isConnected(ctx);
    }

    public static boolean isConnected(Context ctx) {
        NetworkInfo activeNetwork = getActiveNetwork(ctx);
        // No active network counts as not connected.
        return activeNetwork != null ? activeNetwork.isConnected() : false;
    }

    private static NetworkInfo getActiveNetwork(Context ctx) {
        // getActiveNetworkInfo returns null when no network is active, which both callers handle.
        return ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
