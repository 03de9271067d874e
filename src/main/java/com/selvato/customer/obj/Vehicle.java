/*
 * An immutable pair of a vehicle type's numeric ID and its name.
 */
package com.selvato.customer.obj;

public class Vehicle {

	private int vehID;
	private String vehType;
	
	public Vehicle(int vehID, String vehType)
	{
		this.vehID = vehID;
		this.vehType = vehType;
	}

	public int getVehID() {
		return vehID;
	}

	public String getVehType() {
		return vehType;
	}
}
