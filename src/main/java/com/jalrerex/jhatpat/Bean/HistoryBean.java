/*
 * Holds one history entry for a customer–shopkeeper request or deal: ids, request and deal dates,
 * message, names, mobiles, emails, images, status, address and several amounts. Apart from sNo,
 * every field is a String. This includes the balance and each deduction or delivery amount, so any
 * arithmetic or comparison needs parsing first. Accessors store and return values unchanged, and
 * fields that are never set stay null.
 */
package com.jalrerex.jhatpat.Bean;

public class HistoryBean {
    String customer_id;
    String sh_id;
    String sh_r_id;
    String message;
    String request_date;
    String deal_date;
    String customer_name;
    String shopkeeper_name;
    String customer_mobile;
    String shopkeeper_mobile;
    String shop_email;
    String customer_email;
  /**
   * Money values such as this one, sh_balance, chat_amount_deduct, amount_deduct and
   * delivery_amount are text. For example, "10" and "10.00" are different strings even though they
   * are the same number.
   */
  String deal_amount_deduct;
    String sh_balance;
    String customer_image;
    String shopkeeper_image;
     String chat_amount_deduct;
    /**
     * The only primitive field, so getsNo returns 0 when no serial number was set.
     */
    int sNo;
    /**
     * Kept as raw text; this class does not check it against any fixed set of statuses.
     */
    String request_status;
    String amount_deduct;
    String delivery_amount;
    String customer_address;

    public void setCustomer_address(String customer_address){
        this.customer_address=customer_address;
    }
    public String getCustomer_address(){
        return customer_address;
    }
    public void setDelivery_amount(String delivery_amount){
        this.delivery_amount=delivery_amount;

    }
    public String getDelivery_amount(){
        return delivery_amount;
    }
    public void setAmount_deduct(String amount_deduct){
        this.amount_deduct=amount_deduct;

    }
    public String getAmount_deduct(){
        return amount_deduct;
    }

    public void setRequest_status(String request_status){
        this.request_status=request_status;
    }
    public String getRequest_status(){
        return request_status;
    }
  public void setsNo(int sNo){
      this.sNo=sNo;
  }
    public int getsNo(){
        return sNo;
    }
public void setShopkeeper_image(String shopkeeper_image){
    this.shopkeeper_image=shopkeeper_image;
}
    public String getShopkeeper_image(){
        return  shopkeeper_image;
    }

    public void setCustomer_image(String customer_image){
        this.customer_image=customer_image;
    }
    public String getCustomer_image(){
        return customer_image;
    }
    public void setSh_balance(String sh_balance){
        this.sh_balance=sh_balance;
    }
    public String getSh_balance(){
        return sh_balance;
    }


    public void setDeal_amount_deduct(String deal_amount_deduct){
        this.deal_amount_deduct=deal_amount_deduct;
    }
    public String getDeal_amount_deduct(){
        return deal_amount_deduct;
    }
    /**
     * The parameter is spelled chat_ammount_deduct, but it writes the chat_amount_deduct field
     * that getChat_amount_deduct returns.
     */
    public void setChat_amount_deduct(String chat_ammount_deduct){
        this.chat_amount_deduct=chat_ammount_deduct;
    }
    public String getChat_amount_deduct(){
        return  chat_amount_deduct;
    }

    public void setCustomer_id(String customer_id){
        this.customer_id=customer_id;
    }
    public String getCustomer_id(){
    return customer_id;
}
    public void setSh_r_id(String sh_r_id){
        this.sh_r_id=sh_r_id;
    }
    public String getSh_r_id(){
        return  sh_r_id;
    }
    public void setSh_id(String sh_id){
        this.sh_id=sh_id;
    }
    public String getSh_id() {
        return sh_id;
    }
    public void setMessage(String message){
        this.message=message;
    }
    public String getMessage(){
        return message;
    }
    public void setDeal_date(String deal_date){
        this.deal_date=deal_date;
    }
    public String getDeal_date(){
        return deal_date;
    }
    public void setRequest_date(String request_date){
        this.request_date=request_date;
    }
    public String getRequest_date(){
        return request_date;
    }
    public void setCustomer_name(String customer_name){
        this.customer_name=customer_name;
    }
    public String getCustomer_name(){
        return customer_name;
    }
    public void setShopkeeper_name(String shopkeeper_name){
        this.shopkeeper_name=shopkeeper_name;
    }
    public String getShopkeeper_name(){
        return shopkeeper_name;
    }
    public void setCustomer_mobile(String customer_mobile){
        this.customer_mobile=customer_mobile;
    }
    public String getCustomer_mobile(){
        return customer_mobile;
    }
    public void setShopkeeper_mobile(String shopkeeper_mobile){
        this.shopkeeper_mobile=shopkeeper_mobile;
    }
    public String getShopkeeper_mobile(){
        return shopkeeper_mobile;
    }
    public void setCustomer_email(String customer_email){
        this.customer_email=customer_email;
    }
    public String getCustomer_email(){
        return customer_email;
    }
    public void setShop_email(String shop_email){
        this.shop_email=shop_email;
    }
    public String getShop_email() {
        return shop_email;
    }
}
