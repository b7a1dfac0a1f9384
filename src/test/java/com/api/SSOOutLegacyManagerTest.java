/*
 * Drives /SSOOutLegacyManager through the client's login and checks three things: values reaching
 * the link page, users sent at the same moment, and a WEB-INF link_page. It also logs in at
 * separate SSO servers that report other svr_ip names.
 */
package com.api;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sso.SSOClient;
import sso.SSOServer;

public class SSOOutLegacyManagerTest extends LoginFixture {

	/**
	 * Logs in at the SSO server given as the argument instead of the shared one, so a test can
	 * point the client at another server.
	 */
	private String send(String ssoUrl) throws Exception {
		SSOClient client = new SSOClient(MAC);
		return client.send(app.url + "/SSOOutLegacyManager",
				client.form(client.login(ssoUrl, "APP1"), "APP1", "alice", "Alice Kim"));
	}

	@Test
	public void valuesReachTheLinkPageAsRequestParameters() throws Exception {
		String page = send(ssoUrl);
		assertTrue(page, page.contains("param user_id = alice<br>"));
		assertTrue(page, page.contains("param user_name = Alice Kim<br>"));
	}

	@Test
	public void usersAtOnceKeepTheirOwnSessions() throws Exception {
		usersAtOnceKeepTheirOwnValues("/SSOOutLegacyManager");
	}

	@Test
	public void linkPageInWebInfFallsBackToTheSetting() throws Exception {
		linkPageInWebInfFallsBackToTheSetting("/SSOOutLegacyManager");
	}

	// each other SSO server (svr_ip other than sso_url) has its own key for the same application
	@Test
	public void otherSsoServersSendUsersForOneApplication() throws Exception {
		for (String name : new String[] { "sso-x", "sso-y" }) {
			// Each server reports its own name as svr_ip and encrypts cltid and SSOMasterKey under
			// that name, so these values differ from what the shared server gives.
			HttpServer other = SSOServer.start(0, name);
			try {
				String page = send("http://localhost:" + other.getAddress().getPort());
				assertTrue(name + page, page.contains("param user_id = alice<br>"));
			} finally {
				// The server is stopped in finally, so a failed assertion does not leave it
				// running.
				other.stop(0);
			}
		}
	}
}
