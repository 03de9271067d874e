/*
 * Performs blocking HTTP GET and POST requests with Apache HttpClient and returns either the
 * response body or a localized error message as one string. Both request methods first check
 * connectivity through isOnline, apply a 60-second connect and read timeout, and read the body
 * only on status 200. Callers cannot tell an error from a body by type; they must compare against
 * the resource strings or parse the result.
 */
package com.selvato.customer.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvato.customer.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ParseHttp {

	protected static String TAG = ParseHttp.class.getSimpleName();

	/**
	 * Returns the body on status 200; any other status falls through and returns an empty string,
	 * because stringError is still empty at that point.
	 */
	public static String ParseHttpGet(Context context, String url) {
		String stringError = "";
		try {
			boolean online = isOnline(context);
			if (!online) {
				stringError = context.getResources().getString(
						R.string.MSG_SERVER_NOT_CONNECT);
			} else {
				int SOCKET_OPERATION_TIMEOUT = 60000;
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				// Set the default socket timeout (SO_TIMEOUT) in
				// milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						SOCKET_OPERATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters,
						SOCKET_OPERATION_TIMEOUT);
				HttpGet httpGet = new HttpGet(url);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = client.execute(httpGet);
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();

					BufferedReader bufferReader = new BufferedReader(
							new InputStreamReader(httpEntity.getContent()));

					String buff = null;
					try {
						// readLine drops line terminators, so a multi-line body comes back joined
						// with no newlines between the lines.
						while ((buff = bufferReader.readLine()) != null) {
							stringError = stringError + buff;
						}
					} finally {
						bufferReader.close();
					}
					return stringError;
				}
			}
		} catch (ConnectTimeoutException e) {
			// Only a connect timeout lands here; a read timeout throws a different exception and
			// is reported by the branch below as not connected.
			stringError = context.getResources().getString(
					R.string.MSG_SERVER_TIMEOUT);
		} catch (Exception e) {
			stringError = context.getResources().getString(
					R.string.MSG_SERVER_NOT_CONNECT);
		}
		return stringError;
	}

	/**
	 * Follows the same flow and error mapping as ParseHttpGet, but sends the given fields
	 * URL-encoded as the request body.
	 */
	public static String ParseHttpPost(Context context, String url,
			List<NameValuePair> DataPost) {

		String stringError = "";
		try {

			boolean online = isOnline(context);
			if (!online) {
				stringError = context.getResources().getString(
						R.string.MSG_SERVER_NOT_CONNECT);
			} else {

				int SOCKET_OPERATION_TIMEOUT = 60000;
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				// Set the default socket timeout (SO_TIMEOUT) in
				// milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						SOCKET_OPERATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters,
						SOCKET_OPERATION_TIMEOUT);

				HttpPost httppost = new HttpPost(url);
				// The form entity is attached only when there are fields, so a null or empty list
				// sends a POST without a body.
				if (DataPost != null && DataPost.size() > 0) {
					httppost.setEntity(new UrlEncodedFormEntity(DataPost));
				}
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpclient.execute(httppost);
				StatusLine status = httpResponse.getStatusLine();

				// As in the GET method, a non-200 status leaves the result empty.
				if (status.getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity httpEntity = httpResponse.getEntity();
					BufferedReader bufferReader = new BufferedReader(
							new InputStreamReader(httpEntity.getContent()));

					String buff = null;
					try {
						while ((buff = bufferReader.readLine()) != null) {
							stringError += buff;
						}
					} finally {
						bufferReader.close();
					}
				}
			}

		} catch (ConnectTimeoutException e) {
			stringError = context.getResources().getString(
					R.string.MSG_SERVER_TIMEOUT);
		} catch (Exception e) {
			stringError = context.getResources().getString(
					R.string.MSG_SERVER_NOT_CONNECT);
		}
		return stringError;
	}

	/**
	 * Reports true when there is an active network that is connected or connecting; a missing
	 * network, a null manager or any exception gives false.
	 */
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting())
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Builds the driver image URL; an empty name yields an empty string rather than the bare
	 * folder URL, and a null name throws NullPointerException.
	 */
	public static String getUrlDriverPhoto(String photo){
		if(photo.isEmpty()){
			return "";
		}else{
			return IHttp.MAIN_URL_DRIVER_PHOTO + "/" + photo;
		}
	}
}
