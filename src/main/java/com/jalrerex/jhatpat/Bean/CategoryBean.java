/*
 * Mutable data holder with no logic: each field has a plain setter and getter, and nothing
 * enforces the checkStatus codes.
 */
package com.jalrerex.jhatpat.Bean;

/**
 * One shopping category. id is the server's cat_id. checkStatus: 0 unchecked, 1 checked,
 * 2 picked for sub-category selection.
 */
public class CategoryBean {
    int id;
    String name;
    /**
     * Kept as a String, so callers compare text rather than a boolean.
     */
    String hasChildren;
    /**
     * An int field defaults to 0, so a new bean starts unchecked until set.
     */
    int checkStatus;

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

    public void setHasChildren(String hasChildren) {
        this.hasChildren = hasChildren;
    }

    public String getHasChildren() {
        return hasChildren;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getCheckStatus() {
        return checkStatus;
    }
}
