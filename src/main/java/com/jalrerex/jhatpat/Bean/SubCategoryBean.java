/*
 * Holds one subcategory: its id, name, owning category id and an int check status. SubAsyTask
 * fills the category id from the task's id and parses sub_cat_id from the reply.
 */
package com.jalrerex.jhatpat.Bean;

public class SubCategoryBean {
    int category_id;
    int sub_cat_id;
    String sub_cat_name;
    /**
     * Starts at 0 and is changed only through setCheckStatus.
     */
    int checkStatus;
    public void setCheckStatus(int checkStatus){
        this.checkStatus=checkStatus;
    }
    public int getCheckStatus(){
        return checkStatus;
    }
    public void setCategory_id(int category_id){
        this.category_id=category_id;
    }
    public int getCategory_id(){
        return category_id;
    }
    public void setSub_cat_id(int sub_cat_id){
        this.sub_cat_id=sub_cat_id;
    }
    public int getSub_cat_id(){
        return sub_cat_id;
    }
    public void setSub_cat_name(String sub_cat_name){
        this.sub_cat_name=sub_cat_name;
    }
    public String getSub_cat_name(){
        return sub_cat_name;
    }
}
