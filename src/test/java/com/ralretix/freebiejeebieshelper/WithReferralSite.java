package com.ralretix.freebiejeebieshelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubs.ReferralSite;

/** Runs the referral site's stand-in as the HTTP proxy around a test class. */
public abstract class WithReferralSite {
	protected static HttpServer site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = ReferralSite.startAsProxy();
	}

	@AfterClass
	public static void stopSite() {
		site.stop(0);
	}
}
