package com.qualatia.survival;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric plays Android and starts SurvivalActivity from the launcher entry; this
 * class plays Unity, calling the activity's methods by name, and prints what each returned and
 * what reached the stand-ins. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private static final List<String> STAND_INS = Arrays.asList("Unity", "Platform", "Store", "FlurryAgent", "Notification");
	/**
	 * Index of the first log line not yet printed, so each line is printed once.
	 */
	private int seen;

	@Test
	public void playUnity() throws Exception {
		SurvivalActivity activity = SurvivalActivityTest.start();
		System.out.println("Android started " + activity.getClass().getName());
		printStandIns();

		call(activity, "internalSaveGoldAmounts", 500);
		call(activity, "internalGetGoldAmounts");
		call(activity, "internalShowFeatureView", 0);
		call(activity, "internalGetDailyBonusDay");
		// 60L, not 60, so it fits the long parameter.
		call(activity, "internalSetNotification", 7, 60L, "Survival", "Your daily bonus is ready");
		// Through call, so the main looper is idled after it too.
		call(activity, "creatBilling");
		// The store answers unpaid here, so the purchase grants nothing and no Unity message
		// follows.
		call(activity, "callBilling", 6);
	}

	private void call(SurvivalActivity activity, String name, Object... args) throws Exception {
		Object result = SurvivalActivityTest.call(activity, name, args);
		System.out.println("Unity called " + name + Arrays.toString(args) + (result == null ? "" : " -> " + result));
		printStandIns();
	}

	private void printStandIns() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; seen < logs.size(); seen++)
			if (STAND_INS.contains(logs.get(seen).tag))
				System.out.println("    " + logs.get(seen).tag + ": " + logs.get(seen).msg);
	}
}
