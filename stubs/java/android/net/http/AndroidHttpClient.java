// Stand-in for android.net.http.AndroidHttpClient, which the API 35 host lacks: an httpclient
// DefaultHttpClient with the given user agent.
package android.net.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class AndroidHttpClient extends DefaultHttpClient {

	/**
	 * Ignores the context, which the platform class uses to cache SSL sessions.
	 */
	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}
}
