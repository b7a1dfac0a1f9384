/*
 * Checks SSORequest on a proxy request whose only parameter is x, with values 1 and 2. The proxy
 * answers null to every other call.
 */
package com.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class SSORequestTest {

	@Test
	public void keepsTheRequestsParametersAndParsesAddedText() {
		// Every other method answers null, so getCharacterEncoding, among others, names no
		// encoding.
		HttpServletRequest base = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getParameterNames"))
						return Collections.enumeration(Arrays.asList("x"));
					if (method.getName().equals("getParameterValues"))
						return new String[] { "1", "2" };
					return null;
				});
		SSORequest req = new SSORequest(base, true);
		// addUrlEncoded decodes %XX and plus: b becomes "A B", the two bytes of k make one EUC-KR
		// character, and c, which has no =, gets an empty value.
		req.addUrlEncoded("a=1&b=%41+B&k=%C7%D1&c");
		// addPostParam keeps the text undecoded, so d stays "%41+B". A name that is already
		// present gains a value, so a holds 1 and then 3.
		req.addPostParam("d=%41+B&a=3&e");

		assertArrayEquals(new String[] { "1", "2" }, req.getParameterValues("x"));
		assertEquals("A B", req.getParameter("b"));
		assertEquals("", req.getParameter("c"));
		assertEquals("\uD55C", req.getParameter("k")); // EUC-KR, for a request that names no encoding
		assertEquals("%41+B", req.getParameter("d"));
		assertEquals("", req.getParameter("e"));
		assertArrayEquals(new String[] { "1", "3" }, req.getParameterValues("a"));
		assertArrayEquals(new String[] { "1", "3" }, (String[]) req.getParameterMap().get("a"));
		assertEquals(new HashSet<>(Arrays.asList("x", "a", "b", "k", "c", "d", "e")),
				new HashSet<>(Collections.list(req.getParameterNames())));
		// An unknown name gives an empty array, not null.
		assertEquals(0, req.getParameterValues("none").length);
	}
}
