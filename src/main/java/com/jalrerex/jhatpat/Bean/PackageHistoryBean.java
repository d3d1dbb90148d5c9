/*
 * Describes one purchased package: name, quantity, total amount, purchase date, shopkeeper id, a
 * serial number and advertising charges. The values are stored without conversion or checks.
 */
package com.jalrerex.jhatpat.Bean;

public class PackageHistoryBean {
    String package_name;
    String pack_quantity;
    /**
     * An int, while total_purchase_amount and pack_quantity are Strings. Combining them needs
     * parsing, for example Integer.parseInt on the quantity.
     */
    int advertising_charges;
    String total_purchase_amount;
    String purchase_date;
    /**
     * Defaults to 0 when not set.
     */
    int sno;
    String sh_id;

    public void setAdvertising_charges(int advertising_charges) {
        this.advertising_charges = advertising_charges;
    }

    public int getAdvertising_charges(){
        return advertising_charges;
    }


    public void setSno(int sno){
        this.sno=sno;
    }
    public int getSno(){
        return sno;
    }
    public void setSh_id(String sh_id){
        this.sh_id=sh_id;
    }
    public String getSh_id(){
        return sh_id;
    }

    public String getTotal_purchase_amount(){
        return total_purchase_amount;
    }
    public void setTotal_purchase_amount(String total_purchase_amount){
        this.total_purchase_amount=total_purchase_amount;
    }

    public String getPurchase_date(){

        return purchase_date;
    }
    public void setPurchase_date(String purchase_date){
        this.purchase_date=purchase_date;
    }
    public String getPack_quantity(){
        return pack_quantity;
    }
    public void setPack_quantity(String pack_quantity){
        this.pack_quantity=pack_quantity;
    }
    public String getPackage_name(){
        return package_name;
    }
    public void setPackage_name(String package_name){
        this.package_name=package_name;
    }
}
