/*
 * Sends requests to one fixed API base and returns the response body as a string, or one of two
 * sentinel strings in its place. Both postData overloads first call isOnline, which asks the
 * Context's ConnectivityManager for the active network; when offline they return NO_INTERNET
 * without touching the network. The String overload appends its parameters to the path and reads
 * the reply through HttpURLConnection, while the List overload sends a UTF-8 form POST through the
 * Apache HttpClient. Each reads the body line by line, maps an I/O failure or an empty body to
 * SERVER_BUSY, and releases its connection in finally.
 */
package com.obromex.tagmap.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obromex.tagmap.utils.TMCommonUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class is used for post web service data either with parameter or without
 * parameter.
 * 
 */
public class WebService {

	/**
	 * Used only to look up the connectivity service in isOnline, so it must be non-null before
	 * either postData overload runs.
	 */
	private Context context;
	private static final String CLASS_NAME = "WebService";
	/**
	 * Sentinels are short numeric strings returned instead of a body, so callers tell them apart
	 * from real data by comparing with these constants before parsing.
	 */
	public static final String SERVER_BUSY = "-1";
	public static final String NO_INTERNET = "-2";
	private static final String TAG = "WebService";

	/**
	 * This is WebService class constructor called from other class
	 * 
	 * @param context
	 */
	public WebService(Context context) {
		this.context = context;
	}
	
	/**
	 * This method will check for the internet connectivity
	 * @return <code>boolean value</code> of the network connectivity exists or not
	 */
	public boolean isOnline() {
		// getActiveNetworkInfo returns null when there is no default network, which is why the
		// check below tests for null first.
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		// A network that is still connecting counts as online here, so a request can still fail at
		// connect time and end up as SERVER_BUSY rather than NO_INTERNET.
		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method is called when we need a Get request with the parameters
	 * appended to the function name in web services call
	 * 
	 * 
	 * @param functionName
	 * @param paramString
	 * @return <code>String</code> downloadedString
	 */
	public String postData(String functionName,String paramString) {
		// creates a string to hold the stream
		String downloadedString = "";
		// boolean to check internet connection
		if (isOnline()) {
			HttpURLConnection urlConnection = null;
			try {
				 // The two arguments are joined to the base with no separator and no encoding, so
				 // paramString must already carry its own separators and encoded values; for
				 // example, functionName "x" with paramString "?a=1" gives the base path followed
				 // by "x?a=1".
				 final URL url = new URL("https://web.service.example/index.php/api/" + functionName + paramString);
				TMCommonUtility.printStatement(CLASS_NAME,
						"WebService Final URL = " + url);
				urlConnection = (HttpURLConnection) url
						.openConnection();
				// Both limits are 10 seconds; a timeout surfaces as an IOException and is turned
				// into SERVER_BUSY by the catch below.
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setUseCaches(false);
				urlConnection.connect();

				// No request method is set, so HttpURLConnection uses GET. Any code other than 200
				// skips reading and leaves downloadedString as "", not a sentinel; a 404, for
				// example, returns an empty string.
				int responsecode = urlConnection.getResponseCode();
				Log.v("responsecode", "" + responsecode);
				if (responsecode == HttpURLConnection.HTTP_OK) {
					final StringBuilder response = new StringBuilder();
					String inputLine;
					final BufferedReader in = new BufferedReader(
							new InputStreamReader(urlConnection
									.getInputStream()), 8);
					while ((inputLine = in.readLine()) != null) {
						// Every line gets "\n" appended, so a non-empty body always ends in a
						// newline. A body made of one blank line becomes "\n", with length 1, and
						// is returned as data rather than SERVER_BUSY.
						response.append(inputLine + "\n");
					}
					in.close();
					downloadedString = response.toString();
					TMCommonUtility.printStatement(CLASS_NAME,
							"WebService downloaded String"
									+ downloadedString);

					// Only a 200 response with no bytes at all leaves the builder empty and is
					// replaced by SERVER_BUSY; any non-empty body is kept as read.
					if (downloadedString != null
							&& downloadedString != ""
							&& downloadedString.length() != 0) {

					} else {
						downloadedString = WebService.SERVER_BUSY;
					}
				}
			} catch (MalformedURLException e) {
				// Caught before IOException, its subclass, so a bad URL leaves the result as ""
				// instead of SERVER_BUSY.
				e.printStackTrace();
				TMCommonUtility.printStatement(CLASS_NAME, "malformed url");
			} catch (IOException e) {
				TMCommonUtility.printStatement(CLASS_NAME, "io excp");
				e.printStackTrace();
				downloadedString = WebService.SERVER_BUSY;
			} finally {
				// Closes the connection and its stream, also when reading failed
				if (urlConnection != null) urlConnection.disconnect();
			}

		} else {
			TMCommonUtility.printStatement(CLASS_NAME,
					"Sorry,Please check your data package/wifi settings.");
			downloadedString = WebService.NO_INTERNET;
		}
		// downloadedString is never null here, because every path assigns a string, so length()
		// cannot fail.
		TMCommonUtility.printStatement(CLASS_NAME, "WebService downloaded string length" + downloadedString.length());
		return downloadedString;
	}
	
	/**
	 * This method is called when we need a Post request with Name Value Pair in
	 * web services call
	 * 
	 * 
	 * @param serviceName
	 * @param nameValuePair
	 * @return <code>String</code> downloadedString
	 */

	public String postData(String serviceName, List<NameValuePair> nameValuePair) {
		// creates a string to hold the stream
	
		 String downloadedString = "";
		// boolean to check internet connection
		if (isOnline()) {
			HttpClient httpClient = null;
			try {
	
				// The connect timeout and the socket read timeout both use the same 10000 ms
				// value.
				HttpParams httpParams = new BasicHttpParams(); 
			    int timeoutConnection = 10000;
			    HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			    HttpConnectionParams.setSoTimeout(httpParams, timeoutConnection);
			    httpClient = new DefaultHttpClient(httpParams);
				// Creating HTTP Post
				HttpPost httpPost = new HttpPost(
						"https://web.service.example/index.php/api/" + serviceName);
				// Building post parameters
				// key and value pair
				List<NameValuePair> pairList = new ArrayList<NameValuePair>();
				// Each pair is copied into a new BasicNameValuePair. A null list throws here, and
				// the broad catch below turns that into SERVER_BUSY.
				for (int i = 0; i < nameValuePair.size(); i++) {
					pairList.add(new BasicNameValuePair(
							nameValuePair.get(i).getName(), nameValuePair.get(
									i).getValue()));
				
				}
				
				// The pairs are form-encoded as UTF-8; for example, the pair (a, "x y") is sent as
				// "a=x+y".
				UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(pairList,"UTF-8");
				httpPost.setEntity(encodedFormEntity);
				
				// The status code is not checked, so the body of an error response is read and
				// returned just like a successful one.
				HttpResponse httpResponse = httpClient.execute(httpPost);
				BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()),8);
				StringBuffer sb = new StringBuffer("");
			    String line = "";
			    // Lines are rejoined with the platform line separator, so, unlike the other
			    // overload, the terminator depends on the system property.
			    String NL = System.getProperty("line.separator");
			    while ((line = in.readLine()) != null) {
			        sb.append(line + NL);
			    }
			    in.close();
			    downloadedString = sb.toString();
			    TMCommonUtility.printStatement(CLASS_NAME, "downloadedString  = " +downloadedString);
			    if(downloadedString!= null && downloadedString != "" && downloadedString.length()!=0){
				  	
			     }
			     else{
			    	 // An empty body becomes SERVER_BUSY, matching the GET overload.
			    	 downloadedString = WebService.SERVER_BUSY;;
			     }
				
			} catch (Exception e) {
				// Every exception, including a null response entity or a null input list,
				// collapses into SERVER_BUSY, and nothing is logged.
				downloadedString = WebService.SERVER_BUSY;
			} finally {
				// Releases the client's connections and the response stream, also after a failure
				if (httpClient != null) httpClient.getConnectionManager().shutdown();
			}
		} else {
			TMCommonUtility.printStatement(CLASS_NAME,
					"Sorry,Please check your data package/wifi settings.");
			downloadedString = WebService.NO_INTERNET;
		}
		TMCommonUtility.printStatement(CLASS_NAME, "WebService downloaded string length" + downloadedString.length());
		return downloadedString;
	}
}
