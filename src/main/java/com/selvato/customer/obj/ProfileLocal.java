/*
 * Holds the customer's account and contact details, three integer settings, a token and a
 * signed-in flag as plain fields, each with a getter and a setter. Every string starts empty, the
 * integers start at 0 and logged starts false, so a freshly built profile reads as signed out with
 * no data. This class does not check or save the values; callers fill it in and store it
 * themselves.
 */
package com.selvato.customer.obj;

/**
 * The signed-in customer as stored on the device.
 */
public class ProfileLocal {

	private String userName = "";
	private String passWord = "";
	private String email = "";
	private String fName = "";
	private String lName = "";
	private String phoneNumber = "";
	private int privacy;
	private int timeCancel;
	private int timeDriverLocation;
	private String token = "";
	private boolean logged;
	
	public ProfileLocal()
	{
		
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFName() {
		return fName;
	}

	public void setFName(String fName) {
		this.fName = fName;
	}

	public String getLName() {
		return lName;
	}

	public void setLName(String lName) {
		this.lName = lName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getPrivacy() {
		return privacy;
	}

	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public int getTimeCancel() {
		return timeCancel;
	}

	public void setTimeCancel(int timeCancel) {
		this.timeCancel = timeCancel;
	}

	public int getTimeDriverLocation() {
		return timeDriverLocation;
	}

	public void setTimeDriverLocation(int timeDriverLocation) {
		this.timeDriverLocation = timeDriverLocation;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isLogged() {
		return logged;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}
}
