package com.jalrerex.jhatpat.Bean;

/**
 * The signed-in user as kept by SessionManager. id 0 means nobody is signed in; usertype 1 is a
 * customer, any other value a shopkeeper.
 */
public class SignInBean {
    int id;
    String name;
    String email;
    int usertype;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getUsertype() {
        return usertype;
    }
}
