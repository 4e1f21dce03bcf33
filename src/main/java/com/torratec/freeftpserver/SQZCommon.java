/*
 * Holds constants shared across the package: result and message box codes, broadcast actions, keys
 * for log, user status, UI and option data, log levels, date display formats and option values.
 * Fields of an interface are implicitly public, static and final, so the modifiers here add
 * nothing and each value is a compile-time constant read as SQZCommon.NAME. Changing a key's
 * string value changes the key itself, while every reference to the constant's name still
 * compiles. The interface is package-private, so only code in this package sees it.
 */
package com.torratec.freeftpserver;

interface SQZCommon
{
	public final static String GOOGLE_AD_ID = "YOUR_AD_UNIT_ID";
	
	/**
	 * SQZAppGlobalVars passes this name to getSharedPreferences, with mode 0, to read the license
	 * entry.
	 */
	public final static String PREFERENCE_NAME = "com.torratec.freeftpserver";
	
	public final static long SERIALIZE_VERSION = 2;
	
	// return codes
	public final static int RESULT_OK = 0;
	/**
	 * 1000 lies outside the 0 to 255 span that holds every other result code here.
	 */
	public final static int RESULT_CUSTOMER_REMOVE_USER = 1000;
	public final static int RESULT_ERROR = 255;
	
	/**
	 * RESULT_CANCEL and RESULT_ERROR_FILE are both 200, as RESULT_LOGOUT and RESULT_ERROR_DATABASE
	 * are both 201, so a code alone cannot tell the two members of a pair apart and one switch
	 * cannot list both of a pair as case labels.
	 */
	public final static int RESULT_CANCEL = 200;
	public final static int RESULT_LOGOUT = 201;
	public final static int RESULT_ERROR_FILE = 200;
	public final static int RESULT_ERROR_DATABASE = 201;
	public final static int RESULT_SD_CARD_NOT_PRESENTS = 210;
	
	// messagebox button style
	public final static int MESSAGEBOX_TYPE_OK = 0;
	/**
	 * Button styles count up from 0, with one more button at each step.
	 */
	public final static int MESSAGEBOX_TYPE_YES_NO = 1;
	public final static int MESSAGEBOX_TYPE_YES_NO_CANCEL = 2;
	
	// messagebox return values
	public final static int MESSAGEBOX_RESULT_OK = 0;
	/**
	 * The four results are distinct from each other; MESSAGEBOX_RESULT_OK and MESSAGEBOX_TYPE_OK
	 * are both 0, but they belong to separate sets.
	 */
	public final static int MESSAGEBOX_RESULT_YES = 1;
	public final static int MESSAGEBOX_RESULT_NO = 2;
	public final static int MESSAGEBOX_RESULT_CANCEL = 3;
	
	public final static String KEY_CONFIG_DATA = "CONFIG_DATA";
	
	public final static String KEY_FLAG_BOOT_COMPLETE = "KEY_FLAG_BOOT_COMPLETE";
	
	// broadcast actions
	public final static String BROADCAST_LOG = "com.torratec.freeftpserver.broadcast.log";
	/**
	 * Each action string starts with the package name, the same text as PREFERENCE_NAME.
	 */
	public final static String BROADCAST_SERVER_STATUS = "com.torratec.freeftpserver.broadcast.serverstatus";
	public final static String BROADCAST_USER_STATUS = "com.torratec.freeftpserver.broadcast.userstatus";
	
	// log fields
	public final static String KEY_LOG_RECORD_LOG_ID = "LOG_ID";
	/**
	 * Four keys, one for each field of a log record.
	 */
	public final static String KEY_LOG_RECORD_LOG_LEVEL = "LOG_LEVEL";
	public final static String KEY_LOG_RECORD_LOG_MESSAGE = "LOG_MESSAGE";
	public final static String KEY_LOG_RECORD_LOG_DATE_TIME = "LOG_DATE_TIME";
	
	// user status fields
	public final static String KEY_USER_STATUS_USER_NAME = "USER_STATUS_USER_NAME";
	public final static String KEY_USER_STATUS_LOGIN_IP = "USER_STATUS_LOGIN_IP";
	/**
	 * Unlike its neighbours, this value carries the KEY_ prefix, so a string typed by hand from
	 * the pattern of the others would not match it; use the constant.
	 */
	public final static String KEY_USER_STATUS_CONNECTED_TIME = "KEY_USER_STATUS_CONNECTED_TIME";
	public final static String KEY_USER_STATUS_CURRENT_DIR = "USER_STATUS_CURRENT_DIR";
	public final static String KEY_USER_STATUS_LAST_OPERATION = "USER_STATUS_LAST_OPERATION";
	public final static String KEY_USER_STATUS_IDLE_SECONDS = "USER_STATUS_IDLE_SECONDS";
	
	// UI data keys
	public final static String KEY_UI_DATA_SERVER_STATUS = "KEY_UI_DATA_SERVER_STATUS";
	public final static String KEY_UI_DATA_ONLINE_USERS = "KEY_UI_DATA_ONLINE_USERS";
	public final static String KEY_UI_DATA_LOG = "KEY_UI_DATA_LOG";
	public final static String KEY_UI_USER_OPTIONS_DATA = "KEY_UI_USER_OPTIONS_DATA";
	
	// 无广告版本包名
	public final static String NO_AD_PACKAGE = "com.torratec.freeftpservernoad";
	
	// 是否有广告
	public final static boolean HAVE_AD = true;
	
	// available log levels
	public final static int LOG_LEVEL_NO_LOG    = 0;
	/**
	 * Levels rise with detail from 0 to 4. SQZCommonApis names levels 1 to 4 in both of its
	 * mappers, and they differ on 0: logLevelToString returns an empty string, getLogLevelName the
	 * no-log name.
	 */
	public final static int LOG_LEVEL_ERROR     = 1;
	public final static int LOG_LEVEL_WARNING   = 2;
	public final static int LOG_LEVEL_INFORMATION   = 3;
	public final static int LOG_LEVEL_DEBUG   = 4;
	
	// remove expired logs interval
	public final static int REMOVE_EXPIRED_LOGS_INTERVAL = 60;
	
	// date time display format
	public final static int DATE_FORMAT_DD_MM_YYYY = 0;
	/**
	 * formatDateTime in SQZCommonApis switches on these four values, and any other value falls to
	 * a compact pattern without separators.
	 */
	public final static int DATE_FORMAT_MM_DD_YYYY = 1;
	public final static int DATE_FORMAT_YYYY_MM_DD = 2;
	public final static int DATE_FORMAT_TIME = 3;
	
	// database file name
	public final static String DB_FILE_NAME = "ffs.db";
	
	// google license
	public final static String GOOGLE_SKU = "freeftpserver";
	public final static String GOOGLE_LICENSE_KEY = "YOUR_LICENSE_KEY";
	
	public final static String KEY_OPTION_VERSION = "APPVERSION";
	
	// option keys
	public final static String KEY_OPTION_USER_MANAGEMENT = "KEY_OPTION_USER_MANAGEMENT";
	public final static String KEY_OPTION_IP_ACCESS_FILTER = "KEY_OPTION_IP_ACCESS_FILTER";
	public final static String KEY_OPTION_SSL = "KEY_OPTION_SSL";
	
	// options: basic
	public final static String KEY_OPTION_BASIC_TCP_LISTEN_PORT = "KEY_OPTION_BASIC_TCP_LISTEN_PORT";
	public final static String KEY_OPTION_BASIC_ACTIVE_MODE = "KEY_OPTION_BASIC_ACTIVE_MODE";
	public final static String KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS = "KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS";
	public final static String KEY_OPTION_BASIC_MAX_IDLE_SECONDS = "KEY_OPTION_BASIC_MAX_IDLE_SECONDS";
	/**
	 * The value leaves out the MODE that the constant's name has, so searching for the name's text
	 * does not find this key's string.
	 */
	public final static String KEY_OPTION_BASIC_PASSIVE_MODE_EXTERNAL_IP = "KEY_OPTION_BASIC_PASSIVE_EXTERNAL_IP";
	public final static String KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE = "KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE";
	public final static String KEY_OPTION_BASIC_AUTO_START_ON_BOOT = "KEY_OPTION_BASIC_AUTO_START_ON_BOOT";
	public final static String KEY_OPTION_BASIC_KEEP_DEVICE_WAKE = "KEY_OPTION_BASIC_KEEP_DEVICE_WAKE";
	public final static String KEY_OPTION_BASIC_LOGIN_BANNER = "KEY_OPTION_BASIC_LOGIN_BANNER";
	public final static String KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS = "KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS";
	
	// options: user management
	public final static String KEY_OPTION_USER_MANAGEMENT_USER_NAME = "KEY_OPTION_USER_MANAGEMENT_USER_NAME";
	/**
	 * Per-user option keys; max login connections and max idle seconds also appear among the basic
	 * keys above, each under its own distinct string.
	 */
	public final static String KEY_OPTION_USER_MANAGEMENT_USER_ENABLED = "KEY_OPTION_USER_MANAGEMENT_USER_ENABLED";
	public final static String KEY_OPTION_USER_MANAGEMENT_LOGIN_PASSWORD = "KEY_OPTION_USER_MANAGEMENT_LOGIN_PASSWORD";
	public final static String KEY_OPTION_USER_MANAGEMENT_HOME_DIR = "KEY_OPTION_USER_MANAGEMENT_HOME_DIR";
	public final static String KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION = "KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION";
	public final static String KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_CONNECTIONS = "KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_CONNECTIONS";
	public final static String KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_PER_IP = "KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_PER_IP";
	public final static String KEY_OPTION_USER_MANAGEMENT_MAX_IDLE_SECONDS = "KEY_OPTION_USER_MANAGEMENT_MAX_IDLE_SECONDS";
	public final static String KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE = "KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE";
	public final static String KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE = "KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE";
	
	// options: logs
	public final static String KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL = "KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL";
	public final static String KEY_OPTION_LOGS_DATABASE_LOG_LEVEL = "KEY_OPTION_LOGS_DATABASE_LOG_LEVEL";
	public final static String KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES = "KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES";
	public final static String KEY_OPTION_LOGS_AUTO_EXPORT_LOG = "KEY_OPTION_LOGS_AUTO_EXPORT_LOG";
	public final static String KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS = "KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS";
	public final static String KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT = "KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT";
	public final static String KEY_OPTION_LOGS_DATABASE_FILE_LOCATION = "KEY_OPTION_LOGS_DATABASE_FILE_LOCATION";
	
	// options: IP Access Filter
	public final static String KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE = "KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE";
	public final static String KEY_OPTION_IP_ACCESS_FILTER_IP_LIST = "KEY_OPTION_IP_ACCESS_FILTER_IP_LIST";
	
	// option: SSL
	public final static String KEY_OPTION_SSL_TYPE = "KEY_OPTION_SSL_TYPE";
	public final static String KEY_OPTION_SSL_KEY_STORE_FILE = "KEY_OPTION_SSL_KEY_STORE_FILE";
	public final static String KEY_OPTION_SSL_KEY_STORE_FILE_PASSWORD = "KEY_OPTION_SSL_KEY_STORE_FILE_PASSWORD";
	
	// common
	public final static String KEY_VALUE_ENABLED = "ENABLED";
	/**
	 * Plain words, unlike the fully prefixed filter type and SSL type values below.
	 */
	public final static String KEY_VALUE_DISABLED = "DISABLED";
	
	// filter type
	public final static String KEY_VALUE_FILTER_TYPE_WHITE_LIST = "KEY_VALUE_FILTER_TYPE_WHITE_LIST";
	public final static String KEY_VALUE_FILTER_TYPE_BLACK_LIST = "KEY_VALUE_FILTER_TYPE_BLACK_LIST";
	
	// ssl
	public final static String SSL_TYPE_IMPLICIT = "SSL_TYPE_IMPLICIT";
	public final static String SSL_TYPE_EXPLICIT = "SSL_TYPE_EXPLICIT";
	
	// ssl key store
	public final static String SSL_DEFAULT_KEYSTORE_FILE = "ffs.jks";
	/**
	 * Pairs with SSL_DEFAULT_KEYSTORE_FILE just above.
	 */
	public final static String SSL_DEFAULT_KEYSTORE_FILE_PASSWORD = "111111";
}
