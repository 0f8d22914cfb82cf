/*
 * Bridges the Unity game to Android services: an ad platform, an in-app billing store, Flurry
 * analytics and alarm-based notifications. Most internal* methods store a value or pick a message
 * code and post it to MyHandler, and its handleMessage runs the matching _internal* method, which
 * often posts a numeric code to the Platform handler. Ad-free state, gold and cash amounts, the
 * time-limited offer start and the daily bonus count and time are saved through
 * SharedPreferencesHelper under "survival" and read back in onCreate. The constructor builds the
 * Store from goodsArray, and each good's purchase callback tells the Unity object "Platform" and
 * logs a Flurry event. Daily bonus checks read DGlobalPrefences.serverTime, which the server-time
 * listener fills and sets to -1 when no time is known.
 */
package com.qualatia.survival;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class SurvivalActivity extends UnityPlayerActivityNew {
	/**
	 * Strips in an 800x480 layout, all running from y 394 to 480 (86 pixels high); LEFT and RIGHT
	 * are 600 wide, MIDDLE_LONG 660 and MIDDLE 800. internalShowFeatureView compares these by
	 * reference, so callers must reuse these exact instances.
	 */
	private static final Rect FEATURE_VIEW_RECT_MIDDLE = new Rect(0, 394, 800, 480);
	private static final Rect FEATURE_VIEW_RECT_LEFT = new Rect(0, 394, 600, 480);
	private static final Rect FEATURE_VIEW_RECT_RIGHT = new Rect(200, 394, 800, 480);
	private static final Rect FEATURE_VIEW_RECT_MIDDLE_LONG = new Rect(70, 394, 730, 480);
	
	
	
	/**
	 * Wall-clock millis recorded when the platform reports that a full-screen task has begun;
	 * internalGetLeftTime measures from it.
	 */
	private long startTime;
	private SharedPreferencesHelper mSph;
	/**
	 * The strip last requested; null means hidden, and _internalShowFeatureView posts nothing
	 * while it is null.
	 */
	private Rect featureViewRect;
	private boolean isLowAPILevel;
	//--Ad Display
	private int Vertical;
    /**
     * Epoch milliseconds; 0 when nothing has been saved yet.
     */
    private long timeLimitedOfferStartTime;   
	//--IAP
	private final static String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	/**
	 * Parallel to COINS_ADD: goodsArray entry i uses SKU_ID[i] and COINS_ADD[i], 13 entries each,
	 * so sale_1 at index 12 pairs with 1.
	 */
	private static final String SKU_ID[] = {"coin_1", "coin_2", "coin_3", "coin_4", "coin_5", "coin_6", 
		                                    "gold_1", "gold_2", "gold_3", "gold_4", "gold_5", "gold_6", 
		                                    "sale_1"
		                                   };

	
	private static final int COINS_ADD[] = {50,     
		                                    130,     
		                                    300,     
		                                    650,      
		                                    1700,     
		                                    3500,    
		                                    5000,     
		                                    13000,    
		                                    30000,    
		                                    65000,    
		                                    170000,    
		                                    350000,    
		                                    1        
		                                   };
	
	
	/**
	 * Sent as the "unityClass" extra of every notification intent built through
	 * internalSetNotification.
	 */
	public static String ActivityName = "com.qualatia.survival.SurvivalActivity";
	//----Handler
	private MyHandler myHandler = new MyHandler();
	/**
	 * Message codes for MyHandler only; the numbers posted to the Platform handler further down
	 * belong to a separate scheme.
	 */
	private final int HANDLER_RATING = 0;
	private final int HANDLER_FEATURE_VIEW_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_HIDE = 2;
	private final int HANDLER_FEATURE_SCREEN_DISABLE = 3;
	private final int HANDLER_FAKE_LOADING_HIDE = 5;
	private final int HANDLER_MOREGAMES = 6;
	private final int HANDLER_SETADFREE = 7;
	private final int HANDLER_QUITGAME = 8;
	private final int HANDLER_SAVEGOLDAMOUNTS = 9;
	private final int HANDLER_SAVE_TIME_LIMITED_OFFER = 11;
	private final int HANDLER_SAVECASHAMOUNTS = 12;
	private final int IAP_DISPOSE = 17;
	private final int IAP_CREATE_BILLING = 18;
	private final int HANDLER_FULL_SCREEN_SMALL_SHOW  = 20;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW  = 21;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE  = 22;
	private final int HANDLER_UNITY_ADS = 23;
	
	/**
	 * The ad-free flag is stored as the string "1" or "0" rather than a boolean.
	 */
	private final String ADFREE_NAME = "AdFree";
	private final String FALSE_STRING = "0";
	private final String TRUE_STRING = "1";
	private boolean mIsAdFree;


	/**
	 * Unity object that receives create, full-screen-closed and purchase callbacks.
	 */
	private String unityBillingObjectName = "Platform";
	private String unityPurchaseSuccessFunName = "onPurcaseSuccess";
	
	//----ServerTime
	private long currentServerTime = 0;
	private final String LAST_SERVER_TIME_NAME = "last_server_time";
	//---- Harts
	private int hartCount = 0;
	private long currentHartTime = 0;
	private long lastHartTime = 0;
	/**
	 * 48 hours = 172800 seconds; the offer start time is in milliseconds, so every use converts.
	 */
	private final int LIMITED_TIME = 60 * 60 * 48; //in second
	private final String TIME_LIMITED_OFFER_START_TIME = "time_limited_offer_start_time";
	//----Daily Bonus
	private long bonusTime = 0;
	/**
	 * -1 means no bonus claimed yet, so the first claim yields day 0.
	 */
	private int bonusCount = -1;
	/**
	 * Seconds in a day (86400); multiplied by 1000 where millisecond times are involved.
	 */
	private final static long DAY = 60 * 60 * 24;
	private final String DAILY_BONUS_DAY_NAME = "daily_bonus_day";
	private final String DAILY_BONUS_DAY_TIME = "daily_bonus_time";
	//----IAP
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
  
	//----Game Feature
	
	private final String GOLD_AMOUNTS_NAME = "gold_amounts";
	/**
	 * In-memory copy; the getter returns it at once while the write to preferences happens later
	 * on the handler.
	 */
	private int goldAmounts = 0;
	private final String CASH_AMOUNTS_NAME = "cash_amounts";
	private int cashAmounts = 0;
	
	public boolean checkAPILevel(){
		return isLowAPILevel;
	}
	
	
	//---- Function relevant to unity
	private void _internalQuitGame(){
		Log.i("gangster", "_internalQuitGame");
	}
	
	private void _internalDirectToMarket(){
		// Opens this package's store page; if no app handles the intent, startActivity throws and
		// a toast is shown instead.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG).show();
		}
	}
	
	private void _internalShowFullScreenSmall()
	{
		if (Platform.getActivity() != null) {
			// Posts code 9 with obj false to the Platform handler, only once Platform has an
			// activity; the code's meaning belongs to Platform.
			Message msg = Platform.getHandler(this)
					.obtainMessage(9,
							false);
			Platform.getHandler(this).sendMessage(msg);
		}
	}
	
	private void _internalShowFullScreenSmallExit()
	{
		if (Platform.getActivity() != null) {
			Message msg = Platform.getHandler(this)
					.obtainMessage(17,
							true);
			Platform.getHandler(this).sendMessage(msg);
		}
	}
	
	private void _internalHideFullScreenSmall()
	{
		if (Platform.getActivity() != null) {
			Platform.getHandler(this).sendEmptyMessage(16);
		}
	}
	
	private void _internalShowFeatureView(){
		if (featureViewRect != null && Platform.getActivity() != null) {
			// what 5, arg1 14, arg2 Vertical and the strip as obj; the null check above keeps a
			// hidden strip from being sent.
			Message msg = Message.obtain(Platform.getHandler(this), 5, 14, Vertical, featureViewRect);
			Platform.getHandler(this).sendMessage(msg);
		}
	}
	
	private void _internalHideFeatureView(){
		if(Platform.getActivity() != null){
			Platform.getHandler(this).sendEmptyMessage(6);
		}
	}
	
	private void _interanlDisableFeatureScreen(){
		// Skipped while a full-screen ad is showing.
		if(!Platform.isFullScreenShowing() && Platform.getActivity() != null){
			Platform.getHandler(this).sendEmptyMessage(1);
		}
	}
	
	private void _internalHideFakeloading(){
	}
	
	private void _internalMoreGames(){
		if(Platform.getActivity() != null){
			Platform.getHandler(this).sendEmptyMessage(2);
		}
	}
	
	private void _internalSetAdFree(){
		// Sets the flag before hiding, so later internalShowFeatureView and small full-screen show
		// calls return early; the saved "1" keeps this across restarts.
		mIsAdFree = true;
		mSph.putValue(ADFREE_NAME, TRUE_STRING);
		internalHideFeatureView();
	}
	
	private void _internalSaveGoldAmounts(){
		mSph.putInt(GOLD_AMOUNTS_NAME, goldAmounts);
	}
	
	private void _internalSaveCashAmounts(){
		mSph.putInt(CASH_AMOUNTS_NAME, cashAmounts);
	}
	
	//----Ad Relevant
	private void internalShowFeatureView(int pos){
		if(!mIsAdFree){
			if(pos == 1){
				if(featureViewRect == FEATURE_VIEW_RECT_LEFT){
					return;
				}
				featureViewRect = FEATURE_VIEW_RECT_LEFT;
			}
			else if(pos == 2){
				if(featureViewRect == FEATURE_VIEW_RECT_RIGHT){
					return;
				}
				featureViewRect = FEATURE_VIEW_RECT_RIGHT;
			}
			else if(pos == 3){
				if(featureViewRect == FEATURE_VIEW_RECT_MIDDLE_LONG){
					return;
				}
				featureViewRect = FEATURE_VIEW_RECT_MIDDLE_LONG;
			}
			else{
				if(featureViewRect == FEATURE_VIEW_RECT_MIDDLE){
					return;
				}
				Vertical = 12;
				featureViewRect = FEATURE_VIEW_RECT_MIDDLE;
			}
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
		}
	}
	
	private void _internalSaveTimeLimitedOffer(){
		mSph.putLong(TIME_LIMITED_OFFER_START_TIME, timeLimitedOfferStartTime);
	}
	
	private void internalHideFeatureView(){
		// Cleared before posting so the next show request is never mistaken for a repeat.
		featureViewRect = null;
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	private void disposeIAP(){
		store.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The store gets the result first; only results it does not claim (returns false) go to
		// the base activity.
		if (!store.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
    public void creatBilling(){
    	store.onCreate(this);
    }
    
    public void callBilling(int sku_id){
    	// The integer is used as the message code on the store's billing handler; Store decides
    	// what it means.
    	billHandler.sendEmptyMessage(sku_id);
    }
    
    //----Unity Relavent
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // Platform.onCreate comes before the listeners are registered, and all of them are set
        // before the server time is requested further down.
        Platform.setFull_Admob_ID("YOUR_ADMOB_AD_UNIT_ID");
        Platform.onCreate(this, true, true);
        Platform.setGetServerTimeListener(
    			new Resources.GetServerTimeListener(){
    				public void onServerTimeRecived(long servertime) {
    					Log.e("ServerTime!!!!", "Listener ServerTime: " + servertime);
    					// A non-negative time gets the device's time-zone offset added, so day
    					// numbers computed later follow local midnight: 1000 with an offset of
    					// 3600 stores 4600. Any negative time stores -1.
    					if(servertime!= -1 && servertime >= 0){
    						Log.e("ServerTime!!!!", "Listener Offset ServerTime: " + (servertime + DGlobalPrefences.GetTimeZoneOffsetSecond()));
    						if(servertime == -1)
    							DGlobalPrefences.serverTime = -1;
    						else
    							DGlobalPrefences.serverTime = servertime + DGlobalPrefences.GetTimeZoneOffsetSecond();
    					}
    					else{
    						Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
    						DGlobalPrefences.serverTime = -1;
    					}
    				}
    			}
    	);
    	Platform.setInAppBillingStartConsumeListener(
			new Resources.InAppBillingStartConsumeListener(){
			public void onInAppBillingStartConsume(IabHelper mHelper,
												   Purchase purchase,
												   IabHelper.OnConsumeFinishedListener mConsumeFinishedListener){
				Log.e("InAppBillingStartConsume", "Starting Consume, but connect server first.");
				try{
					// Consumes only when helper, purchase and listener are all present; an
					// IllegalStateException from the helper is printed and swallowed.
					if(mHelper != null && purchase != null && mConsumeFinishedListener != null)
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					else
						Log.e("DoodleStore", "StartConsumeListener failed, mHelper = " + mHelper + ", purchase = " + purchase + ", mConsumeFinishedlistener = " + mConsumeFinishedListener);
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
			}
    	});
        Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener() {
			
			public void onFullScreenTaskBegined() {
				Log.e("FullScreen", "task begin now");
				startTime = System.currentTimeMillis();
			}
		});
        
        Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener() {
				    
			public void onFullScreenResultRecived(String message, int retCode) {
				Log.e("FullScreen", "Result is: " + message);
			}
		});
        
        Platform.setFullScreenCloseListener(
        		new Resources.FullScreenCloseListener(){
        			public void onFullSCreenClosed(){
        				Log.e("FullScreen", "FullScreen Closed!");
        				// Tells Unity the small full-screen ad closed, with an empty argument.
        				UnityPlayer.UnitySendMessage(unityBillingObjectName, "onFullScreenSmallClosed", "");
        			}
        		}
        );
        
        Platform.setFullScreenClickListener(
        		new Resources.FullScreenClickListener(){
        			public void onFullScreenClicked(){
        				Log.e("FullScreen", "FullScreen Clicked!");
        				
        			}
        		}
        );
        
        mSph = new SharedPreferencesHelper(this, "survival");
        // Absent key reads as "0", so a fresh install is not ad-free.
        mIsAdFree = TRUE_STRING.equals(mSph.getValue(ADFREE_NAME, FALSE_STRING));

		// Requested after all listeners are registered; the result goes to the listener above.
		Platform.getServerTime();
        timeLimitedOfferStartTime = mSph.getLong(TIME_LIMITED_OFFER_START_TIME, 0);
        //-----
        bonusCount = mSph.getInt(DAILY_BONUS_DAY_NAME, -1);
        bonusTime = mSph.getLong(DAILY_BONUS_DAY_TIME, 0);
        goldAmounts = mSph.getInt(GOLD_AMOUNTS_NAME, 0);
        cashAmounts = mSph.getInt(CASH_AMOUNTS_NAME, 0);
        //-----
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Announces creation to the Unity object with argument "1".
        UnityPlayer.UnitySendMessage(unityBillingObjectName, "onAndroidCreate", "1");
        
        Log.e("Android!!!!!!!", "onAndroidCreate!!!!!!!!!!!!!!");
        
        // True only below API level 9 (Gingerbread); read through checkAPILevel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
        	isLowAPILevel = true;
        }
        else
        {
        	isLowAPILevel = false;
        }
    }   
    
    //----Unity Relavent
	@Override
	protected void onStart() {
		super.onStart();
		// Flurry session opened here and closed in onStop, paired with Platform's start and stop.
		FlurryAgent.onStartSession(this, FLURRY_ID);
		Platform.onStart();
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		Platform.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Platform.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}
  
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Platform.onDestroy();
    }
    
    //----Private Methods
    private boolean isUnityAndroidConnectSuccess(){
    	return true;
    }
	
    private float internalGetLeftTime(){
    	// Milliseconds since startTime as a float; before any full-screen task begins startTime is
    	// 0, so this returns the whole epoch time.
    	return System.currentTimeMillis() - startTime;
    }
    
    private int internalGetRemainLimitedTime(){
    	// Seconds left in the 48-hour offer: started 10 hours ago gives 172800 - 36000 = 136800.
    	// Not clamped, so it goes negative once time runs out, and with no saved start (0) it is
    	// hugely negative.
    	return LIMITED_TIME - (int)((System.currentTimeMillis() - timeLimitedOfferStartTime) / 1000);
    }
    
    private void internalHideFakeLoading(){
		Log.i("Survival", "internalHideFakeLoading !!!!!!!!!!!!!!!!!!!!!");
	}
    
    private void internalShowFullScreenSmall()
    {
    	// Shows are suppressed when ad-free; hiding below is always posted.
    	if(!mIsAdFree)
    		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW); 
    }
    
    private void internalShowFullScreenExitSmall()
    {
    	if(!mIsAdFree)
    		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW); 
    }
    
    private void internalHideFullScreenSmall()
    {
    	myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
    }
    
    private boolean internalIsFullScreenSmallShowing(){
		return Platform.isFullScreenSmallShowing();
	}
	
	private boolean internalIsFulScreenSmallReady(){
		return Platform.isFullScreenSmallIsReady();
	}
	
	private void internalDirectToMarket(){
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}
	
	private void internalMoreGames(){
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	
	private void internalSetAdFreeTrue(){
		myHandler.sendEmptyMessage(HANDLER_SETADFREE);
	}
	
	private boolean internalGetAdFree(){
		return mIsAdFree;
	}
	
	private int internalGetGoldAmounts(){
		return goldAmounts;
	}
		
	private void internalSaveGoldAmounts(int count){
		// Memory is updated at once so internalGetGoldAmounts sees the new value before the
		// handler writes it.
		goldAmounts = count;
		myHandler.sendEmptyMessage(HANDLER_SAVEGOLDAMOUNTS);
	}
	
	private int internalGetCashAmounts(){
		return cashAmounts;
	}
		
	private void internalSaveCashAmounts(int count){
		cashAmounts = count;
		myHandler.sendEmptyMessage(HANDLER_SAVECASHAMOUNTS);
	}
		
	private void internalQuitGame(){
	    myHandler.sendEmptyMessage(HANDLER_QUITGAME);
	}
	
	private boolean internalCanShowBonus(){
		// Shown only for a day index of 0 or more; -1 means claimed today, -2 means no server
		// time.
		if(GetBonusDayCount(DGlobalPrefences.serverTime) < 0){
			Log.i("ServerTime!!!!", "CanShowDailyBonus == false");
			return false;
		}
		else{
			Log.i("ServerTime!!!!", "CanShowDailyBonus == true");
			return true;
		}
	}
	
	private int internalGetDailyBonusAlreadyGet(){
		return bonusCount;
	}
	
	private int internalGetDailyBonusDay(){
		
		Log.e("ServerTime!!!!", "GetdailyBonusDay : " + GetBonusDayCount(DGlobalPrefences.serverTime));
		// Computes the count twice, once for the log and once for the result; both read the same
		// state.
		return GetBonusDayCount(DGlobalPrefences.serverTime);
	}
	
	/**
	 * Compares whole-day numbers by integer division. With bonusTime 172800 (day 2) and serverTime
	 * 260000 (day 3) the offset is 1 and the result is (bonusCount + 1) % 7, so -1 gives 0 and 6
	 * wraps to 0. With bonusTime still 0, any serverTime of 86400 or more counts as a new day.
	 */
	private int GetBonusDayCount(long serverTime){
		Log.e("ServerTime!!!!", "serverTime : " + serverTime);
		Log.e("ServerTime!!!!", "bonusTime : " + bonusTime);
		Log.e("ServerTime!!!!", "curDay : " + serverTime/DAY);
		Log.e("ServerTime!!!!", "bonusDay : " + bonusTime/DAY);
		if(serverTime == -1)
			return -2;
		long offset = serverTime/DAY - bonusTime/DAY;
		if(offset >= 1){ 
			return (bonusCount + 1) % 7;
		}
		else
			return -1;
	}
	
	
	private void internalSetDailyBonusDay(){
			SetBonusDay(DGlobalPrefences.serverTime);
	}
	
	public void SetBonusDay(long serverTime){
		// Acts only when the time is known and falls on a later day than the last claim, so a
		// second claim the same day changes nothing. The count grows without wrapping;
		// GetBonusDayCount applies the modulo 7 when reading.
		if(serverTime != -1){
			long offset = serverTime/DAY - bonusTime/DAY;
			if(offset >= 1){ 
				bonusCount = bonusCount + 1;
				bonusTime = serverTime;
				mSph.putInt(DAILY_BONUS_DAY_NAME, bonusCount);
				mSph.putLong(DAILY_BONUS_DAY_TIME, bonusTime);
			}
		}
	}
	
	/**
	 * A start of now begins a new 48-hour window; passing 1 moves the start 48 hours back, so
	 * internalGetRemainLimitedTime returns 0 at once.
	 */
	private void internalSaveTimeLimitedOffer(int isCompleteCurrentTimeLimitedOffer){
		timeLimitedOfferStartTime = System.currentTimeMillis();
		if(isCompleteCurrentTimeLimitedOffer == 1){
			timeLimitedOfferStartTime -= LIMITED_TIME * 1000; 
		}
		myHandler.sendEmptyMessage(HANDLER_SAVE_TIME_LIMITED_OFFER);
	}
	
	private long internalGetServerTime(){
		// Starts a new request but returns whatever DGlobalPrefences.serverTime holds right after
		// the call, which may be the previous value or -1.
		Platform.getServerTime();
		return DGlobalPrefences.serverTime;
	}
	
	private int difSec(long lastT, long curT){
		// Each time is cut to whole seconds before subtracting, so 1999 and 2001 ms give 1, not 0.
		return (int)(curT / 1000 - lastT / 1000);
	}
	
	private int GetHarts(){
		return hartCount;
	}
	
	private int difMin(long lastT, long curT){
		// Same truncation per minute: 59999 and 60001 ms give 1.
		return (int)(curT / (1000 * 60) - lastT / (1000 * 60));
	}
	
	public void internalCancelNotification(int id){
		 // Cancels only the alarm whose PendingIntent matches: the same receiver class and action
		 // with request code id, as built in SetNotification.
		 Activity unityActivity = UnityPlayer.currentActivity;
		 AlarmManager am = (AlarmManager) unityActivity.getSystemService(ALARM_SERVICE);
		 Intent intent = new Intent(unityActivity, MyReceiver.class)
			  				.setAction(MyReceiver.class.getName());
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(unityActivity, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		 am.cancel(pendingIntent);
		 Log.i("Notification", "internalCancelNotification");
	}
	
	public void internalSetNotification(int id, long delay, String title, String message){
		 // Always uses this activity's class name and the fixed type "type".
		 SetNotification(id, ActivityName, delay, title, message, "type");
	}
	 
	 /**
	  * Schedules a broadcast to MyReceiver carrying the texts and id. Ids 1 to 6 are anchored to
	  * the next 20:00 plus 0, 1, 2, 3, 6 or 13 days (id 6 then repeats weekly); ids 7 and 8 fire
	  * delay seconds from now; any other id schedules nothing. Request code id with
	  * FLAG_UPDATE_CURRENT means setting an id again replaces its earlier alarm.
	  */
	 public void SetNotification(int id, String unityClass, long delay, String title, String message, String type){
		 Activity unityActivity = UnityPlayer.currentActivity;
		 AlarmManager am = (AlarmManager) unityActivity.getSystemService(ALARM_SERVICE);
		 Intent intent = new Intent(unityActivity, MyReceiver.class)
			  				.setAction(MyReceiver.class.getName());
		 intent.putExtra("title", title);
		 intent.putExtra("message", message);
		 intent.putExtra("id", id);
		 intent.putExtra("unityClass", unityClass); 	
		 intent.putExtra("Type", type);

		Log.i("Notification", "id :: " + id + " :: delay :: " + delay + " :: title :: " + title);

		// daily alarm at 20:00, or at 20:00 the next day (hour 44) if it is already past 20:00
		Time t = new Time();
		t.setToNow(); // 取得系统时间。

		int standardHour = 20;
		int currentHour = t.hour;
		int currentMinute = t.minute;
		int currentSecond = t.second;
		
		// From 20:00 on, today's 20:00 is past, so hours 20 to 23 push the target to the next day.
		if(currentHour >= standardHour)
		{
			standardHour += 24;
		}
		
		// Seconds from now until the next 20:00 alarm time, converted to milliseconds below.
		// Example at 14:30:15: 72000 - 52215 = 19785 seconds. At 21:10:00 the target hour is 44,
		// giving 158400 - 76200 = 82200 seconds, which is 22h50m ahead.
		long timeDelayDaily = standardHour * 3600 - (currentHour * 3600 + currentMinute * 60 + currentSecond);
		timeDelayDaily *= 1000;
		
		long dailyAlarmTime = System.currentTimeMillis() + timeDelayDaily;
		// 86,400,000 milliseconds.
		long dayInMillis = DAY * 1000;
				
		 if(id == 1)
		 {
			 am.set(AlarmManager.RTC_WAKEUP, dailyAlarmTime, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 else if(id == 2)
		 {
			 am.set(AlarmManager.RTC_WAKEUP, dailyAlarmTime + dayInMillis, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 else if(id == 3)
		 {
			 am.set(AlarmManager.RTC_WAKEUP, dailyAlarmTime + dayInMillis * 2, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 else if(id == 4)
		 {
			 am.set(AlarmManager.RTC_WAKEUP, dailyAlarmTime + dayInMillis * 3, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 else if(id == 5)
		 {
			 am.set(AlarmManager.RTC_WAKEUP, dailyAlarmTime + dayInMillis * 6, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 else if(id == 6)
		 {
			 long interval = 7 * dayInMillis;
			 // First fires 13 days after the next 20:00, then every 7 days.
			 am.setRepeating(AlarmManager.RTC_WAKEUP, dailyAlarmTime + dayInMillis * 13, interval, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 else if(id == 7)
		 {
			 // delay is in seconds; 60 schedules the alarm a minute from now.
			 am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 else if(id == 8)
		 {
			 am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, PendingIntent.getBroadcast(unityActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT));
		 }
		 Log.i("Notification", "SetNotification");
	 }

	private void flurryEvent_onChargeCoin(int id) {
		Map<String, String> map = new HashMap<String, String>();
		// Logged as event "Charge" with ChargeCoin = "Coin" plus id; the coin goods pass 1 to 6.
		map.put("ChargeCoin", "Coin" + id);
		FlurryAgent.logEvent("Charge", map);
	}
	
	private void flurryEvent_onChargeGem(int id) {
		Map<String, String> map = new HashMap<String, String>();
		// Gem goods pass 1 to 7; the sale_1 good at index 12 reports Gem7.
		map.put("ChargeGem", "Gem" + id);
		FlurryAgent.logEvent("Charge", map);
	}
	
	public void flurryLogEventMap(String title, String name, String value)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(name, value);
		FlurryAgent.logEvent(title, map);
	}
	
	private String GetChargeType(int type)
	{
		// 0, 1 and 2 map to show, request and success; anything else becomes "wrong".
		String typeName = "" ;
		switch(type)
		{
		case 0:
			typeName = "show";
			break;
		case 1:
			typeName = "request";
			break;
		case 2:
			typeName = "success";
			break;
		default:
			typeName = "wrong";
			break;
		}
		return typeName;
	}
	
	private String GetTaskTypeName(int type)
	{
		// There is no case 7, so 7 and any unlisted value fall to "Normal".
		String typeName = "" ;
		switch(type)
		{
		case 1:
			typeName = "Driving";
			break;
		case 2:
			typeName = "Deliver";
			break;
		case 3:
			typeName = "Survival";
			break;
		case 4:
			typeName = "Slot";
			break;
		case 5:
			typeName = "GunKilling";
			break;
		case 6:
			typeName = "CarKilling";
			break;
		case 8:
			typeName = "SkillDriving";
			break;
		case 9:
			typeName = "RobCar";
			break;
		case 10:
			typeName = "KillTarget";
			break;
		default:
			typeName = "Normal";
			break;
		}
		return typeName;
	}
	
    //---- Handler
	private class MyHandler extends Handler{
		/**
		 * Runs on the looper bound at construction; codes with no case are ignored.
		 */
		public void handleMessage(Message msg){
			switch(msg.what){
			case HANDLER_RATING:
				_internalDirectToMarket();
				break;
			case HANDLER_FEATURE_VIEW_SHOW:
				_internalShowFeatureView();
				break;
			case HANDLER_FEATURE_VIEW_HIDE:
				_internalHideFeatureView();
				break;
			case HANDLER_FEATURE_SCREEN_DISABLE:
				_interanlDisableFeatureScreen();
				break;
			case HANDLER_FAKE_LOADING_HIDE:
				_internalHideFakeloading();
				break;
			case HANDLER_MOREGAMES:
				_internalMoreGames();
				break;
			case HANDLER_SETADFREE:
				_internalSetAdFree();
				break;
			case HANDLER_QUITGAME:
				_internalQuitGame();
				break;
			case HANDLER_SAVEGOLDAMOUNTS:
				_internalSaveGoldAmounts();
				break;
			case HANDLER_SAVE_TIME_LIMITED_OFFER:
				_internalSaveTimeLimitedOffer();
				break;
			case HANDLER_SAVECASHAMOUNTS:
				_internalSaveCashAmounts();
				break;
			case IAP_DISPOSE:
				disposeIAP();
				break;
			case IAP_CREATE_BILLING:
				creatBilling();
				break;
			case HANDLER_FULL_SCREEN_SMALL_SHOW:
				_internalShowFullScreenSmall();
				break;
			case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
				_internalShowFullScreenSmallExit();
				break;
			case HANDLER_FULL_SCREEN_SMALL_HIDE:
				_internalHideFullScreenSmall();
			default:
				break;
			}
		}
	}
    
    //----IAP----
	private Store store;
	/**
	 * Final, so it is assigned once, in the constructor, from the store's own handler.
	 */
	public final Handler billHandler;   
    
    /**
     * A field initializer, so it runs before the constructor body and is ready when the Store is
     * built. Every good sends its SKU string to Unity on success; the fourth argument is false
     * only at indexes 0 and 6.
     */
    private Goods[]	goodsArray = new Goods[] {
			new HintGood(this, SKU_ID[0], COINS_ADD[0], false) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[0]);
					flurryEvent_onChargeCoin(1);
				}
			},
			new HintGood(this, SKU_ID[1], COINS_ADD[1], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[1]); 
					flurryEvent_onChargeCoin(2);
				}
			},
			new HintGood(this, SKU_ID[2], COINS_ADD[2], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[2]); 
					flurryEvent_onChargeCoin(3);
				}
			},
			new HintGood(this, SKU_ID[3], COINS_ADD[3], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[3]); 
					flurryEvent_onChargeCoin(4);
				}
			},
			new HintGood(this, SKU_ID[4], COINS_ADD[4], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[4]); 
					flurryEvent_onChargeCoin(5);
				}
			},
			new HintGood(this, SKU_ID[5], COINS_ADD[5], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {				
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[5]); 
					flurryEvent_onChargeCoin(6);
				}
			},
			new HintGood(this, SKU_ID[6], COINS_ADD[6], false) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {					
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[6]); 
					flurryEvent_onChargeGem(1);
				}
			},
			new HintGood(this, SKU_ID[7], COINS_ADD[7], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {				
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[7]); 
					flurryEvent_onChargeGem(2);
				}
			},
			new HintGood(this, SKU_ID[8], COINS_ADD[8], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[8]); 
					flurryEvent_onChargeGem(3);
				}
			},
			new HintGood(this, SKU_ID[9], COINS_ADD[9], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {			
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[9]); 
					flurryEvent_onChargeGem(4);
				}
			},
			new HintGood(this, SKU_ID[10], COINS_ADD[10], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[10]); 
					flurryEvent_onChargeGem(5);
				}
			},
			new HintGood(this, SKU_ID[11], COINS_ADD[11], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {					
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[11]); 
					flurryEvent_onChargeGem(6);
				}
			},
			new HintGood(this, SKU_ID[12], COINS_ADD[12], true) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {					
					UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurchaseSuccessFunName, SKU_ID[12]); 
					flurryEvent_onChargeGem(7);
				}
			}
	};
	
	public SurvivalActivity(){
		super();
		// Field initialisers such as myHandler and goodsArray have run after super() and before
		// this line, so the store gets the complete goods list.
		store = new Store(base64EncodedPublicKey, goodsArray);
		billHandler = store.getBillingHandler();
	}
}
