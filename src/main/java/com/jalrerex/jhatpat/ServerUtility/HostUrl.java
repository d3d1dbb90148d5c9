/*
 * Holds the server endpoint addresses as static strings, each built by appending a script name to
 * a base address read from the system property jhatpat.host, or a built-in default when the
 * property is unset. Static fields initialise in declaration order when the class loads, so every
 * endpoint string is fixed at that moment.
 */
package com.jalrerex.jhatpat.ServerUtility;

public class HostUrl {

	public static String HostingUrl = "";
	public static boolean checkNull = false;

    /**
     * Read once, at class load, so the property must be set before anything touches this class;
     * assigning HostName later leaves every endpoint below unchanged, because those strings are
     * already concatenated.
     */
    public static String HostName = System.getProperty("jhatpat.host", "https://api.backend.example/webservice/");

	/**
	 * Script names are appended with no separator, so the base must end in a slash; the default
	 * does, while a property value without one would run the base and the script name together.
	 */
	public static String get_states = HostName + "get_states.php";
	public static String user_registration = HostName + "user_registration.php";
	public static String user_login = HostName + "user_login.php";
	public static String get_category = HostName + "get_category.php";
	public static String get_city = HostName + "get_city.php";
	public static String get_sub_category = HostName + "get_sub_category.php";
	/**
	 * Here, and in get_ad_msg and the two customer profile entries, the field name differs from
	 * the script it points to, so match the string, not the field name, when tracing a server
	 * call.
	 */
	public static String add_shop_request = HostName + "addshoprequestnew.php";
	public static String get_message_shopkeeper = HostName + "get_message_shopkeeper.php";
	public static String getmessage_shopkeeper = HostName + "getmessage_shopkeeper.php";
	public static String send_message_to_customer = HostName + "send_message_to_customer.php";
	public static String get_latest_msg = HostName + "get_latest_msg.php";
	public static String get_msg_tap = HostName + "get_msg_tap.php";
	public static String get_latest_msg_customer = HostName + "get_latest_msg_customer.php";
	public static String send_msg_to_shopkeeper = HostName + "send_msg_to_shopkeeper.php";
	public static String update_password = HostName + "update_password.php";
	public static String reset_password = HostName + "reset_password.php";
	public static String get_balance = HostName + "get_balance.php";
	public static String chat_done = HostName + "chat_done.php";
	/**
	 * Only this entry ends in '?', so a caller can append a query string such as "a=1" to it
	 * directly.
	 */
	public static String get_msg_update = HostName + "get_msg_update.php?";
	public static String get_msg_20 = HostName + "get_msg_20.php";
	public static String deal_done = HostName + "deal_done.php";
	public static String get_history = HostName + "get_history.php";

	public static String get_customer_profile = HostName + "customer_details.php";
	public static String update_customer_profile = HostName + "customer_update.php";

	public static String help_email = HostName + "help_email.php";
	public static String delivery_address = HostName + "delivery_address.php";
	public static String ad_category = HostName + "ad_category.php";
	public static String ad_package = HostName + "ad_package.php";
	public static String check_ad = HostName + "check_ad.php";
	public static String send_ad_msg = HostName + "send_ad_msg.php";
	public static String get_ad_msg = HostName + "get_msg_ad.php";
	public static String to_request = HostName + "to_request.php";
	public static String delivery_request = HostName + "delivery_request.php";
	public static String user_rating = HostName + "user_rating.php";
	public static String redeem = HostName + "redeem.php";
	public static String available_city = HostName + "available_city.php";
	public static String shop_recharge_request = HostName + "shop_recharge_request.php";
	public static String all_msg = HostName + "all_msg.php";
	public static String find_city = HostName + "find_city.php";
	public static String get_history_sh = HostName + "get_history_sh.php";
	public static String ad_history = HostName + "ad_history.php";
	public static String msg_unread = HostName + "msg_unread.php";
	public static String get_review = HostName + "get_review.php";
	public static String msg_unread_new = HostName + "msg_unread_new.php";
	public static String send_ad_msg_new = HostName + "send_ad_msg_new.php";

}
