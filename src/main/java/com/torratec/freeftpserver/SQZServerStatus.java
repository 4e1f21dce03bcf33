/*
 * Serializable map of server status names to string values, with the map created empty on
 * construction.
 */
package com.torratec.freeftpserver;

import java.io.Serializable;
import java.util.HashMap;

class SQZServerStatus implements Serializable
{
	private static final long serialVersionUID = 2L;
	
	HashMap<String, String> mHashMapServerStatus;
	
	public SQZServerStatus()
	{
		mHashMapServerStatus = new HashMap<String, String>();
	}
}
