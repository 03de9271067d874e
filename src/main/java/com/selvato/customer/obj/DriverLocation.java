/*
 * Carries a driver's ID, name, status and coordinates between Android components as a Parcelable.
 * writeToParcel writes the five fields in constructor order, and CREATOR reads them back in that
 * same order straight into the constructor. The two must therefore change together: adding or
 * reordering a field on one side only would scramble the values read back.
 */
package com.selvato.customer.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A driver's reported position; it reaches the home map as the "driver_location" extra.
 */
public class DriverLocation implements Parcelable {

	private int driverID;
	private String driverName;
	private int driverStatus;
	private double driverLat;
	private double driverLng;
	
	public DriverLocation(int driverID, String driverName, int driverStatus, double driverLat, double driverLng)
	{
		this.driverID = driverID;
		this.driverName = driverName;
		this.driverStatus = driverStatus;
		this.driverLat = driverLat;
		this.driverLng = driverLng;
	}

	public int getDriverID() {
		return driverID;
	}

	public double getDriverLat() {
		return driverLat;
	}

	public double getDriverLng() {
		return driverLng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(driverID);
		dest.writeString(driverName);
		dest.writeInt(driverStatus);
		dest.writeDouble(driverLat);
		dest.writeDouble(driverLng);
	}

	public static final Parcelable.Creator<DriverLocation> CREATOR = new Parcelable.Creator<DriverLocation>() {
		@Override
		public DriverLocation createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, which is what lines the reads up with
			// the writes.
			return new DriverLocation(in.readInt(), in.readString(), in.readInt(), in.readDouble(), in.readDouble());
		}

		@Override
		public DriverLocation[] newArray(int size) {
			return new DriverLocation[size];
		}
	};
}
