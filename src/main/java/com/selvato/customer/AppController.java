/*
 * Keeps a static reference to the running application and builds one Volley request queue from the
 * application context the first time it is asked for, so every caller shares it. Requests get a
 * tag when queued, so cancelPendingRequests can drop them as a group; if nothing has been queued
 * yet, cancelling does nothing.
 */
package com.selvato.customer;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that the REST clients share.
 */
public class AppController extends Application {

	public enum STATUS_TASK { PENDING, RUNNING, FINISHED }

	private static AppController mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}
}
