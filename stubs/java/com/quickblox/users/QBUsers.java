// Stand-in for the QuickBlox SDK's QBUsers (the real SDK was a jar inside the app): sign-up,
// sign-in and look-up against the in-process user registry. Passwords are not checked; an
// unknown login is an error, and so is signing up a login that is taken.
package com.quickblox.users;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.StandIn;
import com.quickblox.users.model.QBUser;

public class QBUsers {

	public static void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
		int id = StandIn.addUser(user.getLogin());
		if (id == 0) {
			StandIn.error(callback, "login has already been taken");
		} else {
			StandIn.success(callback, found(user.getLogin(), id));
		}
	}

	public static void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
		Integer id = StandIn.userId(user.getLogin());
		if (id == null) {
			StandIn.error(callback, "Unauthorized");
		} else {
			StandIn.success(callback, found(user.getLogin(), id));
		}
	}

	public static void getUserByLogin(String login, QBEntityCallback<QBUser> callback) {
		Integer id = StandIn.userId(login);
		if (id == null) {
			StandIn.error(callback, "Entity you are looking for was not found");
		} else {
			StandIn.success(callback, found(login, id));
		}
	}

	private static QBUser found(String login, int id) {
		QBUser user = new QBUser();
		user.setLogin(login);
		user.setId(id);
		return user;
	}
}
