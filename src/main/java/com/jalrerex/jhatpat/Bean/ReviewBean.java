/*
 * Holds one review of a shopkeeper by a customer: ids, rating, text, date, customer name and
 * profile image. Accessors store and return values unchanged.
 */
package com.jalrerex.jhatpat.Bean;

public class ReviewBean {

    String sh_id;
    String customer_id;
    /**
     * A boxed Float, so it is null until setRating is called. Unboxing getRating() into a float
     * before then throws NullPointerException.
     */
    Float rating;
    String review;
    String date;
    String sh_r_id;
    /**
     * The field is capitalised, but the accessors use the lower-case customer_name form.
     */
    String Customer_name;

    String profile_image;

    public void setSh_id(String sh_id){
        this.sh_id=sh_id;
    }
    public String getSh_id(){
        return sh_id;
    }

    public void setCustomer_id(String customer_id){
        this.customer_id=customer_id;
    }
    public String getCustomer_id(){
        return customer_id;

    }
    public void setRating(Float rating){
        this.rating=rating;
    }
    public Float getRating() {
        return rating;
    }
    public void setReview(String review){
        this.review=review;
    }
    public String getReview(){

        return review;
    }
    public void setDate(String date){
        this.date=date;
    }
    public String getDate() {
        return date;
    }

    public void setSh_r_id(String sh_r_id){
        this.sh_r_id=sh_r_id;
    }
    public String getSh_r_id(){
        return sh_r_id;
    }
    public void setCustomer_name(String customer_name){
        this.Customer_name=customer_name;
    }
    public String getCustomer_name(){
        return Customer_name;
    }

    public void setProfile_image(String profile_image){
        this.profile_image=profile_image;
    }
    public String getProfile_image(){
        return profile_image;
    }



}
