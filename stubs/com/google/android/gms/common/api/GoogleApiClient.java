package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' GoogleApiClient (not served here; it needs the Play services app).
 * connect() reports onConnected to the callbacks on the main thread, as the real client does once
 * it is connected; a disconnect before then cancels the report.
 */
public class GoogleApiClient {
	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mReportConnected = new Runnable() {
		@Override
		public void run() {
			mConnected = true;
			if (mCallbacks != null)
				mCallbacks.onConnected(null);
		}
	};

	private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		if (!mConnected) {
			mHandler.removeCallbacks(mReportConnected);
			mHandler.post(mReportConnected);
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		mHandler.removeCallbacks(mReportConnected);
		mConnected = false;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private ConnectionCallbacks mCallbacks;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mCallbacks);
		}
	}
}
