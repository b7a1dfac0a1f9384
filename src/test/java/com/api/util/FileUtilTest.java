/*
 * Checks FileUtil.fileToString. It answers "nothing!!!" while java:comp/env has no sso_pas_svr
 * entry; once sso_pas_svr names a file path, it answers that file's text without its final
 * newline.
 */
package com.api.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void readsTheFileNamedBySsoPasSvrLessItsFinalNewline() throws Exception {
		assertEquals("nothing!!!", FileUtil.fileToString());

		File file = File.createTempFile("sso_pas_svr", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "line one\nline two\n".getBytes());
		// The binding is removed in finally, so a failed assertion leaves no sso_pas_svr entry
		// behind for later lookups.
		Context env = ((Context) new InitialContext().lookup("java:comp")).createSubcontext("env");
		env.bind("sso_pas_svr", file.getPath());
		try {
			assertEquals("line one\nline two", FileUtil.fileToString());
		} finally {
			env.unbind("sso_pas_svr");
		}
	}
}
