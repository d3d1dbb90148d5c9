package com.jalrerex.jhatpat.Interface;

/**
 * Callback asking the customer home screen to refresh its content.
 */
public interface CustomerHomeInterface {
    void refreshCustomerHome();
}
