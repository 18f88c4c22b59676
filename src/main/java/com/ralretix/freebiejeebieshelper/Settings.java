/*
 * Edits the referral image link for one widget, or a shared link when no widget id is passed, and
 * reschedules the refresh alarm. The widget id from the intent extras selects the preference key.
 * The save handler checks the link before storing it, while the refresh button only restarts the
 * alarm. An options menu opens MainSettings, where the interval is changed.
 */
package com.ralretix.freebiejeebieshelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Settings extends Activity {
	Button saveButton;
	Button refreshButton;
	Button helpButton;
	EditText refText;
	String refURL;
	private int timeSelection;
	/**
	 * -1 means the screen was opened without a widget id; the link is then stored under the plain
	 * "refURL" key.
	 */
	int widgetId = -1;

	private static final String[] times = {"Hour", "3 Hours", "6 Hours", "12 Hours", "24 Hours"};
	private static final int[] timesInt = {3600000,10800000,21600000,43200000,86400000};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	widgetId = extras.getInt("widgetId",-1);
	    } 
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Only read here, so Save and Refresh reschedule with the interval last saved by
		// MainSettings, which defaults to index 4 (24 hours).
		timeSelection = myPrefs.getInt("timePref", 4);
		refURL = myPrefs.getString("refURL", null);
		
		if (widgetId != -1) {
			// Per-widget keys are prefixed with the id, so widget 12 reads and writes "12refURL".
			refURL = myPrefs.getString(widgetId+"refURL", null);
		}
		else {
			refURL = myPrefs.getString("refURL", null);
		}
		refText = (EditText)findViewById(R.id.refText);
		
		if(refURL != null) {
			refText.setText(refURL);
		}
		
		saveButton = (Button)findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), AlarmManagerBroadcastReceiver.class);
				// Uses the same receiver and request code 0 as MainSettings, so this cancels and
				// replaces the single shared alarm.
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(sender);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+3000, timesInt[timeSelection], sender);
				
	
				SharedPreferences myPrefs = getApplicationContext().getSharedPreferences("myPrefs", MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				
				
				
				prefsEditor.putInt("timePref", timeSelection);
				refURL = refText.getText().toString();	
			    // Because && binds tighter than ||, a stats link ending in .png is accepted
			    // without calling ImageFinder; any other text is accepted only when getImage does
			    // not return "error".
			    if (refURL.startsWith("http://www.freebiejeebies.co.uk/stats/") &&
			    		refURL.endsWith(".png") ||
			    		!(new ImageFinder().getImage(refURL).equals("error"))
			    		) {
					
					if (widgetId != -1) {
						prefsEditor.putString(widgetId+"refURL", refURL);
					}
					else {
						prefsEditor.putString("refURL", refURL);
					}
			    
					// The interval is written in the same commit, but only when the link passes; a
					// rejected link leaves both preferences unchanged and keeps the screen open.
					prefsEditor.commit();
					finish();
			    }
			    
			    else {
			    	Toast.makeText(getApplicationContext(),
							"Referral link seems to be invalid. Try again.", Toast.LENGTH_SHORT).show();
			    }
			}
		});
		
		refreshButton = (Button)findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), AlarmManagerBroadcastReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
				AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(sender);
				// Restarts the alarm three seconds from now so widgets refresh soon, without
				// storing anything typed into the text field.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+3000, timesInt[timeSelection], sender);
				finish();
			    
			}
		});
		
		helpButton = (Button)findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Settings.this);
				 
				// set title
				alertDialogBuilder.setTitle("Help");
				
				// set dialog message
				alertDialogBuilder
					.setMessage("Once you have completed an offer, log into your account, click \u201cRefer Friends\u201d and copy the referral link on that page into the text area.")
					.setCancelable(false)
					.setPositiveButton("Continue",new DialogInterface.OnClickListener() {
						// The dialog is not cancelable, so this button is the only way to close
						// it; the dialog dismisses itself after this empty handler runs.
						public void onClick(DialogInterface dialog,int id) {
							
						}
					  });
				
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				
			}
		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.settings, menu);
	    return true;
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the main_settings item, which marks the selection as handled;
		// every other item returns false.
		boolean retVal = true;
			switch (item.getItemId()) {
			case R.id.main_settings:
				Intent intent = new Intent(getApplicationContext(), MainSettings.class);
				startActivity(intent);
					break;
				
				default:  retVal = false;
			}
			
			return retVal;
}

}
