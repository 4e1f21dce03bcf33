/*
 * Builds the default configuration, a serializable pair of a string-to-string option map and a
 * list of per-user option maps, which SQZConfig saves and restores as one object. Every value,
 * numbers included, is kept as text, so the listen port default is the string "2121" and log
 * levels are int constants turned into strings. The constructor fills the options and seeds two
 * users: index 0 is the unchanged default user, and index 1 is a copy with a new name, a password
 * and write permission enabled. getDefaultUserOptions is public and static, so the same per-user
 * defaults are also available when a new user entry is built.
 */
package com.torratec.freeftpserver;

import android.os.Environment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

class SQZConfigData implements Serializable
{
	/**
	 * Saved data records this value, so data written with a different serialVersionUID fails to
	 * load and SQZConfig falls back to defaults.
	 */
	private static final long serialVersionUID = 2L;
	
	/**
	 * Global server options keyed by SQZCommon option constants.
	 */
	HashMap<String, String> mHashMapOptions;
	/**
	 * Per-user option maps; a user's position in this list is the index SQZConfig's user methods
	 * take.
	 */
	ArrayList<HashMap<String, String>> mArrayListHashMapUsers;
	
	public SQZConfigData()
	{
		mHashMapOptions = new HashMap<String, String>();
		mArrayListHashMapUsers = new ArrayList<HashMap<String, String>>();
		
		// default options
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT, SQZCommon.KEY_VALUE_DISABLED);
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_LOGIN_BANNER, "Acme Free FTP Server is ready");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_TCP_LISTEN_PORT, "2121");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_MAX_IDLE_SECONDS, "30");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS, "0");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS, "1");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_ACTIVE_MODE, SQZCommon.KEY_VALUE_ENABLED);
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE, "");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_EXTERNAL_IP, "");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_BASIC_KEEP_DEVICE_WAKE, SQZCommon.KEY_VALUE_DISABLED);
		
		mHashMapOptions.put(SQZCommon.KEY_OPTION_SSL, SQZCommon.KEY_VALUE_ENABLED);
		mHashMapOptions.put(SQZCommon.KEY_OPTION_SSL_TYPE, SQZCommon.SSL_TYPE_EXPLICIT);
		mHashMapOptions.put(SQZCommon.KEY_OPTION_SSL_KEY_STORE_FILE, "");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_SSL_KEY_STORE_FILE_PASSWORD, "");
		
		mHashMapOptions.put(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER, SQZCommon.KEY_VALUE_DISABLED);
		mHashMapOptions.put(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE, SQZCommon.KEY_VALUE_FILTER_TYPE_BLACK_LIST);
		mHashMapOptions.put(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_IP_LIST, "");
		
		// Each call returns a new map, so changing the second user below does not alter the first.
		HashMap<String, String> hashMapUser = getDefaultUserOptions();
		mArrayListHashMapUsers.add(hashMapUser);
		
		hashMapUser = getDefaultUserOptions();
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_NAME, "admin");
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION, SQZCommon.KEY_VALUE_ENABLED);
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_LOGIN_PASSWORD, "12345678");
		mArrayListHashMapUsers.add(hashMapUser);
		
		// Log options are stored as String.valueOf of their int constants and must be parsed back
		// to int when read.
		mHashMapOptions.put(SQZCommon.KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL, String.valueOf(SQZCommon.LOG_LEVEL_INFORMATION));
		mHashMapOptions.put(SQZCommon.KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES, "30");
		
		mHashMapOptions.put(SQZCommon.KEY_OPTION_LOGS_DATABASE_LOG_LEVEL, String.valueOf(SQZCommon.LOG_LEVEL_INFORMATION));
		mHashMapOptions.put(SQZCommon.KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS, "7");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION, "");
		mHashMapOptions.put(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT, String.valueOf(SQZCommon.DATE_FORMAT_MM_DD_YYYY));
	}
	
	/**
	 * Builds a new map on each call, so callers may change it freely without affecting other
	 * users.
	 */
	public static HashMap<String, String> getDefaultUserOptions()
	{
		HashMap<String, String> hashMapUser = new HashMap<String, String>();
		
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_ENABLED, SQZCommon.KEY_VALUE_ENABLED);
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_NAME, "anonymous");
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_LOGIN_PASSWORD, "");
		// The home directory is read from external storage when this runs, so it follows the
		// device's path at that time.
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_HOME_DIR, Environment.getExternalStorageDirectory().getPath());
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION, SQZCommon.KEY_VALUE_DISABLED);
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_CONNECTIONS, "0");
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_PER_IP, "0");
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_IDLE_SECONDS, "30");
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE, "0");
		hashMapUser.put(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE, "0");
		
		return hashMapUser;
	}
}
