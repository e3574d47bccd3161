/*
 * Holds a single login-authorization flag that starts false and changes only through
 * setAuthorizedForLogin.
 */
package com.welviro.oetouch.model;

public class UserAuthorizations {
		
	private boolean authorizedForLogin = false;

	
	public boolean isAuthorizedForLogin() {
		return authorizedForLogin;
	}

	public void setAuthorizedForLogin(boolean authorizedForLogin) {
		this.authorizedForLogin = authorizedForLogin;
	}
		
}
