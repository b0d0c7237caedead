/*
 * Works out a proxy the same way as NetHelper without taking a Context: callers must assign the
 * static context field before any call, because the APN lookup and every network check read it.
 * Proxy choice goes from the platform default proxy, to the JVM proxy properties, to a fixed proxy
 * chosen by the cached APN name. getConnection turns the result into a GET HttpURLConnection with
 * given timeouts and a fixed User-Agent. getHttpClient turns it into an Apache client with the
 * proxy as its default route. Both use a proxy only on an active mobile network.
 */
package com.elrarex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Utility class for net.
 */
public class NetProxy {

  private static final String TAG =
      NetProxy.class.getSimpleName();

  /**
   * Cached preferred APN name shared by both proxy lookups; null triggers a re-read on the next
   * lookup.
   */
  private static String sAPN = null;
  private static final Uri PREFERRED_APN_URI =
      Uri.parse("content://telephony/carriers/preferapn");
  /**
   * Must be set before any other method. If it is null, the APN read fails silently, connections
   * open directly, and clients get no proxy.
   */
  public static Context context;
  /**
   * Read the preferred APN and store it.
   */
  private static void setAPNType() {
    try {
      ContentResolver cr = context.getContentResolver();
      Cursor cursor = cr.query(PREFERRED_APN_URI,
          new String[] {"_id", "apn", "type"}, null, null, null);
      if (cursor == null) {
        // A non-null marker that matches no proxy APN, so the query is not repeated.
        sAPN = "wifi";
      } else {
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
          sAPN = null;
        } else {
          // Column 1 is "apn" from the projection, and only the first row is read.
          sAPN = cursor.getString(1);
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    } catch (Exception e) {
    }
  }

  public static String getAPN() {
    return sAPN;
  }

  /**
   * Get proxy.
   * @return
   */
  private static HttpHost getHttpProxyHost() {
    if (null == sAPN) {
      setAPNType();
    }
    boolean isACR = false;
    HttpHost proxy = null;
    try {
      String proxyHost = android.net.Proxy.getDefaultHost();
      int proxyPort = android.net.Proxy.getDefaultPort();
      if (proxyHost == null) {
        proxyHost = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        // A non-numeric port property throws, and the catch leaves proxy null.
        proxyPort = portStr == null ? 80 : Integer.parseInt(portStr);
      }
      // -1 means no port was given; it becomes 80.
      proxyPort = proxyPort == -1 ? 80 : proxyPort;
      if (proxyHost != null) {
        proxy = new HttpHost(proxyHost, proxyPort);
      } else {
        // With no proxy host at all, a matching APN name selects a fixed proxy on port 80. This
        // lookup matches two names, and getHttpProxy matches three.
        if (sAPN != null
            && (sAPN.equalsIgnoreCase("cmwap") || sAPN
                .equalsIgnoreCase("uinwap")))
          if (!isACR) {
            proxy = new HttpHost("10.0.0.172", 80);
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return proxy;
  }

  /**
   * Get the proxy.
   * @return
   */
  private static java.net.Proxy getHttpProxy() {
    if (null == sAPN) {
      setAPNType();
    }
    boolean isACR = false;
    java.net.Proxy proxy = null;
    try {
      String proxyHost = android.net.Proxy.getDefaultHost();
      int proxyPort = android.net.Proxy.getDefaultPort();
      if (proxyHost == null) {
        proxyHost = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        proxyPort = portStr == null ? 80 : Integer.parseInt(portStr);
      }
      proxyPort = proxyPort == -1 ? 80 : proxyPort;
      if (proxyHost != null) {
        proxy =
            new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
                proxyPort));
      } else {
        // Same fixed proxy as getHttpProxyHost, with one more accepted APN name.
        if (sAPN != null
            && (sAPN.equalsIgnoreCase("cmwap")
                || sAPN.equalsIgnoreCase("uinwap") || sAPN
                .equalsIgnoreCase("3gwap")))
          if (!isACR) {
            proxy =
                new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                    "10.0.0.172", 80));
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return proxy;
  }

  private static final int CONNECTION_TIMEOUT = 10000;

  private static final int CONNECTION_READ_TIMEOUT = 10000;

  public static HttpURLConnection getConnection(String URLString,
      int timeout, int readTimeout) throws MalformedURLException, IOException {
    // Created before the try, so a malformed URL throws to the caller.
    URL uri = new URL(URLString);
    HttpURLConnection connection = null;
    try {
      ConnectivityManager mgr =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = mgr.getActiveNetworkInfo();
      if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        java.net.Proxy proxy = getHttpProxy();
        if (proxy != null) {
          connection = (HttpURLConnection) uri.openConnection(proxy);
        } else {
          connection = (HttpURLConnection) uri.openConnection();
        }
      } else {
        connection = (HttpURLConnection) uri.openConnection();
      }
    } catch (Exception e) {
      // Any failure while choosing a route, including missing network info, falls back to a direct
      // connection. An IOException from this retry propagates.
      connection = (HttpURLConnection) uri.openConnection();
    }
    if (connection != null) {
      connection.setReadTimeout(readTimeout);
      connection.setConnectTimeout(timeout);
      // Every connection is set up as a GET that reads a response, with a fixed User-Agent.
      // Callers who need another method must change it before connecting.
      connection.setRequestMethod("GET");
      connection.setDoInput(true);
      connection.addRequestProperty(
          "User-Agent",
          "VIVAMAG/269013000720 Platform/AndroidV1.5 Screen/320x240 Profile/MIDP-2.0 Configuration/CLDC-1.0");

    }
    return connection;
  }

  public static HttpURLConnection getImageConnection(String URLString) throws MalformedURLException,
  IOException {
    // Both the connect and read timeouts are 10000 ms.
    return getConnection(URLString, CONNECTION_TIMEOUT, CONNECTION_READ_TIMEOUT);
  }

  public static DefaultHttpClient getHttpClient(int timeOut) {
    DefaultHttpClient httpclient = null;
    int nType = -1;
    HttpParams httpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
    // Here timeOut bounds both connecting and socket reads.
    HttpConnectionParams.setSoTimeout(httpParams, timeOut);
    String userAgent = "";
    if (userAgent != null) {
      HttpProtocolParams.setUserAgent(httpParams, userAgent);
    } else {
      HttpProtocolParams.setUserAgent(httpParams, "");
    }

    httpclient = new DefaultHttpClient(httpParams);
    try {
      ConnectivityManager mConnMgr =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = mConnMgr.getActiveNetworkInfo();
      // No active network leaves nType at -1, so no proxy is applied.
      if (info != null) {
        nType = info.getType();
      }
      if (nType == ConnectivityManager.TYPE_MOBILE) {
        HttpHost proxy = getHttpProxyHost();

        if (proxy != null) {
          httpclient.getParams().setParameter("http.route.default-proxy", proxy);
        }
      }
    } catch (Exception e) {
    }
    return httpclient;
  }

  /**
   * get the HTTP client with a 10 second timeout.
   * @return
   */
  public static DefaultHttpClient getHttpClient() {
    return getHttpClient(10000);
  }
}
