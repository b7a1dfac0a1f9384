package com.api;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

import sso.SSOClient;
import sso.SSOServer;

/** The SSO server stand-in on loopback and the web app that asks it, legc_id "APP1,APP2". */
public abstract class LoginFixture {
	static final String MAC = "00:11:22:33:44:55";
	static HttpServer sso;
	static String ssoUrl;
	static WebApp app;

	@BeforeClass
	public static void startServers() throws Exception {
		sso = SSOServer.start(0, "localhost");
		ssoUrl = "http://localhost:" + sso.getAddress().getPort();
		app = WebApp.start(sso.getAddress().getPort(), "APP1,APP2");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		app.stop();
		sso.stop(0);
	}

	/** Logs the client in for APP1 and builds the parameters that carry the values. */
	static Map<String, String> form(SSOClient client, String... values) throws Exception {
		return client.form(client.login(ssoUrl, "APP1"), "APP1", values);
	}

	/** A link_page in WEB-INF is not forwarded to: the setting's page is. */
	static void linkPageInWebInfFallsBackToTheSetting(String manager) throws Exception {
		SSOClient client = new SSOClient(MAC);
		Map<String, String> form = form(client, "alice");
		form.put("link_page", "/WEB-INF/web.xml");
		String page = client.send(app.url + manager, form);
		assertTrue(page, page.contains("param user_id = alice<br>"));
	}

	/** Sends 32 users to a manager at once; each must reach the link page with its own value. */
	static void usersAtOnceKeepTheirOwnValues(String manager) throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(16);
		List<Future<String>> pages = new ArrayList<Future<String>>();
		for (int i = 0; i < 32; i++) {
			final String user = "user" + i;
			pages.add(pool.submit(() -> {
				SSOClient client = new SSOClient(MAC);
				return client.send(app.url + manager, form(client, user));
			}));
		}
		pool.shutdown();
		for (int i = 0; i < 32; i++) {
			String page = pages.get(i).get();
			assertTrue(page, page.contains("param user_id = user" + i + "<br>"));
		}
	}
}
