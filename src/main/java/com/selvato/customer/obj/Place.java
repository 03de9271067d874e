/*
 * Makes a location Parcelable: the key and address are written as strings, then latitude and
 * longitude as doubles, and CREATOR reads them back in that order into the four-argument
 * constructor. The empty constructor leaves key and address as empty strings and both coordinates
 * at 0.0. The key has no getter, so it is only carried through the parcel.
 */
package com.selvato.customer.obj;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen location: the key it was found by, its address and its coordinates. It travels
 * between screens as the "place_pick" extra.
 */
public class Place implements Parcelable {

	private String key = "";
	private String address = "";
	private double lat;
	private double lng;
	
	public Place()
	{
		
	}
	
	public Place(String key, String address, double lat, double lng)
	{
		this.key = key;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(address);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}

	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
		@Override
		public Place createFromParcel(Parcel in) {
			return new Place(in.readString(), in.readString(), in.readDouble(), in.readDouble());
		}

		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
	};
}
