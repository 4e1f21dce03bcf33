/*
 * Stand-in for the in-app billing library's purchase record (billing is not rebuilt here).
 */
package com.torratec.sqziab;

public class Purchase {
	String mstrSku;

	public Purchase(String strSku) {
		mstrSku = strSku;
	}

	public String getSku() {
		return mstrSku;
	}
}
