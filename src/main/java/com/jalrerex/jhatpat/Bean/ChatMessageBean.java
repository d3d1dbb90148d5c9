/*
 * Holds one chat record: shopkeeper, customer and sh_r_id ids, subcategory and status ids, message
 * text, attachment and its file type, date, unread count, emails, customer name and average
 * rating. Every accessor stores or returns its value unchanged, with no conversion or validation.
 */
package com.jalrerex.jhatpat.Bean;

public class ChatMessageBean {
    String sub_cat_id;
    String description;
    String attachment;
    String chat_date;
    String sh_id;
    String customer_id;
    String sh_r_id;
    String shopkeeper_email;
    String customer_email;
    String file_type;
    /**
     * The unread count is a String, so callers must parse it before comparing or adding counts.
     */
    String unreadmsg;
    String customer_name;

    /**
     * A primitive float, so it reads 0.0 until setAvg_rating is called.
     */
    float avg_rating;
    public void setFile_type(String type){
        this.file_type=type;
    }
    public String getFile_type(){
        return  file_type;
    }
    public void setSh_id(String sh_id){
        this.sh_id=sh_id;
    }
    public String getSh_id(){
        return sh_id;
    }
    public void setCustomer_name(String customer_name){
        this.customer_name=customer_name;
    }
    public String getCustomer_name(){
        return customer_name;
    }
    /**
     * Fields are declared between the methods. Java allows this: the accessors above still refer
     * to them.
     */
    String status_id;

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    /**
     * The only int field, so getChat_id returns 0 when no id was ever set.
     */
    int chat_id;
    public String getSub_cat_id() {
        return sub_cat_id;
    }

    public void setSub_cat_id(String sub_cat_id) {
        this.sub_cat_id = sub_cat_id;
    }

    public String getStatus_id() {
        return status_id;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public String getSh_r_id() {
        return sh_r_id;
    }

    public void setSh_r_id(String sh_r_id) {
        this.sh_r_id = sh_r_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getChat_date() {
        return chat_date;
    }

    public void setChat_date(String chat_date) {
        this.chat_date = chat_date;
    }
    public String getUnreadmsg(){
        return unreadmsg;
    }
    public void setUnreadmsg(String unreadmsg){
        this.unreadmsg=unreadmsg;
    }
    public void setShopkeeper_email(String shopkeeper_email){
        this.shopkeeper_email=shopkeeper_email;
    }
    public String getShopkeeper_email(){
        return shopkeeper_email;
    }

    public void setCustomer_email(String customer_email){
        this.customer_email=customer_email;
    }
    public String getCustomer_email(){
        return customer_email;

    }
    public void setAvg_rating(float avg_rating){
        this.avg_rating=avg_rating;
    }
    public float getAvg_rating(){
        return avg_rating;
    }
}
