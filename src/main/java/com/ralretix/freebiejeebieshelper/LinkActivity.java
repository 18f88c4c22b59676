/*
 * Shows a fixed list of six freebie sites under a header row and opens the tapped site's link in
 * another app. The array built in onCreate feeds both the FreebieSiteAdapter and the click
 * listener, so list positions map straight back to array entries.
 */
package com.ralretix.freebiejeebieshelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

public class LinkActivity extends Activity {
	private ListView listView1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_activity);
		
		// Declared final so the anonymous click listener can read it; its order is the on-screen
		// order, and the listener indexes it by position.
		final FreebieSite[] freebieSites = new FreebieSite[] {
				new FreebieSite(R.drawable.item_apple, "Apple",
						"http://apple.freebiejeebies.co.uk/891314",
						"Items: iPhones, iPads, iPods, Macbooks etc."),
				new FreebieSite(R.drawable.item_ps3, "PS3",
						"http://ps3.freebiejeebies.co.uk/204",
						"Items: PS3 Slim , PS3 Super Slim, Games etc."),
				new FreebieSite(R.drawable.item_hdtv, "HDTV",
						"http://hdtv.freebiejeebies.co.uk/40",
						"Items: 19-50 Inch HDTVs, Surround Sound Systems etc."),
				new FreebieSite(R.drawable.item_gifts, "Gifts",
						"http://gifts.freebiejeebies.co.uk/293792",
						"Items: Consoles, Vouchers, Phones, Cameras etc."),
				new FreebieSite(R.drawable.item_sports, "Sports",
						"http://sports.freebiejeebies.co.uk/548",
						"Items: Football Shirts, Running Shoes, Gym Equipment etc."),
				new FreebieSite(
						R.drawable.item_custom,
						"Custom",
						"http://select.freebiejeebies.co.uk/49591",
						"Items: Custom order anything")};

		FreebieSiteAdapter adapter = new FreebieSiteAdapter(this,
				R.layout.listview_item_row, freebieSites);
		listView1 = (ListView) findViewById(R.id.listView1);
		// The header is inflated without a parent and added before setAdapter, because older
		// ListView versions reject headers added after an adapter is set.
		View header = getLayoutInflater().inflate(
				R.layout.listview_header_row, null);
		listView1.addHeaderView(header);
		listView1.setAdapter(adapter);

		OnItemClickListener itemListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header row
				if (position < 1) {
					return;
				}
				// The header shifts every row down by one, so position 1 maps to index 0 (Apple)
				// and position 6 maps to index 5 (Custom).
				FreebieSite site = freebieSites[position-1];
				String url = site.link;
				// ACTION_VIEW with an http URI lets the system pick an app, normally a browser, to
				// show the page.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		};

		listView1.setOnItemClickListener(itemListener);
	}
}
