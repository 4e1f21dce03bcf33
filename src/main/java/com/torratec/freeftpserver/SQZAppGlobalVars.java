/*
 * Holds app-wide state for the life of the process: the configuration, log database, log records
 * and user status list are kept by reference, start as null and change only through their setters.
 * onCreate sets mbFlagPurchased from a license entry in shared preferences before any activity
 * runs.
 */
package com.torratec.freeftpserver;

import android.app.Application;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SQZAppGlobalVars extends Application
{
	public boolean mbFlagPurchased;
	
	private SQZConfig mSQZConfig;
	private SQZDatabaseLogs mSQZDatabaseLogs;
	private ArrayList<SQZLogRecord> mSQZLogRecords;
	private ArrayList<SQZUserStatus> mSQZUserStatus;
	
	public SQZConfig getConfig()
	{
		return mSQZConfig;
	}
	
	public void setConfig(SQZConfig sqzConfig)
	{
		mSQZConfig = sqzConfig;
	}
	
	public ArrayList<SQZLogRecord> getLogRecordsList()
	{
		return mSQZLogRecords;
	}
	
	public void setLogRecordsList(ArrayList<SQZLogRecord> logRecordsList)
	{
		mSQZLogRecords = logRecordsList;
	}
	
	public ArrayList<SQZUserStatus> getUserStatusList()
	{
		return mSQZUserStatus;
	}
	
	public void setUserStatusList(ArrayList<SQZUserStatus> userStatusList)
	{
		mSQZUserStatus = userStatusList;
	}
	
	public SQZDatabaseLogs getDatabaseLogs()
	{
		return mSQZDatabaseLogs;
	}
	
	public void setDatabaseLogs(SQZDatabaseLogs sqzDatabaseLogs)
	{
		mSQZDatabaseLogs = sqzDatabaseLogs;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// A missing entry reads as the empty string and leaves the flag false.
		String strLicense = getBaseContext().getSharedPreferences(SQZCommon.PREFERENCE_NAME, 0).getString("applicense", "");
		if (TextUtils.isEmpty(strLicense))
			mbFlagPurchased = false;
		else
		{
			try
			{
				// The entry is the hex form of a serialized HashMap, as
				// SQZCommonApis.objectToString produces; an odd trailing hex digit is dropped.
				byte[] byteInput = SQZCommonApis.hexStrToBytes(strLicense);
				
				ByteArrayInputStream baos = new ByteArrayInputStream(byteInput);
			    ObjectInputStream ois = new ObjectInputStream(baos);
				HashMap<Integer, String> hashMapLicense = (HashMap<Integer, String>)ois.readObject();
				ois.close();
				
				// Only the value "1" under key 1 counts as purchased; a map without key 1 makes
				// get return null, and the NullPointerException from equals lands in the catch
				// below.
				if (hashMapLicense.get(1).equals("1"))
					mbFlagPurchased = true;
				else
					mbFlagPurchased = false;
			}
			catch (Exception e)
			{
				// Bad hex, bytes that are not a serialized object, or an object that is not a
				// HashMap all end here with the flag false.
				mbFlagPurchased = false;
			}
		}
	}
}
