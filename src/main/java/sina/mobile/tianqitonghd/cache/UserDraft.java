package sina.mobile.tianqitonghd.cache;

/**
 * Holder for a user name and picture; it has no getters.
 */
public final class UserDraft {
	private String userName;
	private String userPic;
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
}
