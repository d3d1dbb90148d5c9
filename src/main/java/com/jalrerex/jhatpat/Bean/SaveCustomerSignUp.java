package com.jalrerex.jhatpat.Bean;

/**
 * The remembered login (email and password) used to prefill the sign-in form.
 */
public class SaveCustomerSignUp {
    String email;
    String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
