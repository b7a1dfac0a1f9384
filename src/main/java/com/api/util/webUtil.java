package com.api.util;

public class webUtil {

	/** "" for null, else the value. */
	public static String NVL(String value) {
		if (value == null)
			return "";
		return value;
	}
}
