package com.api.util;

import java.net.URI;
import java.net.URISyntaxException;

public class webUtil {

	/** "" for null, else the value. */
	public static String NVL(String value) {
		if (value == null)
			return "";
		return value;
	}

	/** The value made safe inside a script string that is quoted with ' or ". */
	public static String escapeScript(String value) {
		return NVL(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("<", "\\x3c").replace(">", "\\x3e").replace("\r", "\\r").replace("\n", "\\n");
	}

	/** False for a page that a forward would serve from WEB-INF or META-INF (the dispatcher decodes the path). */
	public static boolean isForwardPage(String page) {
		try {
			String path = String.valueOf(new URI(page).getPath()).toUpperCase();
			return !path.contains("WEB-INF") && !path.contains("META-INF");
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
