package com.ralbevex.cs.core.http;

/**
 * Login or logout request, sent as a multipart post with the
 * ftcmd, username/password or killsession parameters.
 */
public final class Login extends Post {
	@Override
	public Request.RequestType getType() {
		return Request.RequestType.LOGIN;
	}

	public Login(String url, String userid, String password, boolean login) {
		if (null == url || url.length() == 0) {
			throw new IllegalArgumentException("Invalid Url for login " + url);
		}

		if (null == userid || userid.length() == 0) {
			throw new IllegalArgumentException("Invalid Url for login " + userid);
		}
		setUrl(url);
		if (login) {
			addMultipartData("ftcmd", "login");
			addMultipartData("username", userid);
			addMultipartData("password", password);
		} else {
			addMultipartData("ftcmd", "logout");
			addMultipartData("killsession", Boolean.TRUE.toString());
		}
	}
}
