/*
 * Holds the app's shared constants: date patterns, activity request and result codes, storage
 * names and property keys, trip and account status values, keys for bundles and push payloads,
 * JSON field names, and regex patterns for card number and expiry input. Nested classes group
 * related keys. Although they are inner classes, their fields are compile-time constants, so code
 * reads them as Common.STATUS.END without any instance. Because javac inlines such constants into
 * the classes that use them, changing a value only takes effect in callers that are recompiled.
 * Nothing here holds state, so no call order matters.
 */
package com.selvato.customer.utility;

public class Common {
	
	public static final String VEHICLE_DEFAULT = "sedan";
	/**
	 * In SimpleDateFormat letters, hh is the 12-hour clock and a is the AM/PM marker, so this
	 * pattern is for display, while FORMAT_DATE_VALUE uses HH, the 24-hour clock, with seconds.
	 */
	public static final String FORMAT_DATE_UI = "MM/dd/yyyy hh:mm a";
	public static final String FORMAT_DATE_VALUE = "yyyy-MM-dd HH:mm:ss";
	public static final int TIMER_COUNTER_LOCATION_DRIVER = 60;
	public static final int LEVEL_ZOOM = 15;
	
	public static final String AS_DIRECTION = "AS DIRECTION";
	/**
	 * Item ids run from 100 to 107 with no gaps or repeats, so a switch on the id can tell every
	 * item apart; a new item needs a value not already used here.
	 */
	public class MENU_LEFT{
		public static final  int HOME 	= 100;
		public static final  int TRACKING 	= 101;
		public static final  int MSG_DISPATCH 	= 102;
		public static final  int MSG_HISTORY 	= 103;
		public static final  int TRIP_HISTORY 	= 104;
		public static final  int PROFILE 	= 105;
		public static final  int CREDIT_CARD 	= 106;
				
		public static final  int SING_OUT 	= 107;
	}
	
	/**
	 * Each request code has the same number as its result code (117, 118, 119), so the two sets
	 * cannot be told apart by value alone.
	 */
	public static final int REQUEST_CODE_PICKUP = 117;
	public static final int REQUEST_CODE_DESTINATION = 118;
	public static final int REQUEST_CODE_RATING = 119;
	public static final int RESULT_CODE_PICKUP = 117;
	public static final int RESULT_CODE_DESTINATION = 118;
	public static final int RESULT_CODE_RATING = 119;
	/**
	 * Each NAME_STORE_* is a storage name and the PROPERTY_* constants below it are keys inside
	 * that store; PROPERTY_HWID is listed without a store of its own.
	 */
	public class STORE{
		public static final  String NAME_STORE_CUSTOMER = "taxilimousine.customer";
		public static final  String PROPERTY_CUSTOMER = "json.customer";

		public static final  String NAME_STORE_TRIP = "taxilimousine.trip";
		public static final  String PROPERTY_TRIP = "json.trip";

		public static final  String NAME_STORE_GCM = "taxilimousine.gcm";
		public static final  String PROPERTY_REGCM_ID = "gcm_id";
		public static final  String PROPERTY_APP_VERSION = "app_ver";
		public static final  String NAME_STORE_PROFILE = "taxilimousine.profile";
		public static final  String PROPERTY_PROFILE = "json.profile";

		public static final  String NAME_STORE_SUPPORT = "taxilimousine.support";
		public static final  String PROPERTY_SUPPORT = "json.support";

		public static final  String PROPERTY_HWID = "hw_id";
	}
	/**
	 * Trip status codes are the eight distinct integers 0 through 7, and each code is used once.
	 */
	public class STATUS{
		public static final  int  STANDBY = 0;
		public static final  int  ASSIGNED = 1;
		public static final  int  DISPATCHED = 2;
		public static final  int  START = 3;
		public static final  int  END = 4;
		public static final  int  ON_THE_WAY = 5;
		public static final  int  ON_LOCATION = 6; 
		public static final  int  CANCELLED = 7;
	}
	/**
	 * KEYS and BUNDLE_REF have the same strings as the matching fields in BUNDLE_TRIP, so a bundle
	 * read through either class finds the same entries.
	 */
	public class BUNDLE_HOME{
		public static final String KEYS = "keys";
		public static final String BUNDLE_KEY_UPDATE_NEW_BOOK = "home.new.book";
		public static final String BUNDLE_KEY_UPDATE_TRIP_COMPLETE = "home.trip.complete";
		public static final String BUNDLE_KEY_SUSPEND = "home.suspend";
		
		public static final String BUNDLE_KEY_NEW_ASSIGN = "home.new.assign";
		
		public static final String BUNDLE_KEY_NEW_MSG_LOG = "home.new.msglog";
		
		public static final String BUNDLE_KEY_UPDATE_DRIVER_LOCATION = "home.driver.location";
		public static final String  BUNDLE_REF = "ref";
		public static final String BUNDLE_DRIVER_LOCATION = "driver_location";
	}
	
	public class BUNDLE_TRIP{
		public static final String KEYS = "keys";
		public static final String BUNDLE_KEY_NEW_ASSIGN = "trip.new.assign";
		public static final String BUNDLE_KEY_UPDATE_TRIP_STATUS = "trip.update.status";
		public static final String BUNDLE_KEY_UPDATE_TRIP_LOCATION = "trip.update.location";
		public static final String  BUNDLE_REF = "ref";
		public static final String  BUNDLE_STATUS = "status";
		public static final String BUNDLE_LAT = "lat";
		public static final String BUNDLE_LNG = "lng";
	}
	/**
	 * Several keys here share strings: BUNDLE_DRIVER_LOC_ID, BUNDLE_DRIVER_MSG_ID and
	 * BUNDLE_DISPATCHER_MSG_ID are all "did", and the two *_MSG_NAME keys are both "name". Keys
	 * are case-sensitive, so BUNDLE_STATUS ("Status") and BUNDLE_DRIVER_LOC_STATUS ("status") name
	 * different entries.
	 */
	public class BUNDLE_PUSH{
		public static final  String DRIVER_LOCATION				    = "DRIVER_LOCATION";
		public static final  String CUSTOMER_DRIVER_LOCATION		= "CUSTOMER_DRIVER_LOCATION";
		public static final  String CUSTOMER_DRIVER_MESSAGE 		= "CUSTOMER_DRIVER_MESSAGE";
		public static final  String CUSTOMER_DISPATCH				= "CUSTOMER_DISPATCH";
		public static final  String CUSTOMER_DISPATCHER_MESSAGE 	= "CUSTOMER_DISPATCHER_MESSAGE";
		public static final  String CUSTOMER_WAIT_TIME 				= "CUSTOMER_WAIT_TIME";
		public static final  String CUSTOMER_INFO_MESSAGE 			= "CUSTOMER_INFO_MESSAGE";	
		public static final  String CUSTOMER_UPDATE_STATUS			= "CUSTOMER_UPDATE_STATUS";
		public static final  String CUSTOMER_SUSPEND			= "CUSTOMER_SUSPEND";
		public static final  String BUNDLE_ALERT			= "alert";
		public static final  String BUNDLE_COLLAPSE_KEY		= "collapse_key";
		/**
		 * These one- or two-letter keys are compared exactly, so "ID" here and "did" above are
		 * separate fields.
		 */
		public static final  String BUNDLE_LOCATION		= "L";
		public static final  String BUNDLE_REF			= "Ref";
		public static final  String BUNDLE_STATUS		= "Status";
		public static final  String BUNDLE_DRIVER_LOC_ID	= "did";
		public static final  String BUNDLE_DRIVER_LOC_STATUS	= "status";	
		public static final  String BUNDLE_DRIVER_LAT	= "lat";
		public static final  String BUNDLE_DRIVER_LNG	= "lng";
		public static final  String BUNDLE_DRIVER_ID	= "ID";
		public static final  String BUNDLE_DRIVER_NAME	= "N";
		public static final  String BUNDLE_DRIVER_TELL	= "T";
		public static final  String BUNDLE_DRIVER_AVATAR	= "A";
		public static final  String BUNDLE_VEH_PLATE	= "P";
		public static final  String BUNDLE_VEH_COLOR	= "C";
		public static final  String BUNDLE_VEH_MODEL	= "M";
		public static final  String BUNDLE_DRIVER_MSG_ID	= "did";
		public static final  String BUNDLE_DRIVER_MSG_NAME	= "name";
		public static final  String BUNDLE_DISPATCHER_MSG_ID	= "did";
		public static final  String BUNDLE_DISPATCHER_MSG_NAME	= "name";
		
		public static final  String BUNDLE_SUSPEND	= "suspend";
	}
	public class BUNDLE_SCANNER{
		public static final  String BUNDLE_KEY	= "key";
	}
	/**
	 * Unlike the pickup, destination and rating pairs, the scanner's request and result codes
	 * differ (200 and 201).
	 */
	public static final int REQUEST_CODE_SCANNER = 200;
	public static final int RESULT_CODE_SCANNER  = 201;
	public class JSON_CARD_TYPES{
		public static final  String TAG = "card_type";
		public static final  String CardID	= "id";
		public static final  String CardType	= "type";
	}
	public class DRIVER_STATUS{
		public static final int OFF_DUTY = 0;
		public static final int ON_DUTY = 1;
	}
	public class JSON_VEHS{
		public static final  String TAG = "vehicle";
		public static final  String VehID	= "veh_id";
		public static final  String VehType	= "veh_type";
	}
	public class DRIVER_ACCOUNT_STATUS{
		public static final int NOT_VERIFIED = 0;
		public static final int NORMAL = 1;
		public static final int SUSPEND = 2;
	}
	/**
	 * The field names Driver_Loc_Time and Cancel_Time reappear as the string values of
	 * JSON_PROFILE.DRIVER_LOC_TIME and CANCEL_TIME, while their own values are the snake_case
	 * settings keys.
	 */
	public class JSON_SETTINGS{
		public static final  String TAG = "settings";
		public static final  String Driver_Loc_Time	= "driver_request_time";
		public static final  String Cancel_Time	= "reservation_cancel_time";
	}
	public class JSON_TRIP{
		public static final  String REF_NUM					= "refNo";
		public static final  String PICKUP_LAT				= "pickup_lat";
		public static final  String PICKUP_LNG				= "pickup_lng";
		public static final  String PICKUP_TIME				= "pickup_time";
		public static final  String PICKUP_PLACE			= "pickup_address";
		public static final  String DEST_LAT				= "destination_lat";
		public static final  String DEST_LNG				= "destination_lng";
		public static final  String DEST_PLACE				= "destination_address";
		public static final  String DRIVER_ID				= "driver_id";
		public static final  String DRIVER_AVATAR			= "driver_avatar";
		public static final  String DRIVER_NAME				= "driver_name";
		public static final  String DRIVER_TELL				= "driver_tell";
		public static final  String DRIVER_STATUS			= "driver_status";
		public static final  String DRIVER_LAT				= "driver_lat";
		public static final  String DRIVER_LNG				= "driver_lng";
		public static final  String STATUS					= "status";
		public static final  String RATING					= "rating";
		public static final  String PAYMENT					= "payment";
		public static final  String VEH_PLATE				= "veh_plate";
		public static final  String VEH_COLOR				= "veh_color";
		public static final  String VEH_MODEL				= "veh_model";
		public static final  String FLEET_TAXI				= "fleet_taxi";
		public static final  String CLIENT_TIME				= "client_time";
	}
	
	public class JSON_SUPPORT{
		public static final  String Support	= "Support";
		public static final  String Country	= "Country";
		public static final  String CountryISO	= "CountryISO";
		public static final  String City	= "City";
	}
	public class JSON_PROFILE{
		public static final  String  LOGGED		= "Logged";
		public static final  String  USER		= "User";
		public static final  String  EMAIL	= "Email";
		public static final  String  PASS		= "Pass";
		public static final  String  PHONE		= "Phone";
		public static final  String  TOKEN	= "Token";
		public static final  String  PRIVACY	= "Privacy";
		public static final  String  FNAME	= "FName";
		public static final  String  LNAME	= "LName";
		public static final  String  DRIVER_LOC_TIME	= "Driver_Loc_Time";
		public static final  String  CANCEL_TIME	= "Cancel_Time";
	}
	
	public class MSG{
		public static final String ACCOUNT_INACTIVE = "Account inactive";
	}
	
	// Constants
	public static final int MY_SOCKET_TIMEOUT_MS = 30000;  /* 30 seconds */
	/**
	 * The four privacy choices take the values 1 to 4: first name only, last name only, both, or
	 * neither.
	 */
	public class PROFILE_PRIVACY{
		public static final int ONLY_FNAME 	= 1;
		public static final int ONLY_LNAME 	= 2;
		public static final int FNAME_LNAME = 3;
		public static final int NO_FNAME_LNAME = 4;
	}
	/**
	 * As a whole-string match, as with String.matches, the three alternatives accept up to four
	 * digits ("123"), groups of four digits each followed by whitespace ("1234 "), or such groups
	 * ending in up to four more digits ("1234 5678 9"). A string such as "12345" fails because a
	 * fifth digit needs a space before it.
	 */
	public static final String CARD_MATCH_NUMBER = "([0-9]{0,4})|([0-9]{4}(\\s))+|([0-9]{4}(\\s)[0-9]{0,4})+";
	/**
	 * A single space, which is one of the characters that \s in CARD_MATCH_NUMBER accepts between
	 * groups.
	 */
	public static final String CARD_SYMBOL_NUMBER = " ";
	/**
	 * Works the same way with two-digit groups and a slash: "1", "12/" and "12/3" all match, while
	 * "123" does not.
	 */
	public static final String CARD_MATCH_DATE = "([0-9]{0,2})|([0-9]{2}(/))+|([0-9]{2}(/)[0-9]{0,2})+";
	public static final String CARD_SYMBOL_DATE = "/";
}
