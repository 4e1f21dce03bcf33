/*
 * Holds one log row as strings keyed by SQZCommon log-record constants, and getLogs builds these.
 */
package com.torratec.freeftpserver;

import java.io.Serializable;
import java.util.HashMap;

class SQZLogRecord implements Serializable
{
	private static final long serialVersionUID = 2L;
	
	HashMap<String, String> mHashMapData;

	public SQZLogRecord()
	{
		mHashMapData = new HashMap<String, String>();
	}
}
