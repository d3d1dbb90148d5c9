// Stand-in for the QuickBlox SDK's QBUser (the real SDK was a jar inside the app): a chat user.
// The id is null until the user is signed up or signed in.
package com.quickblox.users.model;

public class QBUser {

	private Integer id;
	private String login;
	private String password;
	private String email;
	private String fullName;
	private String phone;

	public QBUser() {
	}

	public QBUser(String login, String password, String email) {
		this.login = login;
		this.password = password;
		this.email = email;
	}

	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		return "QBUser{id=" + id + ", login=" + login + ", email=" + email + ", fullName="
				+ fullName + ", phone=" + phone + "}";
	}
}
