package com.api;

import com.api.util.webUtil;

/**
 * One request parameter kept by SSORequest; name and value are never null, as SSORequest puts
 * both into a Hashtable.
 */
public class Parameter {
	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = webUtil.NVL(name);
		this.value = webUtil.NVL(value);
	}

	public Parameter(String value) {
		this("", value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
