/*
 * Stand-in for the in-app billing library's result (billing is not rebuilt here): a response code
 * and a message, where 0 is success.
 */
package com.torratec.sqziab;

public class IabResult {
	int miResponse;
	String mstrMessage;

	public IabResult(int iResponse, String strMessage) {
		miResponse = iResponse;
		mstrMessage = strMessage;
	}

	public String getMessage() {
		return mstrMessage;
	}

	public boolean isSuccess() {
		return miResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mstrMessage + " (response " + miResponse + ")";
	}
}
