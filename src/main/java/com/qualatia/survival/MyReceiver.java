/*
 * Posts a notification whenever this broadcast arrives, using the id, title and message extras of
 * the intent, and tapping it opens SurvivalActivity. The builder depends on the API level: Android
 * O and later registers a channel and uses the platform builder with one accent color. Lollipop up
 * to O uses the compat builder with a large icon and a different color. Older versions set only
 * the small icon, tap action, title and text.
 */
package com.qualatia.survival;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver
{
	/**
	 * The same id both creates the channel and binds the O builder to it, so the two must stay
	 * equal.
	 */
	String channelID = "survival_channel_01";
	String channelName = "SurvivalChannelName";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String ColorStr = "#32c405";
		String ColorStr1 = "#a54cea";
		final NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, SurvivalActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place rather than duplicated.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // A missing id extra gives 0, and posting again with an id already shown replaces that
        // notification.
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("message");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Runs on every broadcast; creating a channel whose id already exists does not
            // duplicate it.
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mNM.createNotificationChannel(mChannel);

            Notification.Builder builder = new Notification.Builder(context, channelID);
            builder.setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setColor(Color.parseColor(ColorStr1));
            mNM.notify(id, builder.build());

            Log.i("Notification", "onReceive" + text);
        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setColor(Color.parseColor(ColorStr));
            } else {
                // Below Lollipop, no large icon or accent color is applied.
                builder.setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setContentText(text);
            }

            mNM.notify(id, builder.build());

            Log.i("Notification", "onReceive" + text);
        }
	}
}
