/*
 * Turns a broadcast that carries extras into a status-bar notification that opens the app's main
 * activity when tapped. The title and small icon come from SparkTools, the text from the "content"
 * extra and the notification id from the "id" extra. A broadcast without extras posts nothing.
 */
package com.beldelin.spark;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SparkLocalNotificationReceiver extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			Intent itt = new Intent();
			itt.setClassName(context, SparkTools.GetMainActivityName(context));
			itt.setAction(Intent.ACTION_MAIN);
			itt.addCategory(Intent.CATEGORY_LAUNCHER);
			itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			String ext = bundle.getString("ext");
			if(!SparkTools.IsNullOrEmpty(ext))
			{
				itt.putExtra("ext", ext);
				// Using ext as the action keeps PendingIntents apart for different ext values.
				// With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in their
				// extras would share one PendingIntent.
				itt.setAction(ext);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, itt,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			int smallIcon = SparkTools.GetSmallIcon(context);
			String title = SparkTools.GetDisplayName(context);
			String content = bundle.getString("content");
			Notification notification = SparkTools.BuildNotification(context, smallIcon, title, content, pendingIntent);
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A missing "id" reads as 0, and a later notification with the same id replaces this
			// one.
			manager.notify(bundle.getInt("id"), notification);
		}
    }
}
