/*
 * Runs LinkActivity through setup and checks its list: a header row at position 0, then six site
 * rows showing icon, title and description. A tap on a site row starts an ACTION_VIEW intent for
 * that site's link, and a tap on the header starts nothing.
 */
package com.ralretix.freebiejeebieshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
	@Test
	public void showsHeaderAndSitesAndOpensTheTappedSitesLink() {
		LinkActivity activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		assertEquals(7, adapter.getCount());
		assertEquals("Pick a site", ((TextView) row(list, 0).findViewById(R.id.txtHeader)).getText().toString());

		View first = row(list, 1);
		assertEquals("Apple", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Items: iPhones, iPads, iPods, Macbooks etc.",
				((TextView) first.findViewById(R.id.txtDescription)).getText().toString());
		ImageView icon = first.findViewById(R.id.imgIcon);
		// The shadow records which resource the drawable was created from, so the icon is checked
		// by resource id rather than by pixels.
		assertEquals(R.drawable.item_apple, shadowOf(icon.getDrawable()).getCreatedFromResId());
		View last = row(list, 6);
		assertEquals("Custom", ((TextView) last.findViewById(R.id.txtTitle)).getText().toString());

		list.performItemClick(row(list, 0), 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		list.performItemClick(first, 1, 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://apple.freebiejeebies.co.uk/891314", opened.getDataString());

		list.performItemClick(last, 6, 6);
		assertEquals("http://select.freebiejeebies.co.uk/49591",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * Passing null as convertView makes the adapter build a fresh row on every call, so no two
	 * rows in a test share a view.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
