/*
 * Holds the logged-in user's name and icon as two Strings, both null until set.
 */
package cn.daldevik.pt.entity;

/**
 * 登录用户的信息
 */
public class PTUserInfo {
	private String userName;
	private String icon;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
