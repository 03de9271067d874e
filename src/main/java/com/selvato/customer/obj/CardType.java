/*
 * Pairs a card type's numeric ID with its display name; both are fixed at construction.
 */
package com.selvato.customer.obj;

public class CardType {

	private int cardID;
	private String cardType;
	
	public CardType(int cardID, String cardType)
	{
		this.cardID = cardID;
		this.cardType = cardType;
	}

	public int getCardID() {
		return cardID;
	}

	public String getCardType() {
		return cardType;
	}
}
