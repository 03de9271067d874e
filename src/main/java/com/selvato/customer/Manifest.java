/*
 * Custom permission names; C2D_MESSAGE guards MainActivity's broadcast receiver.
 */
package com.selvato.customer;

public final class Manifest {
	public static final class permission {
		 public static final String MAPS_RECEIVE = "com.selvato.customer.permission.MAPS_RECEIVE";
		 public static final String C2D_MESSAGE = "com.selvato.customer.permission.C2D_MESSAGE";
	}
}
