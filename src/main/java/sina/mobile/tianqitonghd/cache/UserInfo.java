/*
 * Holds a user's name and picture strings; both stay null until set, and an AuthToken carries one.
 */
package sina.mobile.tianqitonghd.cache;

public final class UserInfo {

	private String userName = null;
	private String userPic = null;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

}
