package com.jalrerex.jhatpat.Interface;

/**
 * Shopkeeper home callbacks: a general refresh and a separate shopping-time refresh.
 */
public interface ShopkeeperHomeInterface {
    void onrefreshHome();
    void onrefreshShoppingTime();

}
