/*
 * An immutable pair of a numeric ID and its text, set once at construction.
 */
package com.selvato.customer.obj;

public class ItemObj {

	private int id;
	private String text;
	
	public ItemObj(int id, String text)
	{
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
