/*
 * Mutable holder for one city with a plain setter and getter per field and no checks; city_id is 0
 * until set.
 */
package com.jalrerex.jhatpat.Bean;

/**
 * One city: the server's cit_id and cit_name.
 */
public class CityBean {
    int city_id;
    String city_name;

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_name() {
        return city_name;
    }
}
