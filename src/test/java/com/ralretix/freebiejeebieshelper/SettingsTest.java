/*
 * Drives Settings and the MainSettings activity it opens through their buttons and menu, then
 * reads back the "myPrefs" store and the alarm held by Robolectric's AlarmManager shadow. A
 * Settings started with a widgetId extra keeps its link under widgetId + "refURL", and one started
 * without it uses "refURL". An accepted save finishes the activity and sets the repeating alarm at
 * the interval that timePref picks.
 */
package com.ralretix.freebiejeebieshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ReferralSite;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithReferralSite {
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * null leaves the widgetId extra out, which is how the tests reach the global "refURL" key.
	 */
	private static Settings start(Integer widgetId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class);
		if (widgetId != null) {
			intent.putExtra("widgetId", widgetId);
		}
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	private static Settings save(Settings settings, String link) {
		((EditText) settings.findViewById(R.id.refText)).setText(link);
		settings.findViewById(R.id.saveButton).performClick();
		return settings;
	}

	/**
	 * Reads the alarm held by the AlarmManager shadow, from which the tests check the interval or
	 * the trigger time.
	 */
	private static ScheduledAlarm alarm() {
		AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
		return shadowOf(alarms).getNextScheduledAlarm();
	}

	@Test
	public void saveStoresAWidgetsStatsLinkAndSetsTheAlarmAtTheStoredInterval() {
		// timePref 2 is expected to give 21600000 ms, six hours; the menu test below pairs
		// timePref 1 with 10800000 ms, three hours.
		prefs().edit().putString("17refURL", "http://old.example/1.png").putInt("timePref", 2).commit();
		Settings settings = start(17);
		assertEquals("http://old.example/1.png", ((EditText) settings.findViewById(R.id.refText)).getText().toString());

		String stats = ReferralSite.STATS + "548.png";
		// A link that starts with ReferralSite.STATS is accepted as it stands, with no page fetch,
		// so the save finishes the activity.
		assertTrue(save(settings, stats).isFinishing());
		assertEquals(stats, prefs().getString("17refURL", null));
		assertEquals(21600000, alarm().getIntervalMs());
	}

	@Test
	public void saveAcceptsAReferralLinkThroughImageFinderUnderTheGlobalKey() {
		prefs().edit().putString("refURL", "http://old.example/").commit();
		Settings settings = start(null);
		assertEquals("http://old.example/", ((EditText) settings.findViewById(R.id.refText)).getText().toString());

		assertTrue(save(settings, "http://apple.freebiejeebies.co.uk/891314").isFinishing());
		assertEquals("http://apple.freebiejeebies.co.uk/891314", prefs().getString("refURL", null));
	}

	@Test
	public void saveRejectsAnEmptyLink() {
		Settings settings = save(start(5), "");
		assertEquals("Referral link seems to be invalid. Try again.", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertFalse(prefs().contains("5refURL"));
	}

	@Test
	public void refreshFiresIn3SecondsWithoutSaving() {
		Settings settings = start(17);
		((EditText) settings.findViewById(R.id.refText)).setText(ReferralSite.STATS + "1.png");
		// before is read ahead of the click, so a trigger set 3 s after the click's own clock
		// reading lands between 3000 and 4000 ms after before, which allows for the time the click
		// takes.
		long before = System.currentTimeMillis();
		settings.findViewById(R.id.refreshButton).performClick();
		long trigger = alarm().getTriggerAtMs() - before;
		assertTrue(trigger >= 3000 && trigger < 4000);
		assertTrue(settings.isFinishing());
		assertFalse(prefs().contains("17refURL"));
	}

	@Test
	public void helpOpensADialogThatContinueCloses() {
		start(17).findViewById(R.id.helpButton).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle().toString());
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog is dismissed through the main looper, so that queue must run before isShowing
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(help.isShowing());
	}

	@Test
	public void menuOpensMainSettingsWhichSavesTheChosenInterval() {
		Settings settings = start(17);
		assertTrue(shadowOf(settings).clickMenuItem(R.id.main_settings));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainSettings.class.getName(), next.getComponent().getClassName());

		MainSettings main = Robolectric.buildActivity(MainSettings.class, next).setup().get();
		Spinner spinner = main.findViewById(R.id.timeSpinner);
		assertEquals("24 Hours", spinner.getSelectedItem());
		// Position 1 is expected to mean three hours; idling the main looper delivers the
		// spinner's selection callback before the save.
		spinner.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.saveButton).performClick();
		assertEquals(10800000, alarm().getIntervalMs());
		assertEquals(1, prefs().getInt("timePref", -1));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}
