package com.qualatia.survival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SurvivalActivityTest {
	/**
	 * One day in seconds (86400), the unit of DGlobalPrefences.serverTime; it is multiplied by
	 * 1000 wherever it is compared with alarm times in milliseconds.
	 */
	private static final long DAY = 24 * 3600;

	/**
	 * Platform, Store and DGlobalPrefences keep static fields, so without this reset a later test
	 * would start with an activity already registered, a full screen marked as showing, a paid
	 * store or a known server time.
	 */
	@After
	public void tearDown() {
		Platform.onDestroy();
		Store.setAnswerPaid(false);
		DGlobalPrefences.serverTime = -1;
	}

	/** Starts the activity the way Android does, from the manifest's launcher entry. */
	private static ActivityController<SurvivalActivity> launch() {
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails here if the launcher entry names any activity other than SurvivalActivity.
		assertEquals(SurvivalActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the activity comes back
		// fully resumed.
		return Robolectric.buildActivity(SurvivalActivity.class, intent).setup();
	}

	static SurvivalActivity start() {
		return launch().get();
	}

	/** Calls a method by name as Unity's bridge does, then lets the main looper run. */
	static Object call(Object activity, String name, Object... args) throws Exception {
		// Takes the first declared method with that name and argument count; overloads with the
		// same count are not told apart, and inherited methods are not searched.
		for (Method method : SurvivalActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				// Arguments arrive boxed and invoke unboxes them, so an Integer 0 matches an int
				// parameter and a Long 60L matches a long.
				Object result = method.invoke(activity, args);
				// Runs what the method posted to the main looper, such as Platform's handler
				// messages, so their log lines exist before the caller counts them.
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Counts the log lines under tag that contain text; within one test the count covers every
	 * line logged so far, not just those from the last call.
	 */
	private static int count(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				n++;
		return n;
	}

	@Test
	public void launchShowsUnityAndOpensSession() throws Exception {
		ActivityController<SurvivalActivity> controller = launch();
		SurvivalActivity activity = controller.get();
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertSame(activity, Platform.getActivity());
		// Launch must already have received a server time, so it is no longer the -1 that marks it
		// unknown.
		assertTrue(DGlobalPrefences.serverTime > 0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, count("Unity", "Platform.onAndroidCreate(1)"));
		assertFalse(activity.checkAPILevel());
		assertEquals(1, count("FlurryAgent", "onStartSession"));
		// pause and stop must end the analytics session exactly once, matching the single start
		// checked above.
		controller.pause().stop();
		assertEquals(1, count("FlurryAgent", "onEndSession"));
	}

	@Test
	public void rateOpensMarketOrToastsWhereNoAppTakesIt() throws Exception {
		SurvivalActivity activity = start();
		call(activity, "internalDirectToMarket");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.qualatia.survival", intent.getDataString());

		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// which drives the branch that shows the toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		call(activity, "internalDirectToMarket");
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerSendsRectOfEachPositionOnceUntilHidden() throws Exception {
		SurvivalActivity activity = start();
		// Positions 0 to 3 give rects on an 800-wide screen, all from 394 to 480 vertically: 0
		// spans 0 to 800, 1 the left 600, 2 the right 600, and 3 a centred 660 (70 to 730, since
		// 70 + 330 = 400).
		call(activity, "internalShowFeatureView", 0);
		// A second show at the same position sends nothing, so the count stays 1.
		call(activity, "internalShowFeatureView", 0);
		assertEquals(1, count("Platform", "message 5: show banner Rect(0, 394 - 800, 480) arg1 14 arg2 12"));
		call(activity, "internalShowFeatureView", 1);
		assertEquals(1, count("Platform", "Rect(0, 394 - 600, 480) arg1 14 arg2 12"));
		call(activity, "internalShowFeatureView", 2);
		assertEquals(1, count("Platform", "Rect(200, 394 - 800, 480)"));
		call(activity, "internalShowFeatureView", 3);
		call(activity, "internalHideFeatureView");
		assertEquals(1, count("Platform", "message 6: hide banner"));
		// After a hide the same position is sent again, so its rect is now counted twice.
		call(activity, "internalShowFeatureView", 3);
		assertEquals(2, count("Platform", "Rect(70, 394 - 730, 480)"));
	}

	@Test
	public void smallFullScreenShowsAndTellsUnityWhenClosed() throws Exception {
		SurvivalActivity activity = start();
		assertTrue((Boolean) call(activity, "internalIsFulScreenSmallReady"));
		call(activity, "internalShowFullScreenSmall");
		assertEquals(1, count("Platform", "message 9: show full screen small, exit false"));
		assertTrue((Boolean) call(activity, "internalIsFullScreenSmallShowing"));
		assertTrue((Float) call(activity, "internalGetLeftTime") < 1000);
		// Platform's message 16 calls the close listener only while a full screen shows, and the
		// activity passes that on to Unity as onFullScreenSmallClosed.
		call(activity, "internalHideFullScreenSmall");
		assertFalse((Boolean) call(activity, "internalIsFullScreenSmallShowing"));
		assertEquals(1, count("Unity", "Platform.onFullScreenSmallClosed()"));
		call(activity, "internalShowFullScreenExitSmall");
		assertEquals(1, count("Platform", "message 17: show full screen small, exit true"));
	}

	@Test
	public void disableFeatureScreenIsNotSentWhileFullScreenShows() throws Exception {
		SurvivalActivity activity = start();
		call(activity, "_interanlDisableFeatureScreen");
		assertEquals(1, count("Platform", "message 1: disable feature screen"));
		call(activity, "internalShowFullScreenSmall");
		// After message 9 Platform reports a full screen showing, so this second disable sends
		// nothing and the count stays 1.
		call(activity, "_interanlDisableFeatureScreen");
		assertEquals(1, count("Platform", "message 1: disable feature screen"));
	}

	@Test
	public void moreGamesSendsMessage2() throws Exception {
		call(start(), "internalMoreGames");
		assertEquals(1, count("Platform", "message 2: more games"));
	}

	@Test
	public void adFreeHidesBannerAndStopsAdsAfterRestart() throws Exception {
		SurvivalActivity activity = start();
		call(activity, "internalShowFeatureView", 1);
		call(activity, "internalSetAdFreeTrue");
		assertTrue((Boolean) call(activity, "internalGetAdFree"));
		assertEquals(1, count("Platform", "message 6: hide banner"));
		// The flag is stored as the string "1" under AdFree in the survival preferences.
		assertEquals("1", activity.getSharedPreferences("survival", 0).getString("AdFree", null));

		// The single message 5 counted below is the one the first activity sent, so the restarted
		// activity, reading AdFree back, sends neither a banner nor a full screen.
		SurvivalActivity restarted = start();
		assertTrue((Boolean) call(restarted, "internalGetAdFree"));
		call(restarted, "internalShowFeatureView", 2);
		call(restarted, "internalShowFullScreenSmall");
		assertEquals(1, count("Platform", "message 5"));
		assertEquals(0, count("Platform", "show full screen small"));
	}

	@Test
	public void goldAndCashAreReadBackAfterRestart() throws Exception {
		SurvivalActivity activity = start();
		call(activity, "internalSaveGoldAmounts", 1200);
		call(activity, "internalSaveCashAmounts", 35);
		assertEquals(1200, call(activity, "internalGetGoldAmounts"));

		// A fresh activity returns the saved amounts, so they outlive the instance that saved
		// them.
		SurvivalActivity restarted = start();
		assertEquals(1200, call(restarted, "internalGetGoldAmounts"));
		assertEquals(35, call(restarted, "internalGetCashAmounts"));
	}

	@Test
	public void dailyBonusIsClaimedOncePerDay() throws Exception {
		SurvivalActivity activity = start();
		// Day 100, ten seconds in. Before a claim the day index is 0; after the claim it reads -1
		// for the rest of that day, and AlreadyGet holds the claimed index 0.
		DGlobalPrefences.serverTime = 100 * DAY + 10;
		assertTrue((Boolean) call(activity, "internalCanShowBonus"));
		assertEquals(0, call(activity, "internalGetDailyBonusDay"));
		call(activity, "internalSetDailyBonusDay");
		assertEquals(0, call(activity, "internalGetDailyBonusAlreadyGet"));
		assertEquals(-1, call(activity, "internalGetDailyBonusDay"));
		assertFalse((Boolean) call(activity, "internalCanShowBonus"));
	}

	@Test
	public void dailyBonusGoesOnWrapsAndIsKeptAfterRestart() throws Exception {
		SurvivalActivity activity = start();
		// Claims on seven consecutive days; each day's index equals the number of claims made so
		// far.
		for (int day = 0; day < 7; day++) {
			DGlobalPrefences.serverTime = (100 + day) * DAY;
			assertEquals(day, call(activity, "internalGetDailyBonusDay"));
			call(activity, "internalSetDailyBonusDay");
		}
		// On the eighth day the index wraps from 6 back to 0.
		DGlobalPrefences.serverTime = 107 * DAY;
		assertEquals(0, call(activity, "internalGetDailyBonusDay"));

		SurvivalActivity restarted = start();
		// 106 * DAY + 100 still falls on the day bonus 6 was claimed, so a restarted activity
		// reports -1 and AlreadyGet 6 from what was stored.
		DGlobalPrefences.serverTime = 106 * DAY + 100;
		assertEquals(-1, call(restarted, "internalGetDailyBonusDay"));
		assertEquals(6, call(restarted, "internalGetDailyBonusAlreadyGet"));
	}

	@Test
	public void dailyBonusCannotShowWhileServerTimeUnknown() throws Exception {
		SurvivalActivity activity = start();
		DGlobalPrefences.serverTime = -1;
		// While the server time is unknown (-1), the day index is -2 and no bonus can show.
		assertEquals(-2, call(activity, "internalGetDailyBonusDay"));
		assertFalse((Boolean) call(activity, "internalCanShowBonus"));
	}

	@Test
	public void serverTimeIsShiftedByLocalZone() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// GMT+09:00 has no daylight saving, so the expected shift is exactly 9 * 3600 = 32400
		// seconds.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		try {
			long expected = System.currentTimeMillis() / 1000 + 9 * 3600;
			long time = (Long) call(start(), "internalGetServerTime");
			// Two seconds of slack covers the clock moving between computing the expected value
			// and the launch.
			assertTrue(Math.abs(time - expected) <= 2);
		} finally {
			// The default zone is shared by the whole JVM, so it is restored even when the assert
			// fails.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void offerStartsA48HourWindowAndOneEndsIt() throws Exception {
		SurvivalActivity activity = start();
		// 0 starts the offer; a fresh activity then reads about 172800 seconds (48 hours) left.
		call(activity, "internalSaveTimeLimitedOffer", 0);
		assertTrue(Math.abs(172800 - (Integer) call(start(), "internalGetRemainLimitedTime")) <= 2);
		// 1 ends the offer, after which a fresh activity reads about 0 left.
		call(activity, "internalSaveTimeLimitedOffer", 1);
		assertTrue(Math.abs((Integer) call(start(), "internalGetRemainLimitedTime")) <= 2);
	}

	private static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void notificationFiresThroughReceiverAndOpensGame() throws Exception {
		SurvivalActivity activity = start();
		// Id 7 with a delay of 60 seconds schedules one alarm 60000 ms from now.
		call(activity, "internalSetNotification", 7, 60L, "Come back", "Your city waits");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).peekNextScheduledAlarm();
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 60000) < 2000);

		// Firing delivers the alarm's broadcast; idling the looper lets the receiver post
		// notification 7.
		alarms(activity).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(7);
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your city waits", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("survival_channel_01", notification.getChannelId());
		assertEquals(SurvivalActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationScheduleFollowsIdAndCancelRemovesIt() throws Exception {
		SurvivalActivity activity = start();
		// Android's own clock, which android.text.format.Time reads, is set to 20:30 local time:
		// the next 20:00 is 23.5 hours ahead.
		Calendar evening = Calendar.getInstance();
		evening.set(Calendar.HOUR_OF_DAY, 20);
		evening.set(Calendar.MINUTE, 30);
		evening.set(Calendar.SECOND, 0);
		SystemClock.setCurrentTimeMillis(evening.getTimeInMillis());
		// 23.5 hours in milliseconds: (23 * 60 + 30) * 60 * 1000 = 84,600,000.
		long at2000 = System.currentTimeMillis() + (23 * 60 + 30) * 60 * 1000L;

		call(activity, "internalSetNotification", 2, 0L, "t", "m");
		// Id 2 with no delay lands one day after the next 20:00, that is DAY * 1000 ms past
		// at2000.
		assertTrue(Math.abs(alarms(activity).getNextScheduledAlarm().triggerAtTime - at2000 - DAY * 1000) < 2000);
		call(activity, "internalSetNotification", 6, 0L, "t", "m");
		ShadowAlarmManager.ScheduledAlarm weekly = alarms(activity).getNextScheduledAlarm();
		// Id 6 lands 13 days after the next 20:00 and repeats every 7 days (604,800,000 ms).
		assertTrue(Math.abs(weekly.triggerAtTime - at2000 - 13 * DAY * 1000) < 2000);
		assertEquals(7 * DAY * 1000, weekly.interval);
		call(activity, "internalSetNotification", 9, 0L, "t", "m");
		// getNextScheduledAlarm took the earlier alarms out of the shadow's list, so a null here
		// shows that id 9 scheduled nothing.
		assertNull(alarms(activity).peekNextScheduledAlarm());

		call(activity, "internalSetNotification", 7, 60L, "t", "m");
		call(activity, "internalCancelNotification", 7);
		// Cancelling id 7 removes its pending alarm, so nothing is left.
		assertNull(alarms(activity).peekNextScheduledAlarm());
	}

	@Test
	public void purchaseGrantsNothingUnpaidAndReachesUnityWhenPaid() throws Exception {
		SurvivalActivity activity = start();
		// creatBilling must run before callBilling. The store answers unpaid, so index 0 neither
		// reaches Unity nor logs a charge.
		activity.creatBilling();
		call(activity, "callBilling", 0);
		assertEquals(0, count("Unity", "onPurcaseSuccess"));
		assertEquals(0, count("FlurryAgent", "Charge"));

		Store.setAnswerPaid(true);
		// Once paid, a purchase passes through the consume listener to the good's
		// onPurchaseSuccess: index 1 gives coin_2 and index 7 gives gold_2, each with its own
		// charge event.
		call(activity, "callBilling", 1);
		assertEquals(1, count("Unity", "Platform.onPurcaseSuccess(coin_2)"));
		assertEquals(1, count("FlurryAgent", "logEvent Charge {ChargeCoin=Coin2}"));
		call(activity, "callBilling", 7);
		assertEquals(1, count("Unity", "Platform.onPurcaseSuccess(gold_2)"));
		assertEquals(1, count("FlurryAgent", "logEvent Charge {ChargeGem=Gem2}"));

		call(activity, "disposeIAP");
		call(activity, "callBilling", 0);
		// The two paid purchases above already make the count 2, so the purchase made after
		// disposeIAP does not reach Unity.
		assertEquals(2, count("Unity", "onPurcaseSuccess"));
	}

	@Test
	public void analyticsEventReachesService() throws Exception {
		// The three strings become the event Task with the single parameter type=Driving.
		call(start(), "flurryLogEventMap", "Task", "type", "Driving");
		assertEquals(1, count("FlurryAgent", "logEvent Task {type=Driving}"));
	}
}
