/*
 * Plain holder for one trip: reference number, status and a client time string, the assigned
 * driver's id, status, name, phone, avatar and position, two address/coordinate pairs with their
 * time, vehicle details and a rating flag. Apart from the no-argument one, each constructor sets
 * every field. CompareID orders trips by reference number in either direction.
 */
package com.selvato.customer.obj;

import java.util.Comparator;

public class TripInfo {

	private int refNo;
	private int status;
	/**
	 * Kept as a string as supplied, and not parsed anywhere in this class.
	 */
	private String ClientTime;
	
	private int driverID;
	/**
	 * The short constructor sets -1 here when no driver details have been supplied yet.
	 */
	private int driverStatus;
	private String driverName;
	/**
	 * Holds the driver's phone number, as the full constructor's driver_phone parameter shows.
	 */
	private String driverTell;
	private String driverAvatar;
	/**
	 * Both coordinates are 0.0 until a driver position is set.
	 */
	private double driverLat;
	private double driverLng;
	
	private String PUTime;
	private String PUAdd;
	private double PULat;
	private double PULng;
	private String DOAdd;
	private double DOLat;
	private double DOLng;
	
	private String vehModel;
	private String vehColor;
	private String vehPlate;
	/**
	 * A boolean flag only; the short constructor starts it at false.
	 */
	private boolean rating;
	
	
	/**
	 * Leaves every field at its Java default, so the strings are null here, unlike the "" set by
	 * the short constructor.
	 */
	public TripInfo()
	{
		
	}
	
	/**
	 * Used when only the trip and its two addresses are known. Driver details and vehicle details
	 * get placeholders ("", 0.0, -1 for status) so getters never return null for them.
	 */
	public TripInfo(int refNo, int status,  String client_time, int driver_id, String pu_time, String pu_address, double pu_lat, double pu_lng, String do_address, double do_lat, double do_lng)
	{
		this.refNo = refNo;
		this.status = status;
		this.ClientTime = client_time;
		
		this.driverID = driver_id;
		this.driverStatus = -1;
		this.driverName = "";
		this.driverTell = "";
		this.driverAvatar = "";
		this.driverLat = 0.0;
		this.driverLng = 0.0;
		
		this.PUTime = pu_time;
		this.PUAdd = pu_address;
		this.PULat = pu_lat;
		this.PULng = pu_lng;
		this.DOAdd = do_address;
		this.DOLat = do_lat;
		this.DOLng = do_lng;
		
		this.vehModel = "";
		this.vehColor = "";
		this.vehPlate = "";
		this.rating = false;
	}
	
	/**
	 * Takes every field, in the same order as the declarations.
	 */
	public TripInfo(int refNo, int status,  String client_time, int driver_id, int driver_status, String driver_name, String driver_phone, String driver_avatar, double driver_lat, double driver_lng, String pu_time, String pu_address, double pu_lat, double pu_lng, String do_address, double do_lat, double do_lng, String veh_model, String veh_color, String veh_plate, boolean rating)
	{
		this.refNo = refNo;
		this.status = status;
		this.ClientTime = client_time;
		
		this.driverID = driver_id;
		this.driverStatus = driver_status;
		this.driverName = driver_name;
		this.driverTell = driver_phone;
		this.driverAvatar = driver_avatar;
		this.driverLat = driver_lat;
		this.driverLng = driver_lng;
		
		this.PUTime = pu_time;
		this.PUAdd = pu_address;
		this.PULat = pu_lat;
		this.PULng = pu_lng;
		this.DOAdd = do_address;
		this.DOLat = do_lat;
		this.DOLng = do_lng;
		
		this.vehModel = veh_model;
		this.vehColor = veh_color;
		this.vehPlate = veh_plate;
		this.rating = rating;
	}

	public int getRefNo() {
		return refNo;
	}

	public void setRefNo(int refNo) {
		this.refNo = refNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getClientTime() {
		return ClientTime;
	}

	public void setClientTime(String clientTime) {
		ClientTime = clientTime;
	}

	public String getPUTime() {
		return PUTime;
	}

	public void setPUTime(String pUTime) {
		PUTime = pUTime;
	}

	public int getDriverID() {
		return driverID;
	}

	public void setDriverID(int driverID) {
		this.driverID = driverID;
	}

	public int getDriverStatus() {
		return driverStatus;
	}

	public void setDriverStatus(int driverStatus) {
		this.driverStatus = driverStatus;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverTell() {
		return driverTell;
	}

	public void setDriverTell(String driverTell) {
		this.driverTell = driverTell;
	}

	public String getDriverAvatar() {
		return driverAvatar;
	}

	public void setDriverAvatar(String driverAvatar) {
		this.driverAvatar = driverAvatar;
	}

	public double getDriverLat() {
		return driverLat;
	}

	public void setDriverLat(double driverLat) {
		this.driverLat = driverLat;
	}

	public double getDriverLng() {
		return driverLng;
	}

	public void setDriverLng(double driverLng) {
		this.driverLng = driverLng;
	}

	public String getPUAdd() {
		return PUAdd;
		
	}
	
	public void setPUAdd(String pUAdd) {
		PUAdd = pUAdd;
	}

	public double getPULat() {
		return PULat;
	}

	public void setPULat(double pULat) {
		PULat = pULat;
	}

	public double getPULng() {
		return PULng;
	}

	public void setPULng(double pULng) {
		PULng = pULng;
	}

	public String getDOAdd() {
		return DOAdd;
	}

	public void setDOAdd(String dOAdd) {
		DOAdd = dOAdd;
	}

	public double getDOLat() {
		return DOLat;
	}

	public void setDOLat(double dOLat) {
		DOLat = dOLat;
	}

	public double getDOLng() {
		return DOLng;
	}

	public void setDOLng(double dOLng) {
		DOLng = dOLng;
	}
	
	public String getVehModel() {
		return vehModel;
	}

	public void setVehModel(String vehModel) {
		this.vehModel = vehModel;
	}

	public String getVehColor() {
		return vehColor;
	}

	public void setVehColor(String vehColor) {
		this.vehColor = vehColor;
	}

	public String getVehPlate() {
		return vehPlate;
	}

	public void setVehPlate(String vehPlate) {
		this.vehPlate = vehPlate;
	}
	
	public boolean isRating() {
		return rating;
	}

	public void setRating(boolean rating) {
		this.rating = rating;
	}

	/**
	 * Sorts by refNo, ascending by default; desc flips the sign. For example, 5 against 9 gives
	 * -4, so 5 comes first, and with desc it gives 4, so 9 comes first.
	 */
	public static class CompareID implements Comparator<TripInfo> {
		
		private int mod = 1;
		
		public CompareID(boolean desc)
		{
			if (desc)
				mod = -1;
		}
		
		@Override
		public int compare(TripInfo arg0, TripInfo arg1) {
			// The int difference assumes the two ref numbers are close enough that subtracting
			// them does not overflow.
			return (mod * (arg0.getRefNo() - arg1.getRefNo()));
		}
	}
}
