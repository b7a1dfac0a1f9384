/*
 * Starts the web app in Jetty for two kinds of check. One reads the startup log it prints. The
 * other sees how the managers report a web.xml setting that is missing or unusable.
 */
package com.api;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;

import sso.SSOClient;

public class StartTest {

	@Test
	public void startRunsTheCryptoSelfTestAndReadsEverySetting() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured only while start runs, since the startup log is printed
		// there; finally restores it even if start throws.
		System.setOut(new PrintStream(log, true));
		WebApp app;
		try {
			// 5151 is only written into web.xml as the SSO server port and looked for in the log;
			// no SSO server is started.
			app = WebApp.start(5151, "APP1");
		} finally {
			System.setOut(console);
		}
		app.stop();
		String out = log.toString();
		console.print(out);
		assertTrue(out, out.contains("DEC value is 1234567890"));
		assertTrue(out, out.contains("sso_port.............5151"));
		assertTrue(out, out.contains("ses_name5.............phone"));
		// The crypto self-test must end before the line that reports startup complete.
		assertTrue(out, out.indexOf("JNI Load test END") < out.indexOf("Start Complete!!"));
	}

	/** The page /SSOLegacyManager answers in the web app with web.xml changed by the edits. */
	private static String managerPage(String... edits) throws Exception {
		WebApp app = WebApp.start(edits);
		try {
			// Posts only a cltid; each test looks for the error text the manager writes into its
			// page.
			return new SSOClient("00:11:22:33:44:55").request(app.url + "/SSOLegacyManager",
					Collections.singletonMap("cltid", "x"));
		} finally {
			app.stop();
		}
	}

	// with no sso_url no key can be made for legc_id
	@Test
	public void keysThatCannotBeMadeAreReportedByTheManagers() throws Exception {
		// Empties every element whose whole text is localhost.
		String page = managerPage(">localhost<", "><");
		assertTrue(page, page.contains("암복화화 모듈 생성에 실패 하였습니다."));
	}

	@Test
	public void missingSettingIsReportedByTheManagers() throws Exception {
		// (?s) lets .*? cross lines, and the lazy match stops at the first closing tag, so only
		// the ses_name1 entry is removed.
		String page = managerPage("(?s)<env-entry>\\s*<env-entry-name>ses_name1</env-entry-name>.*?</env-entry>", "");
		assertTrue(page, page.contains("web.xml 파일에서 ses_name1 명을 검색하는데 실패 하였습니다."));
	}
}
