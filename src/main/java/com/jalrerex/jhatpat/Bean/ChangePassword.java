package com.jalrerex.jhatpat.Bean;

/**
 * A password change request: the user's login, the old password and the new one.
 */
public class ChangePassword {
    String userId;
    String oldPassword;
    String newPassword;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
