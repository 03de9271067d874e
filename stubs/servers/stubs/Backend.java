// Stand-in for the ride-service backend that IHttp names: every endpoint the app calls, answered
// from in-memory state (customers, tokens, verification codes, cards, bookings, ratings,
// messages) and the seed files stubs/data/drivers.json, vehicle_types.json and card_types.json.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class Backend extends HttpStub {
	/** The text the app shows when the customer must add a card (its MSG_CARD_CREDIT_REQUIREMENTS). */
	public static final String CARD_REQUIRED = "Please add a credit card to your account.";
	public static final int END = 4, CANCELLED = 7;

	private final Map<String, JSONObject> customers = new LinkedHashMap<>();
	public final Map<String, String> tokens = new HashMap<>();
	public final Map<Integer, JSONObject> bookings = new LinkedHashMap<>();
	public final List<JSONObject> messages = new ArrayList<>();
	private final JSONArray drivers, vehicleTypes, cardTypes;
	private final Random random = new Random();
	private int nextBooking = 1001;

	public Backend() throws Exception {
		drivers = new JSONArray(seed("drivers.json"));
		vehicleTypes = new JSONArray(seed("vehicle_types.json"));
		cardTypes = new JSONArray(seed("card_types.json"));
	}

	private static JSONObject ok(String message) throws Exception {
		JSONObject jo = new JSONObject().put("status", true);
		return message == null ? jo : jo.put("message", message);
	}

	private static JSONObject fail(String key, String text) throws Exception {
		return new JSONObject().put("status", false).put(key, text);
	}

	private JSONObject driver(int id) throws Exception {
		for (int i = 0; i < drivers.length(); i++)
			if (drivers.getJSONObject(i).getInt("id") == id)
				return drivers.getJSONObject(i);
		return null;
	}

	@Override
	protected Object answer(String path, Map<String, String> f) throws Exception {
		if (path.startsWith("/api/images/driver/"))
			return photo(path.substring("/api/images/driver/".length()));
		if (path.equals("/api/customer/register"))
			return register(f);
		if (path.equals("/api/customer/verify"))
			return verify(f.getOrDefault("code", ""));
		if (path.equals("/api/customer/login"))
			return login(f);
		String token = path.startsWith("/api/book/listByCustomer/token/") ? path.substring(31) : f.getOrDefault("token", "");
		String user = tokens.get(token);
		if (path.equals("/api/token/checktoken"))
			return new JSONObject().put("status", user != null);
		if (user == null)
			return fail("error", "Invalid token");
		JSONObject customer = customers.get(user);
		switch (path) {
			case "/api/token/logout":
				tokens.remove(token);
				return ok(null);
			case "/api/customer/editProfile":
				return editProfile(customer, f);
			case "/api/customer/ChangePassword":
				if (!customer.getString("password").equals(f.getOrDefault("old_password", "")))
					return fail("errors", "The old password is not correct.");
				if (f.getOrDefault("password", "").length() < 4)
					return fail("errors", "The password must be at least 4 characters.");
				customer.put("password", f.get("password"));
				return ok("Password changed");
			case "/api/customer/CreditCardInfo":
				return card(customer, f);
			case "/api/book/bookcab":
				return book(user, f);
			default:
				if (path.startsWith("/api/book/listByCustomer/token/"))
					return list(user);
				return trips(user, path, f);
		}
	}

	private JSONObject register(Map<String, String> f) throws Exception {
		JSONObject errors = new JSONObject();
		String[][] names = {{"username", "user name"}, {"password", "password"}, {"email", "email"},
				{"first_name", "first name"}, {"last_name", "last name"}, {"phone_number", "phone number"}};
		for (String[] name : names)
			if (f.getOrDefault(name[0], "").trim().isEmpty())
				errors.put(name[0], new JSONArray().put("The " + name[1] + " field is required."));
		String email = f.getOrDefault("email", "");
		if (!errors.has("email") && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			errors.put("email", new JSONArray().put("The email must be a valid email address."));
		if (!errors.has("password") && f.get("password").length() < 4)
			errors.put("password", new JSONArray().put("The password must be at least 4 characters."));
		if (customers.containsKey(f.get("username")))
			errors.put("username", new JSONArray().put("The user name has already been taken."));
		for (JSONObject c : customers.values())
			if (c.getString("email").equalsIgnoreCase(email))
				errors.put("email", new JSONArray().put("The email has already been taken."));
		if (errors.length() > 0)
			return new JSONObject().put("status", false).put("errors", errors);
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject c = new JSONObject(f).put("active", false).put("code", code).put("show_first", 1).put("show_last", 1);
		customers.put(f.get("username"), c);
		System.out.println("[backend] verification code for " + email + ": " + code);
		return ok("Registered");
	}

	/** Adds a customer as a finished sign-up would (password "pass1234"), for the host part. */
	public synchronized void addCustomer(String user, boolean active, boolean card) throws Exception {
		JSONObject c = new JSONObject().put("username", user).put("password", "pass1234").put("email", user + "@mail.test")
				.put("first_name", "Ann").put("last_name", "Lee").put("phone_number", "0812345678")
				.put("active", active).put("code", "").put("show_first", 1).put("show_last", 1);
		customers.put(user, card ? c.put("card", new JSONObject()) : c);
	}

	/** Adds a booking of this customer in the given status, for the host part; returns its id. */
	public synchronized int addBooking(String user, int status, int driverId) throws Exception {
		JSONObject b = book(user, new HashMap<String, String>() {{
			put("pickup_address", "Siam Paragon"); put("pickup_lat", "13.7466"); put("pickup_lng", "100.5347");
			put("destination_address", "Lumphini Park"); put("destination_lat", "13.7314"); put("destination_lng", "100.5414");
			put("pickup_time", "2026-12-17 10:00"); put("vehicle_type_id", "1");
		}}).getJSONObject("data");
		b.put("status", status).put("driver_id", driverId);
		return b.getInt("id");
	}

	/** A field of a customer's record as text, for the host part ("" when absent). */
	public synchronized String field(String user, String key) {
		JSONObject c = customers.get(user);
		return c == null ? "" : c.optString(key, "");
	}

	/** A field of a booking as text, for the host part ("" when absent). */
	public synchronized String booking(int id, String key) {
		JSONObject b = bookings.get(id);
		return b == null ? "" : b.optString(key, "");
	}

	/** Moves a driver, as the driver's app would report it, for the host part. */
	public synchronized void moveDriver(int id, double lat, double lng) throws Exception {
		driver(id).put("lat", lat).put("lng", lng);
	}

	/** The code last "e-mailed" to this address, as the server printed it. */
	public synchronized String codeFor(String email) throws Exception {
		for (JSONObject c : customers.values())
			if (c.getString("email").equals(email))
				return c.getString("code");
		return null;
	}

	private JSONObject verify(String code) throws Exception {
		for (JSONObject c : customers.values())
			if (!c.getBoolean("active") && c.getString("code").equals(code)) {
				c.put("active", true);
				return ok("Your account is verified. You can sign in now.");
			}
		return fail("errors", "The verification code is not valid.");
	}

	private JSONObject login(Map<String, String> f) throws Exception {
		JSONObject c = customers.get(f.getOrDefault("username", ""));
		if (c == null || !c.getString("password").equals(f.getOrDefault("password", "")))
			return fail("error", "Invalid user name or password");
		if (!c.getBoolean("active"))
			return fail("message", "Account inactive");
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.put(token, c.getString("username"));
		c.put("device_token", f.getOrDefault("device_token", ""));
		JSONObject jo = new JSONObject().put("status", true).put("token", token)
				.put("email", c.getString("email")).put("first_name", c.getString("first_name"))
				.put("last_name", c.getString("last_name")).put("phone_number", c.getString("phone_number"))
				.put("settings", new JSONObject().put("reservation_cancel_time", 5).put("driver_request_time", 10))
				.put("vehicle", vehicleTypes).put("card_type", cardTypes);
		if (!c.has("card"))
			jo.put("message", CARD_REQUIRED);
		return jo;
	}

	private JSONObject editProfile(JSONObject c, Map<String, String> f) throws Exception {
		for (String key : new String[]{"first_name", "last_name", "phone_number"})
			if (f.getOrDefault(key, "").trim().isEmpty())
				return fail("errors", "The " + key.replace('_', ' ') + " field is required.");
		for (String key : new String[]{"first_name", "last_name", "phone_number", "show_first", "show_last"})
			c.put(key, f.getOrDefault(key, ""));
		return ok("Profile updated");
	}

	private JSONObject card(JSONObject c, Map<String, String> f) throws Exception {
		String number = f.getOrDefault("number", "").replaceAll("[ -]", "");
		int month = parse(f.get("expire_month")), year = parse(f.get("expire_year"));
		if (year < 100)
			year += 2000;
		java.time.YearMonth now = java.time.YearMonth.now();
		if (!number.matches("\\d{13,19}") || !luhn(number))
			return fail("errors", "The card number is not valid.");
		if (!knownCardType(parse(f.get("type"))))
			return fail("errors", "The card type is not valid.");
		if (month < 1 || month > 12 || java.time.YearMonth.of(year, 1).withMonth(month).isBefore(now))
			return fail("errors", "The card has expired or its date is not valid.");
		if (!f.getOrDefault("cvv", "").matches("\\d{3,4}"))
			return fail("errors", "The CVV is not valid.");
		c.put("card", new JSONObject(f));
		return ok("Card saved");
	}

	private boolean knownCardType(int id) throws Exception {
		for (int i = 0; i < cardTypes.length(); i++)
			if (cardTypes.getJSONObject(i).getInt("id") == id)
				return true;
		return false;
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private JSONObject book(String user, Map<String, String> f) throws Exception {
		if (f.getOrDefault("pickup_address", "").isEmpty() || parse(f.getOrDefault("vehicle_type_id", "")) <= 0)
			return fail("errors", "Pickup address and vehicle type are required.");
		JSONObject b = new JSONObject().put("id", nextBooking++).put("customer", user).put("status", 0)
				.put("driver_id", 0).put("created", System.currentTimeMillis() / 1000);
		for (String key : new String[]{"pickup_time", "vehicle_type_id"})
			b.put(key, f.getOrDefault(key, ""));
		// the app sends the addresses URL-encoded inside the form
		for (String key : new String[]{"pickup_address", "destination_address"})
			b.put(key, java.net.URLDecoder.decode(f.getOrDefault(key, ""), "UTF-8"));
		for (String key : new String[]{"pickup_lat", "pickup_lng", "destination_lat", "destination_lng"})
			b.put(key, Double.parseDouble(f.getOrDefault(key, "0")));
		bookings.put(b.getInt("id"), b);
		return ok("Booked").put("data", b);
	}

	private JSONObject list(String user) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject b : bookings.values())
			if (b.getString("customer").equals(user))
				data.put(b);
		return ok(null).put("data", data);
	}

	private JSONObject trips(String user, String path, Map<String, String> f) throws Exception {
		JSONObject b = bookings.get(parse(f.getOrDefault("book_id", "")));
		boolean own = b != null && b.getString("customer").equals(user);
		JSONObject d = driver(parse(f.getOrDefault("driver_id", "")));
		switch (path) {
			case "/api/customer/CancelReservation":
				if (!own)
					return fail("error", "Unknown booking");
				int status = b.getInt("status");
				if (status == END || status == CANCELLED)
					return fail("error", "This trip can no longer be cancelled.");
				b.put("status", CANCELLED).put("cancel_reason", f.getOrDefault("reason", ""));
				return ok("Your reservation is cancelled.").put("cancel_fee", status == 0 ? "0.00" : "5.00");
			case "/api/customer/respondWaitTime":
				if (!own)
					return fail("errors", "Unknown booking");
				b.put("wait_time_reply", f.get("reply")).put("wait_time_reason", f.getOrDefault("reason", ""));
				return ok("1".equals(f.get("reply")) ? "The driver will wait." : "The driver is told.");
			case "/api/customer/RateTheDriver":
				if (!own || b.getInt("status") != END || b.has("rating"))
					return fail("error", "This trip cannot be rated.");
				int rating = parse(f.getOrDefault("driver_rating", ""));
				if (rating < 1 || rating > 5)
					return fail("error", "The rating must be from 1 to 5.");
				b.put("rating", rating).put("note", f.getOrDefault("note", ""));
				return ok("Thank you for your rating.");
			case "/api/customer/listdriver":
				JSONArray data = new JSONArray();
				for (int i = 0; i < drivers.length(); i++) {
					JSONObject x = drivers.getJSONObject(i);
					if (x.getInt("status") == 1 && x.getInt("account_status") == 1)
						data.put(new JSONObject().put("DriverID", x.getInt("id")).put("DriverStatus", x.getInt("status"))
								.put("AccountStatus", x.getInt("account_status")).put("DriverAvatar", x.getString("avatar"))
								.put("DriverName", x.getString("first_name") + " " + x.getString("last_name"))
								.put("DriverTell", x.getString("phone")).put("Lat", x.getDouble("lat")).put("Lng", x.getDouble("lng")));
				}
				return ok(null).put("data", data);
			case "/api/location/getlastlocation":
				if (d == null)
					return fail("error", "Unknown driver");
				return ok(null).put("lat", d.getDouble("lat")).put("lng", d.getDouble("lng")).put("driver_status", d.getInt("status"));
			case "/api/driver/getInfo":
				if (d == null)
					return fail("error", "Unknown driver");
				return ok(null).put("driver_status", d.getInt("status")).put("fn", d.getString("first_name"))
						.put("ln", d.getString("last_name")).put("lat", d.getDouble("lat")).put("lng", d.getDouble("lng"))
						.put("phone_number", d.getString("phone")).put("avatar", d.getString("avatar"))
						.put("car_color", d.getString("car_color")).put("car_model", d.getString("car_model"))
						.put("car_plate", d.getString("car_plate"));
			case "/api/message/customerToDispatcher":
			case "/api/message/customertodriver":
				String text = f.getOrDefault("message", "").trim();
				if (text.isEmpty())
					return fail("errors", "The message is empty.");
				if (path.endsWith("todriver") && d == null)
					return fail("error", "Unknown driver");
				messages.add(new JSONObject(f).put("from", user).put("to", path.endsWith("todriver") ? "driver" : "dispatcher"));
				return ok("Message sent");
			default:
				return null;
		}
	}

	private byte[] photo(String avatar) throws Exception {
		for (int i = 0; i < drivers.length(); i++)
			if (!avatar.isEmpty() && drivers.getJSONObject(i).getString("avatar").equals(avatar)) {
				BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(new Color(0x1565C0 + i * 0x203000));
				g.fillRect(0, 0, 64, 64);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return out.toByteArray();
			}
		return null;
	}

	private static Backend running;

	/** Starts the one backend of this JVM and points the app at it (selvato.backend.url). */
	public static synchronized Backend get() throws Exception {
		if (running == null) {
			running = new Backend();
			System.setProperty("selvato.backend.url", running.start());
		}
		return running;
	}
}
