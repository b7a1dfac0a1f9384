/*
 * Drives /SSOLegacyManager, which puts the decrypted values into the session rather than the
 * request, and checks several cases: values reaching the link page, refusal of a missing,
 * undecodable or unknown cltid, a link_page on another host falling back to the setting, and a
 * cltid whose plus signs arrive as spaces. It also checks how SSOSvrConnector answers a listener
 * call that fails.
 */
package com.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import com.api.lo.SSOSvrConnector;
import com.lanmeVo.PasswdbasedSNI;

import sso.SSOClient;

public class SSOLegacyManagerTest extends LoginFixture {

	/**
	 * Each call uses a new client, so no session cookie from an earlier send is carried over.
	 */
	private String send(Map<String, String> form) throws Exception {
		return new SSOClient(MAC).send(app.url + "/SSOLegacyManager", form);
	}

	// legc_id holds two ids and the request is for the first: the SSO server is asked for app_id
	@Test
	public void valuesReachTheLinkPageAsSessionAttributes() throws Exception {
		String page = send(form(new SSOClient(MAC), "alice", "Alice Kim"));
		assertTrue(page, page.contains("session user_id = alice<br>"));
		assertTrue(page, page.contains("session user_name = Alice Kim<br>"));
	}

	@Test
	public void unusableCltidIsRefused() throws Exception {
		Map<String, String> form = form(new SSOClient(MAC), "alice");
		form.remove("cltid");
		assertTrue(send(form).contains("cltid is null!!"));

		form.put("cltid", "garbage");
		assertTrue(send(form).contains("failed to read cltid !![garbage]"));
		form.put("cltid", "it's");
		assertTrue(send(form).contains("failed to read cltid !![it\\'s]"));

		// This cltid is encrypted under the same server name and app id the SSO server uses, so it
		// decrypts, but it names a client that never logged in, and the listener answers fail.
		PasswdbasedSNI sni = new PasswdbasedSNI();
		sni.init("localhost", "APP1");
		form.put("cltid", new String(sni.enc(MAC + "unknown")));
		assertTrue(send(form).contains("failed to receive master key data from sso server!!"));
	}

	// a call that fails answers "", not the line of the call before
	@Test
	public void failedCallToTheSsoServerAnswersNothing() {
		SSOSvrConnector connector = new SSOSvrConnector();
		// A well-formed listener call with an unknown secID gives the server's one line without
		// its newline; a path with no handler gets an error status from the JDK server.
		assertEquals("fail", connector.getSvrConnection(ssoUrl + "/listener?secID=x&legID=APP1&conIP=x"));
		assertEquals("", connector.getSvrConnection(ssoUrl + "/none"));
	}

	@Test
	public void linkPageOnAnotherHostFallsBackToTheSetting() throws Exception {
		Map<String, String> form = form(new SSOClient(MAC), "alice");
		form.put("link_page", "http://elsewhere.invalid/legacy.jsp");
		String page = send(form);
		assertTrue(page, page.contains("session user_id = alice<br>"));
	}

	@Test
	public void spacesInCltidAreReadBackAsPlus() throws Exception {
		Map<String, String> form = form(new SSOClient(MAC), "alice");
		// The random part of each login changes the Base64 cltid, so logins are repeated until one
		// contains a plus.
		while (!form.get("cltid").contains("+"))
			form = form(new SSOClient(MAC), "alice");
		// URLEncoder turns each space into a plus, which the server decodes back to a space, so
		// the manager receives spaces where the Base64 text had plus signs.
		form.put("cltid", form.get("cltid").replace('+', ' '));
		String page = send(form);
		assertTrue(page, page.contains("session user_id = alice<br>"));
	}
}
