/*
 * Serializable map from a string key to a string map of fields, created empty on construction.
 */
package com.torratec.freeftpserver;

import java.io.Serializable;
import java.util.HashMap;

class SQZUserStatus implements Serializable
{
	private static final long serialVersionUID = 2L;
	
	HashMap<String, HashMap<String, String>> mHashMapData;
	
	public SQZUserStatus()
	{
		mHashMapData = new HashMap<String, HashMap<String, String>>();
	}
}
