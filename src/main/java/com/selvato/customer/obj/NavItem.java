package com.selvato.customer.obj;

/**
 * A drawer menu entry: MainActivity tells the entries apart by ID.
 */
public class NavItem {

	private int ID;
	private String title;
	private int icon;
	
	public NavItem(int ID, String title, int icon)
	{
		this.ID = ID;
		this.title = title;
		this.icon = icon;
	}

	public int getID() {
		return ID;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
