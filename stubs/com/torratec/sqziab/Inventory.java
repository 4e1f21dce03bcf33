/*
 * Stand-in for the in-app billing library's inventory (billing is not rebuilt here): it owns
 * nothing.
 */
package com.torratec.sqziab;

public class Inventory {

	public Purchase getPurchase(String strSku) {
		return null;
	}
}
