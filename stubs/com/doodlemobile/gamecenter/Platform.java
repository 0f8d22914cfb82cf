// Stand-in for the ad, more-games and time-server platform (no ad service is reached): its handler
// logs each message the game sends and keeps whether a full screen shows, calling the listeners the
// game registered; the server time is this machine's clock.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
	private static final String TAG = "Platform";

	private static Activity activity;
	private static boolean fullScreenShowing;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.InAppBillingStartConsumeListener startConsumeListener;
	private static Resources.FullScreenTaskBeginListener taskBeginListener;
	private static Resources.GetFullScreenResultListener resultListener;
	private static Resources.FullScreenCloseListener closeListener;
	private static Resources.FullScreenClickListener clickListener;

	public static void setFull_Admob_ID(String id) {
		Log.i(TAG, "full screen ad unit " + id);
	}

	public static void onCreate(Activity activity, boolean showFeatureView, boolean showFullScreen) {
		Platform.activity = activity;
	}

	public static void onStart() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
		activity = null;
		fullScreenShowing = false;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Activity activity) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
	}

	private static void handle(Message msg) {
		switch (msg.what) {
		case 1:
			Log.i(TAG, "message 1: disable feature screen");
			break;
		case 2:
			Log.i(TAG, "message 2: more games");
			break;
		case 5:
			Log.i(TAG, "message 5: show banner " + msg.obj + " arg1 " + msg.arg1 + " arg2 " + msg.arg2);
			break;
		case 6:
			Log.i(TAG, "message 6: hide banner");
			break;
		case 9:
		case 17:
			Log.i(TAG, "message " + msg.what + ": show full screen small, exit " + msg.obj);
			fullScreenShowing = true;
			if (taskBeginListener != null)
				taskBeginListener.onFullScreenTaskBegined();
			if (resultListener != null)
				resultListener.onFullScreenResultRecived("shown", 0);
			break;
		case 16:
			Log.i(TAG, "message 16: hide full screen small");
			if (fullScreenShowing) {
				fullScreenShowing = false;
				if (closeListener != null)
					closeListener.onFullSCreenClosed();
			}
			break;
		default:
			Log.w(TAG, "message " + msg.what + ": unknown");
		}
	}

	public static boolean isFullScreenShowing() {
		return fullScreenShowing;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenShowing;
	}

	public static boolean isFullScreenSmallIsReady() {
		return activity != null;
	}

	/** Answers the server-time listener with this machine's clock, in seconds. */
	public static void getServerTime() {
		if (serverTimeListener != null)
			serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000);
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
		serverTimeListener = listener;
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener listener) {
		startConsumeListener = listener;
	}

	public static Resources.InAppBillingStartConsumeListener getInAppBillingStartConsumeListener() {
		return startConsumeListener;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener listener) {
		taskBeginListener = listener;
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener listener) {
		resultListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		closeListener = listener;
	}

	public static void setFullScreenClickListener(Resources.FullScreenClickListener listener) {
		clickListener = listener;
	}
}
