/*
 * Describes one advertisement: its attachment and file type, message text, message id, and the
 * posting shopkeeper's id, name and shop image. All values are strings, held without checks.
 */
package com.jalrerex.jhatpat.Bean;

public class GetAdvertisementBean {
    String attachment;

    public String getAttachment(){
        return attachment;
    }
    public void setAttachment(String attachment){
        this.attachment=attachment;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getShop_ad_msgid() {
        return shop_ad_msgid;
    }

    public void setShop_ad_msgid(String shop_ad_msgid) {
        this.shop_ad_msgid = shop_ad_msgid;
    }

    /**
     * These fields are declared after the accessors that use them, which Java permits, so their
     * position does not affect behaviour.
     */
    String message;
    String shop_ad_msgid;

    String sh_id;
    String shopkeeper_name;

    public void setSh_id(String sh_id){
        this.sh_id=sh_id;
    }
        public String getSh_id(){
        return sh_id;
    }

    public void setShopkeeper_name(String shopkeeper_name){
        this.shopkeeper_name=shopkeeper_name;
    }
    public String getShopkeeper_name(){
        return shopkeeper_name;
    }
    public void setShop_image(String shop_image){
        this.shop_image=shop_image;
    }
    public String getShop_image(){
        return shop_image;
    }


    /**
     * Stays null until setShop_image is called, like every field in this class.
     */
    String shop_image;
    String file_type;
    public String getFile_type(){
        return file_type;
    }
    public void setFile_type(String file_type){
        this.file_type=file_type;
    }

}
