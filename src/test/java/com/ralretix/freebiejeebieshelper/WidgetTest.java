/*
 * Checks the widget path end to end: widgets are created through the AppWidgetManager shadow with
 * links stored per widget, the service that MyWidgetProvider starts is run by hand, and each
 * widget's views are read back. It covers the image each widget shows, the tap that opens Settings
 * for that widget, and the alarm that reaches every widget.
 */
package com.ralretix.freebiejeebieshelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.ReferralSite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends WithReferralSite {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** Creates widgets with these links (null: none) and returns their ids. */
	private int[] createWidgets(String... links) {
		int[] ids = widgets.createWidgets(MyWidgetProvider.class, R.layout.widget_layout, links.length);
		for (int i = 0; i < ids.length; i++) {
			if (links[i] != null) {
				// The key is the widget id followed by "refURL", the per-widget key that Settings
				// writes; a null link writes nothing and leaves that widget without a link.
				app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
						.putString(ids[i] + "refURL", links[i]).commit();
			}
		}
		return ids;
	}

	/** Runs the service that the app started, as the host would, and awaits its image tasks. */
	private Intent runStartedService() throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdateWidgetService.class, started).create().startCommand(0, 1);
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in the order given, so once this
		// marker completes, every task queued before it on that executor has finished; idling the
		// main looper then runs what those tasks posted back.
		FutureTask<Void> marker = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	private ImageView image(int widgetId) {
		return widgets.getViewFor(widgetId).findViewById(R.id.imageView1);
	}

	private Bitmap bitmap(int widgetId) {
		return ((BitmapDrawable) image(widgetId).getDrawable()).getBitmap();
	}

	@Test
	public void eachWidgetShowsTheImageFoundFromItsOwnLink() throws Exception {
		int[] ids = createWidgets("http://apple.freebiejeebies.co.uk/891314", "http://ps3.freebiejeebies.co.uk/204",
				"http://pics.example/stats/7.png", null);
		runStartedService();

		// The referral page's image is expected rounded: transparent at its corner, with the
		// member's colour at its centre. Color.BLACK adds the full alpha that the 24-bit colour
		// lacks. The direct .png link is expected opaque even at its corner, and the widget
		// without a link keeps a plain colour drawable.
		assertEquals(0, Color.alpha(bitmap(ids[0]).getPixel(0, 0)));
		assertEquals(Color.BLACK | ReferralSite.colour(891314), bitmap(ids[0]).getPixel(150, 30));
		assertEquals(Color.BLACK | ReferralSite.colour(204), bitmap(ids[1]).getPixel(150, 30));
		assertEquals(Color.BLACK | ReferralSite.colour(7), bitmap(ids[2]).getPixel(0, 0));
		assertTrue(image(ids[3]).getDrawable() instanceof ColorDrawable);
		for (int id : ids) {
			assertEquals(View.INVISIBLE, widgets.getViewFor(id).findViewById(R.id.progressBar1).getVisibility());
		}
	}

	@Test
	@Config(instrumentedPackages = "com.ralretix") // The service then reads Robolectric's still clock.
	public void aTapOnEachImageOpensSettingsForThatWidget() throws Exception {
		int[] ids = createWidgets(null, null);
		runStartedService();
		for (int id : ids) {
			image(id).performClick();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
			assertEquals(id, opened.getIntExtra("widgetId", -1));
		}
	}

	@Test
	public void theAlarmThatSettingsSetsRefreshesEveryWidget() throws Exception {
		int[] ids = createWidgets(null, null);
		// Creating the widgets may already have started the service, so the list is cleared and
		// runStartedService below reads the start that the alarm causes.
		shadowOf(app).clearStartedServices();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((EditText) settings.findViewById(R.id.refText)).setText(ReferralSite.STATS + "1.png");
		settings.findViewById(R.id.saveButton).performClick();

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Sending the alarm's PendingIntent and idling the main looper delivers the broadcast to
		// AlarmManagerBroadcastReceiver, which hands every widget id to MyWidgetProvider.onUpdate.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(ids, runStartedService().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
	}
}
