/*
 * Converts between this package's request, cookie and state types and Apache HttpClient objects.
 * translate(Request) builds an HttpPost or HttpGet, copies the headers and, for posts, sets the
 * entity from parameters, multipart parts or a raw body. Cookie arrays convert both ways between
 * servlet and HttpClient cookies, and RequestState converts to and from an HttpContext or
 * CookieStore through the "http.cookie-store" attribute. Other helpers fill in empty cookie
 * domains and paths, build an HttpHost from a HostConfig and parse a Set-Cookie string. All
 * methods are static and keep no state.
 */
package com.ralbevex.cs.core.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.james.mime4j.util.CharsetUtil;
import org.owasp.esapi.ESAPI;

public final class TranslationServices {
	/**
	 * Returns null for any type other than POST, LOGIN or GET. POST and LOGIN requests are both
	 * cast to Post, so a LOGIN request must be a Post instance.
	 */
	public static HttpRequest translate(Request request) throws IOException {
		HttpRequest ret = null;
		if (Request.RequestType.POST == request.getType() || Request.RequestType.LOGIN == request
				.getType()) {
			ret = new HttpPost(request.getUrl());
			// Each of the three entity steps overwrites the earlier one when it has data, so the
			// order sets priority: a raw body wins over multipart parts, which win over form
			// parameters. For example, a Post with parameters and one part is sent as multipart
			// only.
			_addHeaders(ret, request);
			_addParameters((HttpPost) ret, (Post) request);
			_addMultiPart((HttpPost) ret, (Post) request);
			_addBodyContent((HttpPost) ret, (Post) request);
		} else if (Request.RequestType.GET == request.getType()) {
			ret = new HttpGet(request.getUrl());
			_addHeaders (ret, request);
		}
		return ret;
	}

	/**
	 * Skips null cookies, cookies missing a name or value, and names starting with "$"; each
	 * skipped cookie is logged and left out, so the result can be shorter than the input.
	 */
	public static Cookie[] translate(org.apache.http.cookie.Cookie[] in) {
		List ret = new ArrayList();
		for (org.apache.http.cookie.Cookie cookie : in) {
			if (cookie != null && cookie.getName() != null
					&& cookie.getValue() != null
					&& !cookie.getName().startsWith("$")) {
				// The servlet Cookie constructor can throw for names it rejects; the catch logs
				// the failure and drops only that cookie instead of failing the whole conversion.
				try {
					Cookie htCookie = new Cookie(cookie.getName(), cookie.getValue());
					htCookie.setComment(cookie.getComment());

					// The domain is set only when present, so otherwise the servlet cookie keeps
					// its default.
					if (null != cookie.getDomain())
						htCookie.setDomain(cookie.getDomain());

					htCookie.setPath(cookie.getPath());
					htCookie.setSecure(cookie.isSecure());
					htCookie.setVersion(cookie.getVersion());
					ret.add(htCookie);
				} catch (Throwable e) {
					LogFactory
							.getLog("com.ralbevex.logging.cs.core.http.HttpAccess")
							.warn(
									"Unable to create new javax.servlet.http.Cookie from:"
											+ cookie, e);
				}
			} else {
				LogFactory
						.getLog("com.ralbevex.logging.cs.core.http.HttpAccess")
						.warn(
								"Unable to create new javax.servlet.http.Cookie from:"
										+ cookie
										+ " because cookie is null, has no name, has not value or name starts with '$'");
			}
		}

		return (Cookie[]) ret.toArray(new Cookie[ret.size()]);
	}

	/**
	 * The result has the same length as the input; a slot whose cookie name is null or starts with
	 * "$" stays null.
	 */
	public static org.apache.http.cookie.Cookie[] translate(Cookie[] in) {
		org.apache.http.cookie.Cookie[] ar = new org.apache.http.cookie.Cookie[in.length];
		for (int x = 0; x < in.length; x++) {
			Cookie htCookie = in[x];
			String cookieName = htCookie.getName();
			if (null != cookieName && !cookieName.startsWith("$")) {
				BasicClientCookie c = new BasicClientCookie(htCookie.getName(),
						htCookie.getValue());
				c.setDomain(htCookie.getDomain());
				c.setComment(htCookie.getComment());
				c.setPath(htCookie.getPath());
				c.setSecure(htCookie.getSecure());
				c.setVersion(htCookie.getVersion());
				ar[x] = c;
			}
		}
		return ar;
	}

	/**
	 * A null context gives null, and a context without a cookie store gives an empty RequestState.
	 * The CSRF token is not read back from the context.
	 */
	public static RequestState translate(HttpContext context) {
	 	if (context == null) {
	 		return null;
	 	}
		RequestState ret = new RequestState();
		CookieStore cookieStore = (CookieStore) context.getAttribute("http.cookie-store");
		if (cookieStore != null) {
			// The array is typed BasicClientCookie, so every cookie in the store must be a
			// BasicClientCookie or toArray throws ArrayStoreException.
			ret.addCookies(translate((org.apache.http.cookie.Cookie[]) cookieStore.getCookies().toArray(new BasicClientCookie[0])));
		}
		return ret;
	}

	
	/**
	 * Unlike the HttpContext overload, this returns null only when the store itself is null.
	 */
	public static RequestState translate(CookieStore cookieStore) {
		RequestState ret = null;
		if (cookieStore != null) {
			ret = new RequestState();
			ret.addCookies(translate((org.apache.http.cookie.Cookie[]) cookieStore.getCookies().toArray(new BasicClientCookie[0])));
		}
		return ret;
	}

	/**
	 * Builds a new context on each call and stores the state's CSRF token under the "X-CSRF-Token"
	 * attribute even when it is null; state must not be null.
	 */
	public static HttpContext translate(RequestState state) {
		HttpContext context = new BasicHttpContext();
		BasicCookieStore cookieStore = new BasicCookieStore();
		cookieStore.addCookies(TranslationServices.translate(state.getCookies()));
		context.setAttribute("http.cookie-store", cookieStore);
		context.setAttribute("X-CSRF-Token", state.getX_csrf_token());
		return context;
	}

	private static void _addMultiPart(HttpPost httpPost, Post post) throws UnsupportedEncodingException {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// The entity is set only after at least one part is added, so with no parts the form
		// entity from _addParameters is kept.
		boolean hasMultipartData = false;
		for (Iterator it = post.getMultipartDataNames(); it.hasNext();) {
			Post.MultipartData multipartData = post
					.getMultipartData((String) it.next());
			entity.addPart(multipartData.getName(),
					_toPart(multipartData));
		hasMultipartData = true;
		}
		if (hasMultipartData)
			httpPost.setEntity(entity);
	}

	private static void _addBodyContent(HttpPost httpPost, Post post) throws IOException {
		InputStream bodyContent =null;

		if (null != (bodyContent = post.getBodyContent())) {
			// The length is left unknown (-1), so the whole stream is sent chunked; available()
			// counts only the bytes readable without blocking.
			httpPost.setEntity(new InputStreamEntity(bodyContent, -1));
		}
	}

	/**
	 * Picks the part kind from the type code. Only type 3 can reach here with a null content type,
	 * since the other constructors default to application/octet-stream, so the "text/plain"
	 * fallback applies to string parts.
	 */
	private static ContentBody _toPart(Post.MultipartData source) throws UnsupportedEncodingException {
		int type = source.getType();
		if (type==3) { // plain string value
			try {
				return new StringBody(source.getValue(),source.getContentType()==null?"text/plain":source.getContentType(),
						CharsetUtil.getCharset(source.getCharset()));
			}catch (UnsupportedEncodingException e) {
				LogFactory.getLog("com.ralbevex.logging.cs.core.http.HttpAccess")
						.error("Failed to set entity on HttpPost obj", e);
				throw e;
			}
			
		}else if (type==1) { // input stream
			return new InputStreamBody(source.getInputStream(), source.getContentType()==null?"text/plain":source.getContentType(), source.getFilename());
		}else if (type ==2) { // byte array, value holds the filename
			// Type 2 reads its file name from getValue because that constructor stores the
			// filename in value.
			return new InputStreamBody(new ByteArrayInputStream(source.getByteData()), source.getContentType()==null?"text/plain":source.getContentType(), source.getValue());
		}
		// file on disk
		return new FileBody(new File(source.getFilename()), source.getContentType()==null?"text/plain":source.getContentType());
	}

	private static void _addHeaders(HttpRequest httpReq,
			Request request) {
		for (Iterator it = request.getHeaderNames(); it.hasNext();) {
			String hname = (String) it.next();
			// Each header name becomes one header carrying the value returned for it.
			httpReq.addHeader(new BasicHeader(hname, request.getHeaderValue(hname)));
		}
	}
	
	private static void _addParameters(HttpPost httpPost,
			Post post) throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	
		for (Iterator it = post.getParameterNames(); it.hasNext();) {
			String param = (String) it.next();
			// The names come from the parameter map's keys, so getParameters never returns null
			// here. Each value becomes its own pair: id mapped to {"1","2"} encodes as id=1&id=2.
			String[] values = post.getParameters(param);
			for (int x = 0; x < values.length; x++)
				nvps.add(new BasicNameValuePair(param, values[x]));
		}
	
		try {
			 // A form entity, encoded as UTF-8, is set only when there is at least one pair, so a
			 // Post without parameters gets no entity from this step.
			 if (!nvps.isEmpty()) {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			}
		}catch (UnsupportedEncodingException e) {
			LogFactory
					.getLog("com.ralbevex.logging.cs.core.http.HttpAccess")
					.error("Failed to set entity on HttpPost obj", e);
			throw e;
		}
	}
	
	private TranslationServices() {
	}

	/**
	 * For each cookie with an empty or null domain or path, a clone gets target as its domain and
	 * "/" as its path. Each value is checked by the ESAPI validator with a 256-character limit,
	 * and a validator exception is logged as a warning. For example, domain "" and path "/cs" with
	 * target "host1" gives domain "host1" and path "/cs".
	 */
	static void replaceEmptyDomainAndPath(RequestState in, String target) {
		Cookie[] ar = in.getCookies();
		boolean changed = false;
		for (int x = 0; x < ar.length; x++) {
			Cookie c = ar[x];
			String domain = c.getDomain();
			String path = c.getPath();
			if (null == domain || domain.length() == 0 || null == path
					|| path.length() == 0) {
				// Cloning leaves the original Cookie objects untouched, and the state is rewritten
				// only when at least one cookie changed.
				Cookie clone = (Cookie) c.clone();
				String domainValue = (null == domain || domain.length() == 0) ? target : domain;
				try {
					domainValue = ESAPI.validator().getValidInput(
							"Bad domain value", domainValue,
							"HTTPHeaderValue", 256, false);
				} catch (Exception ex) {
					LogFactory.getLog(
							"com.ralbevex.logging.cs.core.http.HttpAccess")
							.warn("Cookie Security: " + ex);
				}
				clone.setDomain(domainValue);

				String pathValue = (null == path || path.length() == 0) ? "/"
						: path;
				try {
					pathValue = ESAPI.validator().getValidInput(
							"Bad path value", pathValue, "HTTPServletPath",
							256, false);
				} catch (Exception ex) {
					LogFactory.getLog(
							"com.ralbevex.logging.cs.core.http.HttpAccess")
							.warn("Cookie Security: " + ex);
				}
				clone.setPath(pathValue);

				ar[x] = clone;
				changed = true;
			}
		}

		if (changed) {
			// Clearing and re-adding the whole array keeps the cookies in their original order.
			in.clearCookies();
			in.addCookies(ar);
		}
	}

	public static HttpHost translate(HostConfig hConfig) {
		return new HttpHost(hConfig.getHost(), hConfig.getPort(), hConfig.getProtocol());
	}

	/**
	 * Parses cookieStr as a Set-Cookie header with browser-compatible rules, against the origin
	 * path "/". The origin counts as secure only when the protocol is exactly "https". Returns
	 * null if the header is malformed, after logging; otherwise returns the cookies that pass
	 * translate's filter.
	 */
	public static Cookie[] parseCookieString(String cookieStr, HostConfig hc) {
		Cookie[] ret = null;
		Header header = new BasicHeader("set-cookie", cookieStr);
		CookieSpec cookiespec = new BrowserCompatSpec();
		
		CookieOrigin origin = new CookieOrigin(hc.getHost(), hc.getPort(), "/", "https".equals(hc.getProtocol()));
		List<org.apache.http.cookie.Cookie> cookies = null;
		try {
			cookies = cookiespec.parse(header, origin);
			ret = translate(cookies.toArray(new org.apache.http.cookie.Cookie[0]));
		} catch (MalformedCookieException e) {
			LogFactory.getLog(
					"com.ralbevex.logging.cs.core.http.HttpAccess").error("Unable to parse header to Cookie " + cookieStr, e);
		}
		return ret;
	}
}
