/*
 * Collects the backend endpoint URLs, the JSON keys read from responses and the request parameter
 * names as constants shared by the networking code. Every endpoint is MAIN_URL plus a relative
 * path, so the base must end with a slash, whether it comes from the system property or the
 * default. All these URL fields are computed once, when the interface is first initialized, so
 * changing the property afterwards has no effect on them.
 */
package com.selvato.customer.http;

public interface IHttp {

	// The backend stand-in sets selvato.backend.url to point the app at this machine.
	public static final String MAIN_URL = System.getProperty("selvato.backend.url", "https://rideservice.example/");
	// Base of the geocoding, directions and place web services; the maps stand-in sets selvato.maps.url.
	public static final String MAPS_URL = System.getProperty("selvato.maps.url", "https://maps.googleapis.com/");

	// ---- BOOKING CAB
	public static final String MAIN_URL_BOOKING = MAIN_URL
			+ "api/book/bookcab";
	/**
	 * Ends with token/, so the token is appended directly as the last path segment.
	 */
	public static final String MAIN_URL_LIST_BOOKING = MAIN_URL
			+ "api/book/listByCustomer/token/";
	public static final String MAIN_URL_CANCEL_TRIP = MAIN_URL
			+ "api/customer/CancelReservation";
	public static final String MAIN_URL_REPLY_WAIT_TIME = MAIN_URL
			+ "api/customer/respondWaitTime";
	// ---- DRIVER
	public static final String MAIN_URL_DRIVER_CLOSE = MAIN_URL
			+ "api/customer/listdriver";
	public static final String MAIN_URL_LAST_DRIVER_LOCATION = MAIN_URL
			+ "api/location/getlastlocation";
	public static final String MAIN_URL_DRIVER_RATING = MAIN_URL
			+ "api/customer/RateTheDriver";
	/**
	 * Carries a %s placeholder, so it must go through String.format with the token before use;
	 * used raw, the literal %s is sent.
	 */
	public static final String MAIN_URL_DRIVER_INFO = MAIN_URL
			+ "api/driver/getInfo?token=%s";
	/**
	 * Has no trailing slash; getUrlDriverPhoto in ParseHttp adds the slash and the photo name.
	 */
	public static final String MAIN_URL_DRIVER_PHOTO = MAIN_URL
			+ "api/images/driver";
	// ---- MESSAGE
	public static final String MAIN_URL_MSG_TO_DISPATCHER = MAIN_URL
			+ "api/message/customerToDispatcher";
	/**
	 * The path segment customertodriver is lower case, while the dispatcher endpoint above uses
	 * camel case; server paths may be case-sensitive, so keep each spelling as it is.
	 */
	public static final String MAIN_URL_MSG_TO_DRIVER = MAIN_URL
			+ "api/message/customertodriver";
	// --- LOGIN INFO
	public static final String MAIN_URL_LOGIN = MAIN_URL
			+ "api/customer/login";
	public static final String MAIN_URL_LOG_OUT = MAIN_URL
			+ "api/token/logout";
	public static final String MAIN_URL_REGISTER = MAIN_URL
			+ "api/customer/register";
	public static final String MAIN_URL_VERIFY_CODE = MAIN_URL
			+ "api/customer/verify";
	public static final String MAIN_URL_CHECK_TOKEN = MAIN_URL
			+ "api/token/checktoken";
	public static final String MAIN_URL_EDIT_PROFILE = MAIN_URL
			+ "api/customer/editProfile";
	public static final String MAIN_URL_CHANGE_PASS = MAIN_URL
			+ "api/customer/ChangePassword";
	public static final String MAIN_URL_CREDIT_CARD = MAIN_URL
			+ "api/customer/CreditCardInfo";

	/**
	 * Holds the keys looked up in JSON replies; a class nested in an interface is implicitly
	 * public and static, so these are reached as IHttp.RESPONSE.ERROR and so on.
	 */
	public class RESPONSE {
		public static final String ERROR = "error";
		public static final String TOKEN = "token";
		public static final String DATA = "data";
		public static final String MESSAGE = "message";
		public static final String ERRORS = "errors";
		public static final String STATUS = "status";
	}

	// ---- VARIABLE REQUEST LOGIN INFO
	public static final String PARAM_USER = "username";
	/**
	 * The PARAM_ names are the wire keys of request fields, and each must match the server's
	 * spelling exactly; some share a string with a RESPONSE key, such as token, message and
	 * status.
	 */
	public static final String PARAM_PASS = "password";
	public static final String PARAM_ID = "id";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_VER = "version";
	public static final String PARAM_OS = "os";
	public static final String PARAM_NUMBER = "number";
	public static final String PARAM_DEVICE_TYPE = "device_type";
	public static final String PARAM_DEVICE_TOKEN = "device_token";
	public static final String PARAM_FNAME = "first_name";
	public static final String PARAM_LNAME = "last_name";
	public static final String PARAM_EMAIL = "email";
	public static final String PARAM_PHONE = "phone_number";
	public static final String PARAM_SHOW_FNAME = "show_first";
	public static final String PARAM_SHOW_LNAME = "show_last";
	public static final String PARAM_PICKUP_PLACE = "pickup_address";
	public static final String PARAM_PICKUP_LAT = "pickup_lat";
	public static final String PARAM_PICKUP_LNG = "pickup_lng";
	public static final String PARAM_DEST_PLACE = "destination_address";
	public static final String PARAM_DEST_LAT = "destination_lat";
	public static final String PARAM_DEST_LNG = "destination_lng";
	public static final String PARAM_VEH_TYPE = "vehicle_type_id";
	public static final String PARAM_FLEET_TAXI = "fleet_taxi";
	public static final String PARAM_BOOK_ID = "book_id";
	public static final String PARAM_REPLY = "reply";

	public static final String PARAM_DRIVER_ID = "driver_id";
	public static final String PARAM_LAT = "lat";
	public static final String PARAM_LNG = "lng";
	public static final String PARAM_MESSAGE = "message";
	public static final String PARAM_DISPATCHER_ID = "dispatcher_id";
	public static final String PARAM_DRIVER_RATING = "driver_rating";
	public static final String PARAM_DRIVER_RATING_NOTE = "note";

	public static final String PARAM_PICKUP_TIME = "pickup_time";
	public static final String PARAM_PAYMENT = "payment";
	public static final String PARAM_REASON = "reason";
	public static final String PARAM_STATUS = "status";

	public static final String PARAM_DRIVER_STATUS = "driver_status";
	/**
	 * The card type field is sent under the bare key type, not under a prefixed name.
	 */
	public static final String PARAM_CARD_TYPE = "type";
	public static final String PARAM_EXPIRE_MONTH = "expire_month";
	public static final String PARAM_EXPIRE_YEAR = "expire_year";
	public static final String PARAM_CVV = "cvv";

	// DRIVER CLOSE
	public static final String PARAM_DRIVER_CLOSE_ID = "DriverID";
	/**
	 * These keys use capitalized names, unlike the snake_case keys above, and matching against
	 * them is case-sensitive, so keep this casing.
	 */
	public static final String PARAM_DRIVER_CLOSE_NAME = "DriverName";
	public static final String PARAM_DRIVER_CLOSE_AVATAR = "DriverAvatar";
	public static final String PARAM_DRIVER_CLOSE_TELL = "DriverTell";
	public static final String PARAM_DRIVER_CLOSE_LAT = "Lat";
	public static final String PARAM_DRIVER_CLOSE_LNG = "Lng";
	public static final String PARAM_DRIVER_CLOSE_DISTANCE = "Distance";
	public static final String PARAM_DRIVER_CLOSE_STATUS = "DriverStatus";
	public static final String PARAM_DRIVER_CLOSE_ACC_STATUS = "AccountStatus";

	// ---- CONSTANT VARIABLE VALUE
	public static final String DEVICE_TYPE = "Android";
}
