/*
 * Checks ImageFinder against the referral site that WithReferralSite serves as the HTTP proxy: how
 * getImage resolves addresses, its error cases, and the pixels that getRoundedCornerBitmap and
 * fixBitmap produce, drawn in native graphics mode.
 */
package com.ralretix.freebiejeebieshelper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.ReferralSite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFinderTest extends WithReferralSite {
	@BeforeClass
	public static void addGallery() {
		site.createContext("/gallery", exchange -> {
			byte[] page = "<IMG SRC=\"a.gif\"><img alt='b' src='pics/b.png'>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
	}

	@Test
	public void getImageFindsTheFirstPngOfThePageAsAnAbsoluteAddress() {
		ImageFinder finder = new ImageFinder();
		assertEquals(ReferralSite.STATS + "891314.png",
				finder.getImage("http://apple.freebiejeebies.co.uk/891314"));
		assertEquals("http://other.example/pics/b.png", finder.getImage("http://other.example/gallery"));
	}

	@Test
	public void getImageGivesErrorForNoLinkNoAnswerAndNoImage() throws Exception {
		ImageFinder finder = new ImageFinder();
		int closedPort;
		// Opening and closing a socket on port 0 yields a port that was free a moment ago, so no
		// server is expected to answer there.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertEquals("error", finder.getImage(""));
		assertEquals("error", finder.getImage("http://127.0.0.1:" + closedPort + "/891314"));
		// A stats address answers with PNG bytes, which hold no img tag, so no address matches.
		assertEquals("error", finder.getImage(ReferralSite.STATS + "891314.png"));
	}

	@Test
	public void getRoundedCornerBitmapClearsTheCornersOnly() {
		Bitmap square = Bitmap.createBitmap(300, 60, Bitmap.Config.RGB_565);
		square.eraseColor(Color.RED);
		Bitmap rounded = new ImageFinder().getRoundedCornerBitmap(square, 10);
		assertEquals(Bitmap.Config.ARGB_8888, rounded.getConfig());
		assertEquals(300, rounded.getWidth());
		assertEquals(60, rounded.getHeight());
		assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
		assertEquals(0, Color.alpha(rounded.getPixel(299, 59)));
		assertEquals(Color.RED, rounded.getPixel(150, 30));
	}

	@Test
	public void fixBitmapShrinksOnlyWhatExceeds500Pixels() {
		ImageFinder finder = new ImageFinder();
		// The longest side is 1000, so scale is 500 / 1000 = 0.5 and 1000 x 200 becomes 500 x 100;
		// 300 x 60 is within 500 and comes back unchanged.
		Bitmap wide = finder.fixBitmap(Bitmap.createBitmap(1000, 200, Bitmap.Config.ARGB_8888));
		assertEquals(500, wide.getWidth());
		assertEquals(100, wide.getHeight());
		Bitmap small = finder.fixBitmap(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888));
		assertEquals(300, small.getWidth());
		assertEquals(60, small.getHeight());
	}
}
