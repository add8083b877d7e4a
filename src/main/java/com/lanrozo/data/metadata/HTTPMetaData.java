/*
 * Holds HTTP connection settings for a device as attributes of an HTTPMetaData element; auth is
 * the only attribute reading requires.
 */
package com.lanrozo.data.metadata;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "HTTPMetaData")
public class HTTPMetaData {
	
	@Attribute(name = "method",required = false)
	protected String method;
	
	@Attribute(name = "headers",required = false)
	protected String headers;
	
	@Attribute(name = "path",required = false)
	protected String path;
	
	/**
	 * Primitive int, so an absent port attribute reads as 0.
	 */
	@Attribute(name = "port",required = false)
	protected int port;
	
	@Attribute(name = "auth",required = true)
	protected String auth;
	
	@Attribute(name = "username",required = false)
	protected String username;
	
	@Attribute(name = "password",required = false)
	protected String password;
	
	/**
	 * Boxed so an absent attribute stays null; isWol turns null into false, and because the setter
	 * takes a primitive, a value set through it is never null.
	 */
	@Attribute(name = "wol",required = false)
	protected Boolean wol;

	
	public String getMethod() {
		return method;
	}

	public void setMethod(String value) {
		this.method = value;
	}

	
	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String value) {
		this.headers = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public int getPort() {
		return port;
	}
	
	public void setPort(int value) {
		this.port = value;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String value) {
		this.auth = value;
	}

	public String getUsername() {
		return username;
	}


	public void setUsername(String value) {
		this.username = value;
	}


	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}
	
	/**
	 * Example: no wol attribute gives false, and wol="true" gives true.
	 */
	public boolean isWol() {
		return wol != null && wol;
	}

	public void setWol(boolean value) {
		this.wol = value;
	}

}
