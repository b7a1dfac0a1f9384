package com.api;

import java.util.Map;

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
}
