// Replacement for the support library's NotificationCompat: a Builder over Android's own
// Notification.Builder with the members the game calls.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder mBuilder;

		/**
		 * This stub offers only the Builder(Context) constructor, while the support library's
		 * Builder also has Builder(Context, String), which takes a channel id.
		 */
		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			mBuilder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setColor(int argb) {
			mBuilder.setColor(argb);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
