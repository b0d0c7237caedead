/*
 * Builds HTTP and HTTPS connections and Apache HTTP clients that go through a proxy when the
 * device is on a mobile network. The proxy comes first from the platform default proxy, then from
 * the http.proxyHost and http.proxyPort system properties, and last from the preferred APN name.
 * That name is read from the telephony content provider into the shared static sAPN on the first
 * proxy lookup. The connection and client builders ask ConnectivityManager for the active network
 * and apply a proxy only when its type is TYPE_MOBILE. Failures inside these steps are swallowed,
 * so callers get null or an unproxied object rather than an exception.
 */
package com.elrarex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Utility class for net.
 */
public class NetHelper {

  private static final String TAG = NetHelper.class.getSimpleName();
  // The user agent for the HTTP client
  public static final String USER_AGENT = "WH";
  // For Connection Timeout
  public static final int CONNECTION_TIMEOUT = 20000;
  // For Read Timeout
  public static final int CONNECTION_TIMEOUT_LONG = 30000;

  private static final Uri PREFERRED_APN_URI = Uri
      .parse("content://telephony/carriers/preferapn");
  /**
   * Cached preferred APN name shared by every call. Null means not yet read or no preferred APN
   * row, and either case makes the next proxy lookup query again.
   */
  private static String sAPN = null;

  /**
   * Read the preferred APN and store it.
   * @param context
   *          The context.
   */
  private static void setAPNType(Context context) {
    try {
      ContentResolver cr = context.getContentResolver();
      Cursor cursor = cr.query(PREFERRED_APN_URI, new String[] {
          "_id", "apn", "type"
      }, null, null, null);
      // With no cursor, the string "wifi" is cached. Being non-null, it stops later lookups from
      // querying again, and it matches none of the APN names that select the fixed proxy.
      if (cursor == null) {
        sAPN = "wifi";
      } else {
        cursor.moveToFirst();
        // An empty result leaves sAPN null, so the next proxy lookup queries again.
        if (cursor.isAfterLast()) {
          sAPN = null;
        } else {
          // Column 1 is "apn" in the projection above, and only the first row is used.
          sAPN = cursor.getString(1);
          cursor.close();
        }
      }
    } catch (Exception e) {
    }
  }

  public static String getAPN() {
    return sAPN;
  }

  /**
   * Returns "mobile" when the mobile network is connected or connecting, else "wifi" when Wi-Fi
   * is, else an empty string. Mobile wins when both are up. Wi-Fi state is read only when a mobile
   * network entry exists, so without one the result is always empty.
   */
  public static String getNetType(Context context) {
	    ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo.State mobile = null;
	    NetworkInfo.State wifi = null;
	    if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
	      mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	      wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	    }
	    if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			return "mobile";
		}

		// wifi是否开启
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			return "wifi";
		}
	    
	    return "";
  }
  
  /**
   * Get the proxy.
   * @param context The context.
   * @return
   */
  public static HttpHost getHttpProxyHost(Context context) {
    // Loads the APN lazily; it must be cached before the APN check below.
    if (null == sAPN) {
      setAPNType(context);
    }
    HttpHost proxy = null;
    try {
      String proxyHost = android.net.Proxy.getDefaultHost();
      int proxyPort = android.net.Proxy.getDefaultPort();
      // With no platform default proxy, fall back to JVM system properties. A missing port
      // property becomes 80, and a non-numeric one throws NumberFormatException, which the catch
      // turns into a null result.
      if (proxyHost == null) {
        proxyHost = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        proxyPort = portStr == null ? 80 : Integer.parseInt(portStr); 
      }
      // -1 means no port was given, so a host with port -1 ends up as host:80.
      proxyPort = proxyPort == -1 ? 80 : proxyPort;
      if (proxyHost != null) {
        proxy = new HttpHost(proxyHost, proxyPort);
      } else {
        // The cached APN picks a fixed proxy on port 80 only when no explicit proxy host exists.
        // This variant matches two APN names, while getHttpProxy also matches a third.
        if (sAPN != null
            && (sAPN.equalsIgnoreCase("cmwap") || sAPN
                .equalsIgnoreCase("uinwap")))
                proxy = new HttpHost("10.0.0.172", 80);
      }
    } catch (Exception e) {
    }
    // Null tells the caller to connect directly.
    return proxy;
  }

  /**
   * Get the proxy.
   * @param context The context.
   * @return
   */
  private static java.net.Proxy getHttpProxy(Context context) {
    // Same lookup order as getHttpProxyHost, but returns a java.net.Proxy for HttpURLConnection.
    if (null == sAPN) {
      setAPNType(context);
    }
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
         return new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
      } else {
        if (sAPN != null
            && (sAPN.equalsIgnoreCase("cmwap") || sAPN
                .equalsIgnoreCase("uinwap") || sAPN
                .equalsIgnoreCase("3gwap"))) 
          return new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached when no proxy applies or the lookup threw.
    return null;
  }
  
  /**
   * Get connection.
   * @param context
   *          The context.
   * @param URLString
   *          The URL.
   * @param contimeout
   *          Connection timeout.
   * @param readtimeout
   *          Read timeout.
   * @return
   * @throws IOException
   */
  public static HttpURLConnection getConnection(Context context,
      String URLString, int contimeout, int readtimeout)
      throws IOException {
    // Built outside the try, so a malformed URL reaches the caller as MalformedURLException, a
    // subclass of IOException.
    URL uri = new URL(URLString);
    HttpURLConnection connection = null;
    try {
      ConnectivityManager mgr = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = mgr.getActiveNetworkInfo();
      // A proxy is consulted only for an active mobile network. No active network, or any other
      // type, connects directly.
      if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
        java.net.Proxy proxy=getHttpProxy(context);
        if (proxy != null) {
          connection = (HttpURLConnection) uri
              .openConnection(proxy);
        } else {
          connection = (HttpURLConnection) uri.openConnection();
        }
      } else {
        connection = (HttpURLConnection) uri.openConnection();
      }
      // Any exception in this block, including from openConnection, is swallowed and null is
      // returned, so callers must check the result.
      connection.setReadTimeout(readtimeout);
      connection.setConnectTimeout(contimeout);
    } catch (Exception e) {
    }
    return connection;

  }

  /**
   * Get the connection.
   * @param context The context.
   * @param URLString The address.
   * @return
   * @throws IOException
   */
  public static HttpURLConnection getHttpConnection(Context context,
      String URLString) throws IOException {
    // Connects with a 20000 ms timeout and reads with a 30000 ms timeout.
    return getConnection(context, URLString, CONNECTION_TIMEOUT,
        CONNECTION_TIMEOUT_LONG);
  }
  
  /**
   * Get the https connection.
   * @param context
   *          The context.
   * @param URLString
   *          The address
   * @return
   */
  public static HttpsURLConnection getHttpsConnection(Context context,
      String URLString) {
    HttpsURLConnection connection = null;
    try {
      // Installs a fresh TLS context with the default key and trust managers as the process-wide
      // default socket factory. This affects every HttpsURLConnection created afterwards, not just
      // this one.
      SSLContext sc = SSLContext.getInstance("TLS");
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      URL uri = new URL(URLString);

      ConnectivityManager mgr = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = mgr.getActiveNetworkInfo();
      // Unlike getConnection, the proxy lookup runs on every call, even off mobile, so it also
      // fills the APN cache.
      java.net.Proxy proxy = getHttpProxy(context);
      if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
          && proxy != null) {
        connection = (HttpsURLConnection) uri.openConnection(proxy);
      } else {
        // The cast needs an https URL; an http URL throws ClassCastException, and the catch
        // returns null.
        connection = (HttpsURLConnection) uri.openConnection();
      }
      connection.setConnectTimeout(CONNECTION_TIMEOUT);
      connection.setReadTimeout(CONNECTION_TIMEOUT_LONG);
    } catch (Exception e) {
      connection = null;
    }
    return connection;

  }
  
  /**
   * get the HTTP client.
   * @param context The context.
   * @param timeOut connection time out.
   * @return
   */
  @Deprecated
  public static DefaultHttpClient getHttpClient(Context context,
      int timeOut) {
    DefaultHttpClient httpclient = null;
    // Stays -1 when there is no active network, which never equals TYPE_MOBILE, so no proxy is
    // set.
    int nType = -1;
    HttpParams httpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
    // The socket timeout is fixed at CONNECTION_TIMEOUT_LONG; only the connect timeout follows
    // timeOut.
    HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT_LONG);
    String userAgent = android.os.Build.BRAND + " " + ((null == android.os.Build.MODEL) ? "" : android.os.Build.MODEL);
    HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);
    httpclient = new DefaultHttpClient(httpParams);
    try {
      ConnectivityManager mConnMgr = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = mConnMgr.getActiveNetworkInfo();
      if(info != null) {
        nType = info.getType();
      }
      if (nType == ConnectivityManager.TYPE_MOBILE) {
        HttpHost proxy = getHttpProxyHost(context);
        if (proxy != null) {
          // Makes the proxy the Apache client's default route for every request sent through this
          // client.
          httpclient.getParams().setParameter("http.route.default-proxy", proxy);
        }
      }
    } catch (Exception e) {
    }
    return httpclient;
  }

  /**
   * get the HTTP client.
   * @param context The context.
   * @return
   */
  public static AndroidHttpClient getHttpClient(Context context) {
   // Creates a new client on each call. AndroidHttpClient instances hold connections and are meant
   // to be closed by the caller.
   return AndroidHttpClient.newInstance("VIVAANDROID", context);
  }
}
