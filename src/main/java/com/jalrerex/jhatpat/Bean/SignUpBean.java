/*
 * Wraps a single int user id, which reads 0 until setUser_id is called.
 */
package com.jalrerex.jhatpat.Bean;

public class SignUpBean {

    int user_id;

    public void setUser_id(int user_id){
        this.user_id=user_id;
    }
    public int getUser_id(){
        return user_id;
    }
}
