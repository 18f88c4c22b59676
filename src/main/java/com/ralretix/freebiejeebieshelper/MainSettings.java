/*
 * Lets the user pick how often the widget refresh alarm fires, and saves that choice. The spinner
 * index is read from and written to the "timePref" preference. That index picks both the label in
 * times and the interval in timesInt. Saving reschedules the repeating broadcast to
 * AlarmManagerBroadcastReceiver and then closes the screen.
 */
package com.ralretix.freebiejeebieshelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

public class MainSettings extends Activity {
	
	Spinner timeSpinner;
	private int timeSelection;
	Button saveButton;

	/**
	 * The two arrays are parallel: index i labels and times the same choice, so index 1 is "3
	 * Hours" and 10800000 ms.
	 */
	private static final String[] times = {"Hour", "3 Hours", "6 Hours", "12 Hours", "24 Hours"};
	private static final int[] timesInt = {3600000,10800000,21600000,43200000,86400000};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_settings);
		
		timeSpinner = (Spinner) findViewById(R.id.timeSpinner);
		
		ArrayAdapter aa = new ArrayAdapter(this,android.R.layout.simple_spinner_item,times);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(aa);
		
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Defaults to index 4, a 24-hour interval, when nothing has been saved yet.
		timeSelection = myPrefs.getInt("timePref", 4);
		
		timeSpinner.setSelection(timeSelection);
		timeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long row) {
				// Only tracks the choice; nothing is scheduled or stored until Save is pressed.
				timeSelection = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}});
		
		saveButton = (Button)findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), AlarmManagerBroadcastReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				// The intent and request code 0 match the ones Settings uses, so this cancel
				// removes any alarm either screen set before the new one is scheduled.
				alarmManager.cancel(sender);
				// The first run comes three seconds from now and then repeats; with index 2 it
				// fires every 21600000 ms, which is six hours.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+3000, timesInt[timeSelection], sender);
				
				SharedPreferences myPrefs = getApplicationContext().getSharedPreferences("myPrefs", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				
				prefsEditor.putInt("timePref", timeSelection);
				prefsEditor.commit();
				
				Toast.makeText(getApplicationContext(),
						"Saved", Toast.LENGTH_SHORT).show();
			    
				
				finish();
				
			}
		});

	}

}
