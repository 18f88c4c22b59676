/*
 * A stand-in for the referral site, a server that can't be had here. It answers on 127.0.0.1 as
 * the JVM's HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=its port), so that the site's
 * addresses that the app names reach it, whatever their host:
 *   GET /NUMBER             a referral page whose <img> shows that member's stats image,
 *   GET /stats/NUMBER.png   a 300 x 60 PNG in a colour taken from NUMBER,
 *   anything else           404.
 * Start it by hand with: java stubs/ReferralSite.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ReferralSite {
	/** Where the site keeps its stats images; Settings accepts links that start with it. */
	public static final String STATS = "http://www.freebiejeebies.co.uk/stats/";
	private static final Pattern PAGE = Pattern.compile("/(\\d+)");
	private static final Pattern IMAGE = Pattern.compile("/stats/(\\d+)\\.png");

	/** Starts the site on 127.0.0.1 at port (0 picks a free one). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ReferralSite::handle);
		server.start();
		return server;
	}

	/** Starts the site on a free port and makes it this JVM's HTTP proxy. */
	public static HttpServer startAsProxy() throws IOException {
		HttpServer server = start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** The colour of member number's stats image. */
	public static int colour(long number) {
		return (int) (number * 2654435761L) & 0xFFFFFF;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		// A proxied request names the whole address; only its path counts.
		String path = URI.create(exchange.getRequestURI().toString()).getPath();
		Matcher page = PAGE.matcher(path);
		Matcher image = IMAGE.matcher(path);
		boolean get = "GET".equals(exchange.getRequestMethod());
		byte[] body;
		if (get && page.matches()) {
			body = ("<html><body><p>Member " + page.group(1) + "</p><img src=\"" + STATS
					+ page.group(1) + ".png\" alt=\"stats\"></body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else if (get && image.matches()) {
			body = png(Long.parseLong(image.group(1)));
			exchange.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] png(long number) throws IOException {
		BufferedImage img = new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(colour(number)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Referral site stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
