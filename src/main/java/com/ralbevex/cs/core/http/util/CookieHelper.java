/*
 * Collects the cookies a response sets and turns them into servlet Cookie objects. Raw values from
 * each Set-Cookie header spelling are gathered first. Each value is then parsed with the host
 * configuration, and all parsed cookies are flattened into one array.
 */
package com.ralbevex.cs.core.http.util;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.http.TranslationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * Miscellaneous <code>Cookie</code> helper methods
 */
public final class CookieHelper {
	static String cookieHeaderNames[] = new String[] { "Set-Cookie", "set-cookie", "Set-cookie", "set-Cookie",
			"Set-Cookie2", "set-cookie2" };

	/**
	 * Retrieves an array of Cookie objects from a Response object
	 * 
	 * @param res
	 * @param hc
	 * @return
	 */
	public static Cookie[] getResponseCookies(Response res, HostConfig hc) {
		List cookies = new ArrayList();

		Map headers = res.getResponseHeaders();
		for (int x = 0; x < cookieHeaderNames.length; ++x) {
			// Each header entry is cast to a List of raw value strings; a name that is absent
			// gives null and is skipped.
			List h = (List) headers.get(cookieHeaderNames[x]);
			if (null != h)
				cookies.addAll(h);
		}

		List retCookies = new ArrayList();
		for (int x = 0; x < cookies.size(); ++x) {
			// A null parse result adds nothing; two headers parsing to one and two cookies give an
			// array of three.
			Cookie[] resCookies = TranslationServices.parseCookieString((String) cookies.get(x), hc);
			if (null != resCookies)
				retCookies.addAll(Arrays.asList(resCookies));
		}

		return (Cookie[]) retCookies.toArray(new Cookie[retCookies.size()]);
	}

}
