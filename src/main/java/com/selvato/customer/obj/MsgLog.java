package com.selvato.customer.obj;

/**
 * A logged message; out is true for a message the customer sent.
 */
public class MsgLog {

	private int id;
	private String msg = "";
	private String date = "";
	private boolean out = false;
	
	public MsgLog()
	{
		
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isOut() {
		return out;
	}

	public void setOut(boolean out) {
		this.out = out;
	}
}
