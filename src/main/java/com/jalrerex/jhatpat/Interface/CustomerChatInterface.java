package com.jalrerex.jhatpat.Interface;

import android.os.Bundle;

/**
 * Callback to refresh the customer chat with data passed in a Bundle.
 */
public interface CustomerChatInterface {
    void onRefreshCustomerChat(Bundle bundle);
}
