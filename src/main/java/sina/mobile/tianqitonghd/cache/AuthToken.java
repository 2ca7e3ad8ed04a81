/*
 * Holds a sign-in token, its expiry and remind-in strings, the user id and a UserInfo. At startup
 * all of these are refilled from shared preferences.
 */
package sina.mobile.tianqitonghd.cache;

public final class AuthToken {

	private String token;
	private String expires;
	private String remindIn;
	private String uid;
	private UserInfo user;
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public String getRemindIn() {
		return remindIn;
	}

	public void setRemindIn(String remindIn) {
		this.remindIn = remindIn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public UserInfo getUser(){
		return user;
	}
}
