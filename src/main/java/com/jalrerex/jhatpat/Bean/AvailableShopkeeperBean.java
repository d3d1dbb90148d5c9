/*
 * Carries one shopkeeper's name, contact email, id and city id as strings, through plain accessors
 * that do no checking.
 */
package com.jalrerex.jhatpat.Bean;

public class AvailableShopkeeperBean {
    String Shopkeeper_name;
    String contact_email;
    String shopkeeper_id;
    String city_id;
    public void setCity_id(String city_id){
        this.city_id=city_id;
    }
    public String getCity_id(){
        return city_id;
    }
    public void setContact_email(String contact_email){
        this.contact_email=contact_email;
    }
    public String getContact_email(){
        return contact_email;
    }
    public void setShopkeeper_id(String shopkeeper_id){
        this.shopkeeper_id=shopkeeper_id;
    }
    public String getShopkeeper_id(){
        return  shopkeeper_id;
    }
    /**
     * Writes the capitalised Shopkeeper_name field, which getShopkeeper_name reads back unchanged.
     */
    public void setShopkeeper_name(String shopkeeper_name){
        this.Shopkeeper_name=shopkeeper_name;
    }
    public String getShopkeeper_name(){
        return Shopkeeper_name;
    }
}
