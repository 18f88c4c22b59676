package com.ralretix.freebiejeebieshelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the image that a referral page shows, and shapes bitmaps for the widget.
 */
public class ImageFinder {
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
	/** Neither side of an image that fixBitmap returns is longer than this. */
	private static final int MAX_SIDE = 500;

	/**
	 * Returns the absolute address of the first .png image on the page at link, or "error" when
	 * link is no URL, the page can't be read or it shows no .png image.
	 */
	public String getImage(String link) {
		try {
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = is.read(buffer)) != -1;) {
					page.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			Matcher m = IMG_SRC.matcher(page.toString("UTF-8"));
			while (m.find()) {
				if (m.group(1).toLowerCase().endsWith(".png")) {
					return new URL(url, m.group(1)).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}

	/** An ARGB_8888 copy of bitmap whose corners are rounded at radius and transparent outside. */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** Scales bitmap down, keeping its aspect ratio, so that neither side exceeds MAX_SIDE. */
	public Bitmap fixBitmap(Bitmap bitmap) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= MAX_SIDE) {
			return bitmap;
		}
		float scale = (float) MAX_SIDE / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
