/*
 * Holds a shopkeeper's balance and expiry date as plain strings, with no parsing or checks.
 * Callers must convert them to numbers or dates themselves.
 */
package com.jalrerex.jhatpat.Bean;

public class AddBlanceBean {
    String shopkeeper_balance;
    String shopkeeper_expiary_date;

    public void setShopkeeper_balance(String shopkeeper_balance) {
        this.shopkeeper_balance = shopkeeper_balance;
    }

    public String getShopkeeper_balance() {
        return shopkeeper_balance;
    }

    public void setShopkeeper_expiary_date(String shopkeeper_expiary_date) {
        this.shopkeeper_expiary_date = shopkeeper_expiary_date;
    }

    public String getShopkeeper_expiary_date() {

        return shopkeeper_expiary_date;
    }
}
