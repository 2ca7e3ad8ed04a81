/*
 * Performs HTTP GETs and POSTs on Android, either saving a response to a file while broadcasting
 * download progress or buffering it in memory, and wraps the outcome in an HttpResult. Both public
 * calls first check for an active network, then rebuild the URL with schemeOf and queryOf. They
 * then route the request through a carrier WAP gateway, the system proxy or a direct connection,
 * depending on the active network. Non-200 replies and caught URL or I/O errors yield a default
 * HttpResult instead of an exception. The read buffer size depends on whether the active network
 * is Wi‑Fi.
 */
package com.sina.basicfunc.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class HttpLoader {
	/**
	 * Read buffer size in bytes while the active network is Wi‑Fi; CHUNK_SIZE_OTHER (10240)
	 * applies on any other network.
	 */
	private static final int CHUNK_SIZE_WIFI = 102400;
	private static final int CHUNK_SIZE_OTHER = 10240;

	
	/**
	 * Downloads url into file with a GET; the result's file is set only when the status is 200 and
	 * the copy completes. Progress goes out as local broadcasts carrying the whole percentage and
	 * the connection's URL. file must be non-null and its parent directory must exist;
	 * createNewFile leaves an existing file in place and the output stream then overwrites it.
	 * With no network the default result comes back at once.
	 */
	public final static HttpResult downloadFile(Context ctx, String url,
			File file) {
		int chunk_size = CHUNK_SIZE_WIFI;
		if (ctx == null || url == null) {
			throw new IllegalArgumentException();
		}
		if (!isNetworkAvailable(ctx)) {
			return new HttpResult();
		}
		InputStream in = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		HttpURLConnection con = null;
		HttpResult httpResult = new HttpResult();
		try {
			// The list stays empty, so the rebuilt URL keeps only the query that url carries.
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			URI tmpURI = new URI(url);
			// Rebuilds the URL from scheme, host, port, path and query. Any scheme other than https
			// becomes http.
			URL aURL = URIUtils.createURI(schemeOf(tmpURI), tmpURI.getHost(), tmpURI
					.getPort(), tmpURI.getPath(), queryOf(tmpURI, params), null).toURL();
			if (isWapNetwork(ctx)) {
				// WAP access goes through the carrier gateway
				String ourl = aURL.toString();
				int start = 7;
				if (ourl.startsWith("https")) {
					start = 8;
				}
				int index = ourl.indexOf('/', start);
				StringBuffer buf = new StringBuffer("http://10.0.0.172");
				buf.append(ourl.substring(index));
				URL wapURL = new URL(buf.toString());
				con = (HttpURLConnection) wapURL.openConnection();
				con.setRequestProperty("X-Online-Host",
						ourl.substring(start, index));
			} else {
				// getProxyInfo gives an empty host and port -1 on Wi‑Fi, so a proxy is used only
				// off Wi‑Fi and only when the system reports one with a port.
				String[] proxyInfo = getProxyInfo(ctx);
				String proxyHost = proxyInfo[0];
				int portInt = Integer.parseInt(proxyInfo[1]);
				if (proxyHost != null && proxyHost.length() != 0
						&& portInt != -1) {
					SocketAddress sa = new InetSocketAddress(proxyHost,
							portInt);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
					con = (HttpURLConnection) aURL.openConnection(proxy);
				}
				else {
					con = (HttpURLConnection) aURL.openConnection();
				}
			}
			con.setRequestMethod("GET");
			con.setDoOutput(false);
			con.setDoInput(true);
			con.setChunkedStreamingMode(0);
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			con.setRequestProperty("Accept", "*, */*");
			con.setRequestProperty(
					"accept-charset", "utf-8");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			con.connect();
			// getResponseCode blocks until the status line arrives and may throw IOException,
			// which falls to the catch below.
			httpResult.statusCode = con.getResponseCode();
			Logger.writeLog("http", "http", con.getURL().toString() + "\n");
			Logger.writeLog("http", "http", "code=" + httpResult.statusCode + "\n");
			// Any status but 200 drops the real code, so the caller gets the default result with
			// statusCode 500.
			if (httpResult.statusCode != 200) {
				return new HttpResult();
			}
			in = con.getInputStream();
			bis = new BufferedInputStream(in);
			if (!HttpLoader.isWifi(ctx)) {
				chunk_size = CHUNK_SIZE_OTHER;
			}
			file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			int bytesRead = 0;
			
			byte[] buffer = new byte[chunk_size];
			
			long total_size = 0;
			// A missing Content-Length sets total_size to -1; then loaded_size stays 0, every
			// percentage computes to 0, and no progress broadcast is sent.
			String size_str = con.getHeaderField("Content-Length");
			if(size_str != null){
				total_size = Long.parseLong(size_str);
			}
			else
			{
				total_size = -1;
			}
			long loaded_size = 0;
			int current_step = 0;
			int tmp_step = 0;
			while ((bytesRead = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytesRead);
				if(total_size != -1){
					loaded_size += bytesRead;
				}
				// Percentage with this chunk counted. For example, 51200 of 102400 bytes gives 50.
				tmp_step = (int)(loaded_size*100L/total_size);
				
				// Broadcasting only when the whole percentage changes sends one intent per
				// percentage step rather than one per chunk read.
				if(current_step != tmp_step)
				{
					current_step = tmp_step;
					Intent intent = new Intent("sina.mobile.tianqitong.INTENT_BC_ACTION_DOWNLOADSTEP_UPDATE");
					intent.putExtra("download_step", current_step);
					intent.putExtra("download_url",
							con.getURL().toString());
					LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
				}

			}
			// Flushing before returning puts every buffered byte into the file; the finally block
			// still runs on this return and disconnects and closes the streams.
			bos.flush();
			httpResult.file = file;
			return httpResult;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (con != null) {
				con.disconnect();
			}
			closeStreams(new InputStream[]{bis, in},
					new OutputStream[]{bos});
		}
		// Reached only after a caught URL or I/O error, which was printed; file stays null in the
		// result even if part of the file was written.
		return new HttpResult();

	}
	
	/**
	 * Sends a GET, or a POST when body is non-empty, and buffers the whole 200 response in memory.
	 * queryParams are sent as URL query parameters. Null queryParams or body are treated
	 * as empty.
	 */
	public final static HttpResult request(Context ctx, String url, HashMap queryParams,
			byte[] body) {
		if (ctx == null || url == null) {
			throw new IllegalArgumentException();
		}
		if (!isNetworkAvailable(ctx)) {
			return new HttpResult();
		}
		if (queryParams == null) queryParams = new HashMap();
		if (body == null) body = new byte[0];
		String method = "GET";
		if (body.length > 0) method = "POST";
		
		HttpURLConnection con = null;
		InputStream in = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		HttpResult httpResult = new HttpResult();
		try {
			// For a POST, openConnection has already written the body, which connects the request,
			// so connect does nothing more; for a GET this opens the connection.
			con = HttpLoader.openConnection(ctx, method, queryParams, url, body);
			con.connect();
			Logger.writeLog("http", "http", con.getURL().toString() + "\n");
			Logger.writeLog("http", "http", new String(body, "utf8") + "\n");
			Logger.writeLog("http", "http", "code=" + httpResult.statusCode + "\n");
			
			httpResult.statusCode = con.getResponseCode();
			Logger.writeLog("http", "http", "code=" + httpResult.statusCode + "\n");
			// Only a 200 fills data; the whole body is copied into a ByteArrayOutputStream, so
			// memory use grows with the response size.
			if (httpResult.statusCode == 200) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(baos);
				
				in = con.getInputStream();
				bis = new BufferedInputStream( in);
				
				int chunk_size = CHUNK_SIZE_WIFI;
				if (!HttpLoader.isWifi(ctx)) {
					chunk_size = CHUNK_SIZE_OTHER;
				}
				
				byte[] buffer = new byte[chunk_size];
				int bytesRead = 0;
				while ((bytesRead = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, bytesRead);
				}
				bos.flush();
				httpResult.data = baos.toByteArray();
				
				Logger.writeLog("http", "http", new String(httpResult.data, "utf8") + "\n");
			} else {
				// Other statuses are reported as the default result, status 500 and empty data,
				// not the server's code.
				httpResult = new HttpResult();
			}
			return httpResult;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
			closeStreams(new InputStream[]{bis, in},
					new OutputStream[]{bos});
		}
		// Reached after a caught URL or I/O error; the caller cannot tell it apart from a non-200
		// reply.
		return new HttpResult();
	}

	/**
	 * Builds and configures a connection without an explicit connect. It encodes queryParams into
	 * the URL and picks the WAP gateway, a proxy or a direct route as downloadFile does. It sets
	 * the method, timeouts and headers, and writes a non-empty body to the request stream. If that
	 * write fails, it disconnects before rethrowing.
	 */
	private static HttpURLConnection openConnection(Context ctx, String method,
			HashMap queryParams, String url, byte[] body)
			throws URISyntaxException, IOException {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Each queryParams entry becomes a query parameter. Keys and values must be Strings or the cast
		// fails.
		if (queryParams != null) {
			Iterator iter = queryParams.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				String value = (String) queryParams.get(name);
				params.add(new BasicNameValuePair(name, value));
			}
		}

		URI tmpURI = new URI(url);
		URL aURL = URIUtils.createURI(schemeOf(tmpURI), tmpURI.getHost(), tmpURI
				.getPort(), tmpURI.getPath(), queryOf(tmpURI, params), null).toURL();
		HttpURLConnection con = null;
		if (isWapNetwork(ctx)) {
			// WAP access goes through the carrier gateway
			String ourl = aURL.toString();
			int start = 7;
			if (ourl.startsWith("https")) {
				start = 8;
			}
			int index = ourl.indexOf('/', start);
			StringBuffer buf = new StringBuffer("http://10.0.0.172");
			buf.append(ourl.substring(index));
			URL wapURL = new URL(buf.toString());
			con = (HttpURLConnection) wapURL.openConnection();
			con.setRequestProperty("X-Online-Host", ourl.substring(start,
					index));
		} else {
			String[] proxyInfo = getProxyInfo(ctx);
			String hostStr = proxyInfo[0];
			int port = Integer.parseInt(proxyInfo[1]);
			if (hostStr != null && hostStr.length() != 0 && port != -1) {
				SocketAddress sa = new InetSocketAddress(hostStr, port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
				con = (HttpURLConnection) aURL.openConnection(proxy);
			} else {
				con = (HttpURLConnection) aURL.openConnection();
			}
		}

		con.setRequestMethod(method);
		// doOutput must be true before getOutputStream is called below, so it follows the method.
		if (method.equals("POST")) {
			con.setDoOutput(true);
		} else {
			con.setDoOutput(false);
		}
		con.setDoInput(true);
		// 15-second connect and read timeouts; a timeout surfaces as an IOException in the caller.
		con.setConnectTimeout(1000 * 15);
		con.setReadTimeout(1000 * 15);
		con.setRequestProperty("Accept", "*, */*");
		con.setRequestProperty("accept-charset", "utf-8");
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// Writing the body sends the request headers, so every header above must be set before
		// this point.
		if (body != null && body.length != 0) {
			OutputStream out = con.getOutputStream();
			try {
				out.write(body);
			} catch (IOException e) {
				con.disconnect();
				throw e;
			} finally {
				// out is closed on success and on failure alike; an exception thrown by close
				// itself propagates to the caller.
				out.close();
			}
		}

		// evaluated, results unused
		con.getURL().toString();
		new String(body, "utf8");
		return con;
	}

	/**
	 * The https test ignores case, so HTTPS and https both give https; a missing scheme gives
	 * http.
	 */
	private static String schemeOf(URI uri) {
		String scheme = uri.getScheme();
		if (scheme != null && scheme.equalsIgnoreCase("https")) {
			return "https";
		}
		return "http";
	}

	/**
	 * The query that uri carries, as it came, followed by the encoded params.
	 */
	private static String queryOf(URI uri, List<BasicNameValuePair> params) {
		// For a url carrying a=1 and params holding b with value x y, format gives b=x+y and the
		// result is a=1&b=x+y; with no params only a=1 comes back.
		String query = URLEncodedUtils.format(params, "UTF-8");
		String own = uri.getRawQuery();
		if (own == null || own.length() == 0) {
			return query;
		}
		return query.length() == 0 ? own : own + "&" + query;
	}

	/**
	 * Closes every non-null input and then every output, printing each close failure and going on,
	 * so one failing stream never stops the rest from being closed.
	 */
	private static void closeStreams(InputStream[] in_array,
			OutputStream[] out_array) {
		for(InputStream in : in_array){
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for(OutputStream out : out_array){
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True when there is an active network that reports itself available; false when there is no
	 * active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if (net != null && net.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An enabled or enabling Wi‑Fi radio counts as airplane mode off whatever the setting says;
	 * otherwise the system airplane setting decides, with a missing value read as 0, meaning off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
				|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			return false;
		}

		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * False without an available network; otherwise true only when the active network's type is
	 * Wi‑Fi.
	 */
	private static boolean isWifi(Context context) {
		if (!isNetworkAvailable(context))
			return false;

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		return (netInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * No active network or Wi‑Fi gives false; another network counts as WAP only when its extra
	 * info string is exactly cmwap, uniwap or 3gwap, compared case-sensitively.
	 */
	private final static boolean isWapNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return false;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return false;

		String apn = info.getExtraInfo();
		if (apn == null || apn.equals("")) {
			return false;
		}

		if (apn.equals("cmwap") || apn.equals("uniwap") || apn.equals("3gwap")) {
			return true;
		}

		return false;
	}

	/**
	 * Returns host and port as text. On Wi‑Fi these are an empty host and -1, so callers connect
	 * directly; otherwise they come from the system default proxy, whose host may be null. Callers
	 * parse the port with Integer.parseInt.
	 */
	private final static String[] getProxyInfo(Context context) {
		if (isWifi(context)) {
			return new String[] { "", "-1" };
		}
		String hostStr = android.net.Proxy.getDefaultHost();
		String portStr = "" + android.net.Proxy.getDefaultPort();
		return new String[] { hostStr, portStr };
	}
}
