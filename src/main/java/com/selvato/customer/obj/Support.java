/*
 * Holds the cached city, country, country ISO code and a boolean flag, with "" and false as the
 * starting values. The city and country getters turn null into "", while getCountryISO returns
 * whatever was last set.
 */
package com.selvato.customer.obj;

public class Support {

	private String city = "";
	private String country = "";
	private String countryISO = "";
	private boolean isSupport = false;
	
	public Support()
	{
		
	}
	
	public Support(String city, String country, String countryISO, boolean isSupport)
	{
		this.city = city;
		this.country = country;
		this.countryISO = countryISO;
		this.isSupport = isSupport;
	}

	public String getCity() {
		// Turns a null set through the setter or constructor into "", so callers can call isEmpty
		// safely.
		return (city != null && !city.isEmpty() ? this.city : "");
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return (country != null && !country.isEmpty() ? this.country : "");
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isSupport() {
		return isSupport;
	}

	public void setSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}

	/**
	 * Unlike the getters above, this one can return null if null was set.
	 */
	public String getCountryISO() {
		return countryISO;
	}

	public void setCountryISO(String countryISO) {
		this.countryISO = countryISO;
	}
}
