package com.ralbevex.cs.core.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.Cookie;

/**
 * 
 * Represents state for a given request: cookies, proxy credentials and the
 * CSRF token, which can be used to issue subsequent requests.
 * 
 *
 */
public final class RequestState {
	/**
	 * Holds javax.servlet Cookie objects in insertion order. Cookies with the same name are not
	 * merged.
	 */
	private final List _cookies = new ArrayList();
	private AuthScope _authScope;
	private String _username, _password;
	/**
	 * TranslationServices.translate(RequestState) copies this into the HttpContext under
	 * "X-CSRF-Token", and it may be null there.
	 */
	private String x_csrf_token;
	

	public RequestState() {
	}

	/**
	 * Appends to the existing cookies rather than replacing them. A null array throws
	 * NullPointerException from Arrays.asList.
	 */
	public void addCookies(Cookie[] cookie) {
		_cookies.addAll(Arrays.asList(cookie));
	}

	public void clearCookies() {
		_cookies.clear();
	}
	
	/**
	 * Returns a new array on each call, so replacing its entries leaves this state unchanged. The
	 * Cookie objects themselves are shared.
	 */
	public Cookie[] getCookies() {
		Cookie[] ret = new Cookie[_cookies.size()];
		_cookies.toArray(ret);
		return ret;
	}

	/**
	 * Replaces any earlier credentials. All three values are stored exactly as given.
	 */
	public void setProxyCredentials(AuthScope scope, String username,
			String password) {
		_authScope = scope;
		_username = username;
		_password = password;
	}

	AuthScope getAuthScope() {
		return _authScope;
	}

	String getUsername() {
		return _username;
	}

	String getPassword() {
		return _password;
	}

	/**
	 * Specifies a Scope for authentication
	 *
	 */
	public static class AuthScope {
		private String host;
		/**
		 * ANY uses -1 for the port.
		 */
		private int port;
		private String realm;
		private String scheme;

		/**
		 * Authentication Scope to enable you to enter credentials for any host,
		 * port, realm or scheme
		 */
		public static final AuthScope ANY = new AuthScope(null, -1, null, null);

		/**
		 * Specify an authentication scope for <code>host</code>,
		 * <code>port</code>, <code>realm</code>, and <code>scheme</code>.
		 * 
		 * @param host
		 *            the host the credentials apply to
		 * @param port
		 *            the port the credentials apply to
		 * @param realm
		 *            the realm the credentials apply to
		 * @param scheme
		 *            Basic|Digest|NTLM
		 */
		public AuthScope(String host, int port, String realm, String scheme) {
			this.host = host;
			this.port = port;
			this.realm = realm;
			this.scheme = scheme;
		}

		/**
		 * @return Returns the host.
		 */
		public String getHost() {
			return host;
		}

		/**
		 * @param host
		 *            The host to set.
		 */
		public void setHost(String host) {
			this.host = host;
		}

		/**
		 * @return Returns the port.
		 */
		public int getPort() {
			return port;
		}

		/**
		 * @param port
		 *            The port to set.
		 */
		public void setPort(int port) {
			this.port = port;
		}

		/**
		 * @return Returns the realm.
		 */
		public String getRealm() {
			return realm;
		}

		/**
		 * @param realm
		 *            The realm to set.
		 */
		public void setRealm(String realm) {
			this.realm = realm;
		}

		/**
		 * @return Returns the scheme.
		 */
		public String getScheme() {
			return scheme;
		}

		/**
		 * @param scheme
		 *            The scheme to set.
		 */
		public void setScheme(String scheme) {
			this.scheme = scheme;
		}
		
		
		public String toString(){
			StringBuffer buf = new StringBuffer("Auth Scope (");
				buf.append("host=");buf.append(host);
				buf.append(" port=");buf.append(port);
				buf.append(" realm=");buf.append(realm);
				buf.append(" scheme=");buf.append(scheme);
				buf.append(")");
			return buf.toString();		
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[Cookies(");
		Iterator it = _cookies.iterator();
		while (it.hasNext()) {
			Cookie c = (Cookie) it.next();
			buf.append("{name=").append(c.getName());
			buf.append(" value=").append(c.getValue());
			buf.append(" domain=").append(c.getDomain()).append("}");
		}

		buf.append(") username=").append(_username);
		// The password is always masked, but the username is printed as is.
		buf.append(" password=").append("******");
		if (null!=_authScope) buf.append(_authScope);
		
		buf.append("]");
		return buf.toString();
	}

	public String getX_csrf_token() {
		return x_csrf_token;
	}

	public void setX_csrf_token(String xCsrfToken) {
		x_csrf_token = xCsrfToken;
	}
}
