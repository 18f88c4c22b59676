package com.ralretix.freebiejeebieshelper;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm that Settings and MainSettings set, and refreshes every widget of
 * MyWidgetProvider.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
		new MyWidgetProvider().onUpdate(context, appWidgetManager, widgetIds);
	}
}
