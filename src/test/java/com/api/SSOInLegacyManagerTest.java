/*
 * Runs /SSOInLegacyManager through LoginFixture's login and checks four things: values a client
 * encrypts reach the link page as request parameters, the MAC check page refuses a missing or
 * wrong q and an unreadable cltid, users sent at the same moment keep their own values, and a
 * link_page inside WEB-INF is not forwarded to.
 */
package com.api;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import sso.SSOClient;

public class SSOInLegacyManagerTest extends LoginFixture {

	@Test
	public void valuesReachTheLinkPageAsRequestParameters() throws Exception {
		SSOClient client = new SSOClient(MAC);
		String page = client.send(app.url + "/SSOInLegacyManager", form(client, "alice", "Alice Kim"));
		assertTrue(page, page.contains("param user_id = alice<br>"));
		assertTrue(page, page.contains("param user_name = Alice Kim<br>"));
	}

	@Test
	public void qMustBeTheHashOfTheMacAddressInCltid() throws Exception {
		SSOClient client = new SSOClient(MAC);
		String url = app.url + "/SSOInLegacyManager";
		// request does not answer the MAC check page, so the first call only shows the
		// GetMacNTimeHash script; the empty POST after it, in the same session, carries no q.
		assertTrue(client.request(url, form(client, "alice")).contains("GetMacNTimeHash('"));
		String page = client.request(url, Collections.<String, String>emptyMap());
		assertTrue(page, page.contains("q value is null!!"));

		Map<String, String> form = form(client, "alice");
		// The mac changes after the form is built, so send hashes an address other than the one
		// the login put into cltid.
		client.mac = "66:77:88:99:AA:BB";
		page = client.send(url, form);
		assertTrue(page, page.contains("invalid q value !!"));

		form = form(client, "alice");
		form.put("cltid", "it's");
		page = client.send(url, form);
		// The bad cltid comes back through escapeScript, so the quote arrives as a backslash and a
		// quote.
		assertTrue(page, page.contains("failed to read cltid !![it\\'s]"));
	}

	@Test
	public void usersAtOnceKeepTheirOwnSessions() throws Exception {
		usersAtOnceKeepTheirOwnValues("/SSOInLegacyManager");
	}

	@Test
	public void linkPageInWebInfFallsBackToTheSetting() throws Exception {
		linkPageInWebInfFallsBackToTheSetting("/SSOInLegacyManager");
	}
}
