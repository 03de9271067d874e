/*
 * Light trip record holding only the reference number, status and time string, for lists that need
 * no driver or address details. CompareID orders these by refNo in the same way as
 * TripInfo.CompareID, ascending unless desc is true.
 */
package com.selvato.customer.obj;

import java.util.Comparator;

public class TripInfoSmall {
	
	private int refNo;
	private int status;
	private String PUTime;
	
	/**
	 * All fields keep Java defaults: 0, 0 and a null time.
	 */
	public TripInfoSmall()
	{
		
	}
	
	public TripInfoSmall(int refNo, int status, String pu_time)
	{
		this.refNo = refNo;
		this.status = status;
		this.PUTime = pu_time;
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

	public String getPUTime() {
		return PUTime;
	}

	public void setPUTime(String pUTime) {
		PUTime = pUTime;
	}
	
	public static class CompareID implements Comparator<TripInfoSmall> {
		
		private int mod = 1;
		
		public CompareID(boolean desc)
		{
			if (desc)
				mod = -1;
		}
		
		@Override
		public int compare(TripInfoSmall arg0, TripInfoSmall arg1) {
			// 7 against 3 gives 4 ascending and -4 with desc; this assumes the difference fits in
			// an int.
			return (mod * (arg0.getRefNo() - arg1.getRefNo()));
		}
	}
}
