package com.jalrerex.jhatpat.Activity;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class providing methods and constants common to other classes in the app.
 */
public final class CommonUtilities {

    /**
     * Tag used on log messages.
     */
    static final String TAG = "Jhatpat";

    /**
     * Intent action used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.jalrerex.jhatpat.Activity.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Base URL of the server.
     */
    static final String SERVER_URL ="";

    /**
     * Google API project id registered to use GCM.
     */
    static final  String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for DISPLAY_MESSAGE_ACTION gets the text under EXTRA_MESSAGE.
        // sendBroadcast does not wait for receivers, so this returns before the message is shown.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}
