/*
 * Keeps the server settings in memory as one SQZConfigData object and persists it as a hex string
 * of its Java serialization, stored under a single key in the app's private SharedPreferences
 * (mode 0). The constructor starts from defaults, and loadConfigData replaces them only when a
 * saved copy decodes. User-list changes save at once, but setOption changes memory only, so a
 * later saveConfigData call is needed to keep it.
 */
package com.torratec.freeftpserver;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class SQZConfig
{
	final String PREFERENCE_NAME = "com.torratec.freeftpserver";
	final String KEY_CONFIG_DATA = "CONFIG_DATA";
	
	Context mContextBase;
	
	SQZConfigData mSQZConfigData;
	
	
	
	public SQZConfig(Context base)
	{
		mContextBase = base;
		mSQZConfigData = new SQZConfigData();
	}
	
	void setOption(String strKey, String strValue)
	{
		mSQZConfigData.mHashMapOptions.put(strKey, strValue);
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	String getOption(String strKey)
	{
		String strResult;
		
		if (!mSQZConfigData.mHashMapOptions.containsKey(strKey))
		{
			strResult = null;
		}
		else
		{
			strResult = mSQZConfigData.mHashMapOptions.get(strKey);
		}
		
		return strResult;
	}
	
	/**
	 * The default is used only when the key is absent: a stored empty string, such as the default
	 * passive port range, comes back as "" and not as strDefault.
	 */
	String getOption(String strKey, String strDefault)
	{
		if (mSQZConfigData.mHashMapOptions.containsKey(strKey))
		{
			String strResult;
			
			strResult = mSQZConfigData.mHashMapOptions.get(strKey);
			return strResult;
		}
		else
		{
			return strDefault;
		}
	}
	
	/**
	 * Returns the map held in the list itself, so edits to it are not saved until a later save
	 * call; an index outside the list throws IndexOutOfBoundsException.
	 */
	HashMap<String, String> getUserOptions(int iIndex)
	{
		HashMap<String, String> hashMapResult;
		
		hashMapResult = mSQZConfigData.mArrayListHashMapUsers.get(iIndex);
		
		return hashMapResult;
	}
	
	/**
	 * An index of -1 appends a new user; any other index replaces that entry and must already
	 * exist. Returns whether the save succeeded.
	 */
	boolean setUserOptions(int iIndex, HashMap<String, String> hashMapUserOptions)
	{
		if (iIndex == -1)
		{
			mSQZConfigData.mArrayListHashMapUsers.add(hashMapUserOptions);
		}
		else
		{
			mSQZConfigData.mArrayListHashMapUsers.set(iIndex, hashMapUserOptions);
		}
		
		return saveConfigData();
	}
	
	/**
	 * An out-of-range index changes nothing and returns false without saving.
	 */
	boolean removeUserOptions(int iIndex)
	{
		boolean bResult = false;
		
		if ((iIndex >= 0) && (iIndex < mSQZConfigData.mArrayListHashMapUsers.size()))
		{
			mSQZConfigData.mArrayListHashMapUsers.remove(iIndex);
			bResult = saveConfigData();
		}
		
		return bResult;
	}
	
	boolean initConfigData()
	{
		mSQZConfigData = new SQZConfigData();
		return saveConfigData();
	}
	
	/**
	 * Returns false if nothing was saved yet or the data fails to decode; in both cases the
	 * current data is kept.
	 */
	boolean loadConfigData()
	{
		boolean bResult = false;
		
		String strInputData;
		
		strInputData = mContextBase.getSharedPreferences(PREFERENCE_NAME, 0).getString(KEY_CONFIG_DATA, "");
		
		if (!strInputData.equals(""))
		{
			try
			{
				byte[] byteInput;
				
				byteInput = SQZCommonApis.hexStrToBytes(strInputData);
				
				ByteArrayInputStream bais = new ByteArrayInputStream(byteInput);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// The field is assigned only after the object reads and casts, so an old
				// serialVersionUID or a wrong type leaves the defaults in place.
				mSQZConfigData = (SQZConfigData) ois.readObject();
				ois.close();
	
				bResult = true;
			}
			catch (Exception ex)
			{
				bResult = false;
			}
		}
		
		return bResult;
	}
	
	/**
	 * A serialization failure returns false before SharedPreferences is touched.
	 */
	boolean saveConfigData()
	{
		boolean bResult = false;
		
		String strEncodedConfigData;
		
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(mSQZConfigData);
			oos.close();
			strEncodedConfigData = SQZCommonApis.bytesToHexStr(baos.toByteArray());
		}
		catch (Exception ex)
		{
			return bResult;
		}
		
		SharedPreferences spOptions = mContextBase.getSharedPreferences(PREFERENCE_NAME, 0);
		
		SharedPreferences.Editor editor = spOptions.edit();
		editor.putString(KEY_CONFIG_DATA, strEncodedConfigData);
		// commit writes synchronously and reports whether the write succeeded.
		bResult = editor.commit();
		
		return bResult;
	}
}
