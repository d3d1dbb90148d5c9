package com.jalrerex.jhatpat.Interface;

/**
 * Callback to refresh a shopkeeper's chat for one order and customer.
 */
public interface ShopkeeperChatInterface {
    void onRefreshShopkeeperChat(String order_id, String customer_id, String customer_name);
}
