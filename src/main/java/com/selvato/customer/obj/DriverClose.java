/*
 * Holds one nearby driver's identity, status codes, contact details, position, car details and
 * distance. It is filled either by the nine-argument constructor or by setters after the empty
 * constructor. String fields start as empty strings, so a field that is never set reads as empty
 * unless null is passed in. accountStatus and distance have no getters here; within this class,
 * only the nested comparator reads distance.
 */
package com.selvato.customer.obj;

import java.util.Comparator;

/**
 * A driver near the customer, with the distance to the customer in metres (0 when unknown).
 */
public class DriverClose {

	private int driverID;
	private int driverStatus;
	private int accountStatus;
	private String driverName = "";
	private String driverTell = "";
	private String driverAvatar = "";
	private double driverLat;
	private double driverLng;
	private double distance;
	private String carModel = "";
	private String carColor = "";
	private String carPlate = "";
	
	public DriverClose()
	{
		
	}
	
	/**
	 * Car model, colour and plate are not taken here and stay empty until their setters run.
	 */
	public DriverClose(int driverID, int driverStatus, int accountStatus, String driverName, String driverTell, String driverAvatar, double driverLat, double driverLng, double distance)
	{
		this.driverID = driverID;
		this.driverStatus = driverStatus;
		this.accountStatus = accountStatus;
		this.driverName = driverName;
		this.driverTell = driverTell;
		this.driverAvatar = driverAvatar;
		this.driverLat = driverLat;
		this.driverLng = driverLng;
		this.distance = distance;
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

	public String getCarModel() {
		return carModel;
	}

	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getCarPlate() {
		return carPlate;
	}

	public void setCarPlate(String carPlate) {
		this.carPlate = carPlate;
	}

	/**
	 * Orders by distance: nearest first, or farthest first when desc is true.
	 */
	public static class CompDistance implements Comparator<DriverClose> {
		
		/**
		 * Multiplier applied to the comparison: 1 keeps nearest first, and -1 flips the order to
		 * farthest first.
		 */
		private int mod = 1;
		
		public CompDistance(boolean desc)
		{
			if (desc)
				mod = -1;
		}
		
		@Override
		public int compare(DriverClose arg0, DriverClose arg1) {
			// Double.compare keeps the sign right for fractional distances. For example, 120.5 m
			// against 80 m gives 1, so with desc true the result is -1 and the 120.5 m driver
			// sorts first.
			return mod * Double.compare(arg0.distance, arg1.distance);
		}
	}
}
