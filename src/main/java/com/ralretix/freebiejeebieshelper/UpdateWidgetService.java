/*
 * Refreshes each widget whose id arrives in the start intent by downloading its referral image in
 * the background. For every id it builds fresh RemoteViews, attaches a tap action that opens
 * Settings for that widget, and starts a DLImageTask. Each task shows a progress bar, resolves the
 * widget's stored link, fetches and reshapes the bitmap, then hides the bar. The service stops
 * itself as soon as all the tasks are started, not when they finish.
 */
package com.ralretix.freebiejeebieshelper;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateWidgetService extends Service{
	AppWidgetManager appWidgetManager;
	RemoteViews remoteViews;
	private static final String LOG = "com.ralretix.freeipadtracker";
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(LOG, "Called");
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		
		int [] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		
		ComponentName thisWidget = new ComponentName(getApplicationContext(), MyWidgetProvider.class);
	
		
		// These ids from AppWidgetManager are only counted for the log; the loop uses the ids from
		// the intent.
		int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget);
		Log.w(LOG, "From Intent" + String.valueOf(allWidgetIds.length));
		Log.w(LOG, "Direct" + String.valueOf(allWidgetIds2.length));
		

		for (int widgetId : allWidgetIds) {
			// Each widget needs its own RemoteViews, because each task keeps a reference to it
			// while this field is overwritten on the next pass.
			remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
			
			Intent clickIntent = new Intent(getApplicationContext(), MyWidgetProvider.class);
			clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
			
			// The widget id travels as an extra so that Settings edits this widget's own
			// "<id>refURL" key.
			Intent settingsIntent = new Intent(getApplicationContext(), Settings.class);
			Bundle bundle = new Bundle();
			bundle.putInt("widgetId", widgetId); 
			settingsIntent.putExtras(bundle);
			// Extras are ignored when PendingIntents are compared, so the widget id is the request
			// code: widgets updated within one millisecond would otherwise share one PendingIntent,
			// and FLAG_CANCEL_CURRENT would cancel the previous widget's.
			settingsIntent.setAction(Long.toString(System.currentTimeMillis()));
				
			PendingIntent pendingIntent = PendingIntent
					.getActivity(getApplicationContext(), widgetId, settingsIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);

			remoteViews.setOnClickPendingIntent(R.id.imageView1, pendingIntent);
			
			DLImageTask task = new DLImageTask();
			// These fields must be set before execute, because onPreExecute runs at once on this
			// thread and uses them to update the widget and pick its preference key.
			task.widgetId = widgetId;
			task.remoteViews = remoteViews;
			task.execute(widgetId);

		}
		 stopSelf();
		super.onStart(intent, startId);
	}
	
	 private class DLImageTask extends AsyncTask<Object, Object, Object> {
			RemoteViews remoteViews;
			String refURL = "";
			int widgetId; 
			
			@Override
		    protected void onPreExecute() {
				remoteViews.setViewVisibility(R.id.progressBar1, View.VISIBLE);
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
				
				SharedPreferences myPrefs = getApplicationContext().getSharedPreferences("myPrefs", MODE_PRIVATE);
				  refURL = myPrefs.getString(widgetId+"refURL", null);
				  
				  // A link ending in .png is used as the image address directly; anything else
				  // goes to ImageFinder, and its result becomes the address to download.
				  if(refURL != null && !refURL.endsWith(".png")) {
					  ImageFinder imgFinder = new ImageFinder();
					  refURL = imgFinder.getImage(refURL);
				  }
			}
			
			@Override
	        protected Object doInBackground(Object... arg0) {
	        	// Sets the same id again that was assigned before execute.
	        	widgetId = (Integer)arg0[0];
	            URL myFileUrl = null ;
	            Bitmap mIcon11 = null;
	            Bitmap icon = null;
	            try {
	                myFileUrl = new URL(refURL);
	            } catch (MalformedURLException e) {
	                e.printStackTrace();
	            }
	            try {
	                HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
	                conn.setDoInput(true);
	                conn.connect();
	                InputStream is = conn.getInputStream();
	                // If the fetch throws or the data does not decode, mIcon11 stays null, the
	                // check below skips setImageViewBitmap, and the widget keeps its previous
	                // image.
	                mIcon11 = BitmapFactory.decodeStream(is);
	                is.close();
	                conn.disconnect();
	                
	                if(refURL != null) {
	                	if(refURL.startsWith("http://www.freebiejeebies.co.uk/stats/") ||
	                			refURL.startsWith("http://freebiejeebies.co.uk/stats/")) {
	                		// Stats images get their corners rounded with a radius of 10; images
	                		// from any other address go through fixBitmap instead.
	                		icon = new ImageFinder().getRoundedCornerBitmap(mIcon11, 10);
	                	}
	                	else {
	                		ImageFinder imgFinder = new ImageFinder();
	                		icon = imgFinder.fixBitmap(mIcon11);
	                	}
	                }

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            
	            if(mIcon11 != null) {
	            	 remoteViews.setImageViewBitmap(R.id.imageView1, icon);

	            }
				
	            return null;
	        }
	        @Override
	        protected void onPostExecute(Object result) {
	        	// Runs on the main thread after the download; it hides the bar and pushes to the
	        	// widget any image set in the background.
	        	remoteViews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
	        	appWidgetManager.updateAppWidget(widgetId, remoteViews);
	        }
	    }
}
