package com.jalrerex.jhatpat.Bean;

/**
 * One advertisement category. id is the local row id; category_id is the server's id, kept as a
 * string.
 */
public class AdvBean {
    int id;
    String category_id;
    String category_name;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_name() {
        return category_name;
    }
}
