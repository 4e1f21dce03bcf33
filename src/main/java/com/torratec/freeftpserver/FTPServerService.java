/*
 * Runs an Apache FtpServer inside a foreground Android service and reports its activity to the UI
 * through local broadcasts. onCreate reads the app's option store, opens the log database and
 * moves the service to the foreground. onStartCommand launches run() on one worker thread, which
 * writes the user properties file, builds the listener with its data-connection, SSL and IP-filter
 * settings, and starts the server. It then polls once a second until onDestroy sets mbFlagStop.
 * The inner ftplet logs every command and reply and keeps mSQZUserStatus up to date; FTP threads
 * and the polling loop both lock on that object.
 */
package com.torratec.freeftpserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletContext;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.ipfilter.DefaultIpFilter;
import org.apache.ftpserver.ipfilter.IpFilterType;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;

public class FTPServerService extends Service implements Runnable {

	/**
	 * Name of the file under getFilesDir() that generateUserProprityFile writes and run() hands to
	 * the properties user manager; the two must agree.
	 */
	static final String USER_PROPRITY_FILE = "user.proprity";
	/**
	 * Set by onStartCommand before the worker thread starts and cleared on every exit path of
	 * run(), so repeated start commands never launch a second server thread.
	 */
	boolean mbFlagRunning;
	/**
	 * Written by onDestroy on the main thread and read by the worker loop, hence volatile; it also
	 * mutes listener errors while the server is shutting down.
	 */
	volatile boolean mbFlagStop;
	/**
	 * Broadcast threshold read once in onCreate: a message is sent to the UI only when its level
	 * is numerically at or below this value.
	 */
	int miLogLevelConsole;
	LocalBroadcastManager mLocalBroadcastManager;
	SQZAppGlobalVars mSQZAppGlobalVars;
	SQZServerStatus mSQZServerStatus;
	/**
	 * Map from FTP session id to that session's status fields; the object itself is the lock for
	 * every read and write of the map.
	 */
	SQZUserStatus mSQZUserStatus;

	/**
	 * Called from onConnect; a second entry with the same id replaces the first.
	 */
	public void addUserStatus(String strID, HashMap<String, String> hashMapUserStatus) {
		synchronized (mSQZUserStatus) {
			mSQZUserStatus.mHashMapData.put(strID, hashMapUserStatus);
		}
	}

	/**
	 * Called from onDisconnect; any exception is swallowed so a disconnect callback never fails
	 * because of status bookkeeping.
	 */
	public void removeUserStatus(String strID) {
		try {
			synchronized (mSQZUserStatus) {
				mSQZUserStatus.mHashMapData.remove(strID);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The timestamp is taken once, so the broadcast record and the database row carry the same
	 * time. The console threshold only gates the broadcast. Every message is passed to the
	 * database, whose own level was set in onCreate. The record is serialized with objectToString
	 * because the receiver rebuilds it from the string extra.
	 */
	public void doLog(int iLogLevel, String strLogMessage) {
		long lDateTime = System.currentTimeMillis();
		if (iLogLevel <= miLogLevelConsole) {
			Intent intent = new Intent();
			SQZLogRecord sqzLogRecord = new SQZLogRecord();
			sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME, String.valueOf(lDateTime));
			sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL, String.valueOf(iLogLevel));
			sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE, strLogMessage);
			String strData = SQZCommonApis.objectToString(sqzLogRecord);
			intent.setAction(SQZCommon.BROADCAST_LOG);
			intent.putExtra(SQZCommon.KEY_UI_DATA_LOG, strData);
			mLocalBroadcastManager.sendBroadcast(intent);
		}
		mSQZDatabaseLogs.doLog(lDateTime, iLogLevel, strLogMessage);
	}

	public void doLogE(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_ERROR, strLogMessage);
	}

	public void doLogW(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_WARNING, strLogMessage);
	}

	public void doLogI(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_INFORMATION, strLogMessage);
	}

	public void doLogD(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_DEBUG, strLogMessage);
	}

	public void doSendServerStatus() {
		Intent intent = new Intent();
		String strServerStatus;

		if (mbFlagStop) {
			strServerStatus = getString(R.string.ftp_service_service_stopped);
		} else {
			String strIP3G = SQZCommonApis.getIpAddress();
			if (strIP3G.equals("")) {
				strServerStatus = getString(R.string.ftp_service_service_warning_no_connection);
			} else {
				strServerStatus = getString(R.string.ftp_service_service_status_running_on);
				strServerStatus += " ftp://" + strIP3G + ":" + mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_TCP_LISTEN_PORT);
			}
		}
		intent.setAction(SQZCommon.BROADCAST_SERVER_STATUS);
		intent.putExtra(SQZCommon.KEY_UI_DATA_SERVER_STATUS, strServerStatus);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Reads the live sessions from the listener. Before run() has created mListener, or while it
	 * is stopping, this throws; the method then returns without broadcasting and logs only if no
	 * stop was requested. Sessions with no entry in the map are skipped.
	 */
	public void doSendUserStatus() {
		String strID;
		HashMap<String, String> hashMapUserStatus;
		Set<FtpIoSession> session;
		Iterator<FtpIoSession> iterator;
		try {
			session = mListener.getActiveSessions();
			iterator = session.iterator();
		} catch (Exception e) {
			if (!mbFlagStop) {
				doLogE(e.toString());
			}
			return;
		}
		String strData;
		// The map is refreshed and serialized under one lock, so the broadcast snapshot never
		// mixes old and new fields while ftplet threads are writing.
		synchronized (mSQZUserStatus) {
			while (iterator.hasNext()) {
				FtpIoSession ftpIoSession = iterator.next();
				strID = ftpIoSession.getSessionId().toString();
				hashMapUserStatus = mSQZUserStatus.mHashMapData.get(strID);
				if (hashMapUserStatus != null) {
					// Integer division truncates: a last access 65,400 ms ago is reported as 65
					// idle seconds.
					hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_IDLE_SECONDS, String.valueOf((System.currentTimeMillis() - ftpIoSession.getLastAccessTime()
							.getTime()) / 1000));
					FtpReply ftpreplyLast = ftpIoSession.getLastReply();
					if (ftpreplyLast != null) {
						// The session's last reply text is stored as-is; an empty string marks a
						// session that has not been answered yet.
						hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_LAST_OPERATION, ftpreplyLast.toString());
					} else {
						hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_LAST_OPERATION, "");
					}
				}
			}
			strData = SQZCommonApis.objectToString(mSQZUserStatus);
		}
		Intent intent = new Intent();
		intent.setAction(SQZCommon.BROADCAST_USER_STATUS);
		intent.putExtra(SQZCommon.KEY_UI_DATA_ONLINE_USERS, strData);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Order matters here. The config must be loaded before the log levels are parsed, and the log
	 * database must be open before the first doLog call at the end, because doLog always writes to
	 * it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		mPowerManager = null;
		mWakeLock = null;
		mSQZAppGlobalVars = (SQZAppGlobalVars) getApplicationContext();
		mSQZConfig = mSQZAppGlobalVars.getConfig();
		// The option is stored as text; Integer.valueOf throws if it is not numeric, and onCreate
		// then fails.
		miLogLevelConsole = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL));
		stopForeground(true);
		mbFlagStop = false;
		mbFlagRunning = false;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(FTPServerService.this);
		mSQZServerStatus = new SQZServerStatus();
		mSQZUserStatus = new SQZUserStatus();
		mSQZDatabaseLogs = new SQZDatabaseLogs(this, mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION));
		mSQZDatabaseLogs.openDatabase();
		mSQZDatabaseLogs.setLogLevel(Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_LOG_LEVEL)));

		// To make this a foreground service, we need to build its
		// ongoing notification.  Start by creating a new Notification
		// that is initialized with the appropriate icon and time for
		// it to display.
		Intent notificationIntent = new Intent(this, ActivityMain.class);
		// Tapping the ongoing notification opens ActivityMain; request code and flags are both 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Notification.Builder builder = new Notification.Builder(this)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(getString(R.string.ftp_service_service_running))
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(pendingIntent);
		Notification notification;
		// Notification.Builder.build() exists only from API 16; older releases use the equivalent
		// getNotification().
		if (Build.VERSION.SDK_INT >= 16) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		// Make this service run in the foreground, supplying the ongoing
		// notification to be shown to the user while in this state.
		startForeground(11, notification);
		// This line is logged once the service is in the foreground but before any server thread
		// exists.
		doLogI(getString(R.string.ftp_service_service_ready));
	}

	/**
	 * Only releases the wake lock that run() may have acquired; the FTP server itself is stopped
	 * in onDestroy.
	 */
	public void releaseResources() {
		if (mWakeLock != null) {
			try {
				mWakeLock.release();
			} catch (Exception e) {
				doLogW(getString(R.string.ftp_service_service_warning_wake_lock_release) + e.toString());
			}
		}
	}

	@Override
	public void onDestroy() {
		// The stop flag is raised before the server is stopped, so failures in doSendUserStatus
		// from the closing listener are not logged as errors. If run() never created mFtpServer,
		// the stop call throws and the exception is ignored.
		releaseResources();
		mbFlagStop = true;
		try {
			mFtpServer.stop();
		} catch (Exception e) {
		}
		mSQZDatabaseLogs.closeDatabase();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!mbFlagRunning) {
			mbFlagRunning = true;
			new Thread(this).start();
		}
		// If the process is killed, the system restarts the service and redelivers the intent; the
		// intent's contents are not read.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Copies a raw resource to targetFile in 1 KB chunks, overwriting any existing file. Errors
	 * are printed only and are not returned to the caller.
	 */
	private void copyResourceFile(int rid, String targetFile) {
		InputStream fin = getResources().openRawResource(rid);
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = fin.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Places the bundled raw keystore in the files directory under the default keystore name;
	 * run() then points the SSL configuration at that path.
	 */
	boolean generateSSLKeyStoreFile() {
		doLogD("Generate SSL KeyStore file");
		copyResourceFile(R.raw.ffs, getFilesDir() + "/" + SQZCommon.SSL_DEFAULT_KEYSTORE_FILE);
		doLogD(getString(R.string.common_done));

		return true;
	}

	/**
	 * Builds a properties file for PropertiesUserManagerFactory with one block of keys per
	 * configured user, each prefixed ftpserver.user.<name>. The file is rewritten on every start,
	 * so edited users take effect at the next start. An empty user list produces an empty file.
	 * The method returns false only when writing the file fails.
	 */
	boolean generateUserProprityFile() {
		String strFileData = "";
		String strPrefix;

		doLogD("Generate user proprity file");
		ArrayList<HashMap<String, String>> arrayListHashMapUsers = mSQZConfig.mSQZConfigData.mArrayListHashMapUsers;
		for (HashMap<String, String> hashMapUserConfig : arrayListHashMapUsers) {
			strPrefix = "ftpserver.user." + hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_NAME);
			strFileData += String.format("%s.userpassword=%s", strPrefix, hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_LOGIN_PASSWORD));
			strFileData += "\n";
			strFileData += String.format("%s.homedirectory=%s", strPrefix, hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_HOME_DIR));
			strFileData += "\n";
			// Only the exact enabled value turns the flag on; any other value, including an empty
			// one, writes false.
			if (hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_ENABLED).equals(SQZCommon.KEY_VALUE_ENABLED)) {
				strFileData += String.format("%s.enableflag=true", strPrefix);
			} else {
				strFileData += String.format("%s.enableflag=false", strPrefix);
			}
			strFileData += "\n";
			if (hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION).equals(SQZCommon.KEY_VALUE_ENABLED)) {
				strFileData += String.format("%s.writepermission=true", strPrefix);
			} else {
				strFileData += String.format("%s.writepermission=false", strPrefix);
			}
			strFileData += "\n";
			strFileData += String.format("%s.maxloginnumber=%s", strPrefix, hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_CONNECTIONS));
			strFileData += "\n";
			strFileData += String.format("%s.maxloginperip=%s", strPrefix, hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_PER_IP));
			strFileData += "\n";
			strFileData += String.format("%s.idletime=%s", strPrefix, hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_IDLE_SECONDS));
			strFileData += "\n";
			// Rates are configured in KB/s and written in bytes per second: 50 becomes 51200.
			strFileData += String.format("%s.uploadrate=%s", strPrefix,
				Integer.valueOf(hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE)) * 1024);
			strFileData += "\n";
			strFileData += String.format("%s.downloadrate=%d", strPrefix,
				Integer.valueOf(hashMapUserConfig.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE)) * 1024);
			strFileData += "\n";
			// A blank line separates one user's block from the next.
			strFileData += "\n";
		}
		try {
			File fileUserProprityConfig = new File(getFilesDir() + "/" + USER_PROPRITY_FILE);
			// The false append flag truncates the file, so users deleted from the config do not
			// survive from an earlier run.
			FileOutputStream fos = new FileOutputStream(fileUserProprityConfig, false);
			fos.write(strFileData.getBytes());
			fos.close();
		} catch (Exception e) {
			doLogE(getString(R.string.ftp_service_service_error_generating_config_file) + e.toString());
			return false;
		}

		doLogD(getString(R.string.common_done));
		return true;
	}

	PowerManager.WakeLock mWakeLock;
	PowerManager mPowerManager;

	@Override
	public void run() {
		doLogI(getString(R.string.ftp_service_service_starting));

		// FULL_WAKE_LOCK keeps the CPU and screen on while the server runs. A failure to acquire
		// it is only a warning, and the server still starts.
		if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_KEEP_DEVICE_WAKE).equals(SQZCommon.KEY_VALUE_ENABLED)) {
			try {
				mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.torratec.freeftpserver");
				mWakeLock.acquire();
			} catch (Exception e) {
				doLogW(getString(R.string.ftp_service_service_warning_wake_lock_acquire) + e.toString());
			}
		}
		// On failure, the running flag is cleared so a later start command can try again.
		if (!generateUserProprityFile()) {
			releaseResources();
			doLogI(getString(R.string.ftp_service_service_stopped));
			mbFlagRunning = false;
			return;
		}

		// Create the server.
		try {
			PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
			File fileUser = new File(getFilesDir() + "/" + USER_PROPRITY_FILE);
			userManagerFactory.setFile(fileUser);
			// Passwords are stored and compared as plain text.
			userManagerFactory.setPasswordEncryptor(new PasswordEncryptor() {
					@Override
					public String encrypt(String password) {
						return password;
					}

					@Override
					public boolean matches(String passwordToCheck, String storedPassword) {
						return passwordToCheck.equals(storedPassword);
					}
				}
			);

			mServerFactory = new FtpServerFactory();
			// createUserManager reads the file written by generateUserProprityFile, so that file
			// must exist before this point.
			mServerFactory.setUserManager(userManagerFactory.createUserManager());

			// Create and set listener.
			ListenerFactory listenerFactory = new ListenerFactory();
			listenerFactory.setPort(Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_TCP_LISTEN_PORT)));
			// The same idle-seconds option sets both the control-connection timeout and the
			// data-connection idle time below.
			listenerFactory.setIdleTimeout(Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_MAX_IDLE_SECONDS)));

			// Create and set dataConnectionConfig
			DataConnectionConfigurationFactory dccFactory = new DataConnectionConfigurationFactory();
			dccFactory.setIdleTime(Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_MAX_IDLE_SECONDS)));

			if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_ACTIVE_MODE).equals(SQZCommon.KEY_VALUE_ENABLED)) {
				dccFactory.setActiveEnabled(true);
			} else {
				dccFactory.setActiveEnabled(false);
			}

			String strValue = mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE);
			// An empty option leaves the library's default passive ports in place.
			if (!strValue.equals("")) {
				dccFactory.setPassivePorts(strValue);
			}
			strValue = mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_EXTERNAL_IP);
			if (!strValue.equals("")) {
				dccFactory.setPassiveExternalAddress(strValue);
			}
			listenerFactory.setDataConnectionConfiguration(dccFactory.createDataConnectionConfiguration());

			// Create and set connectionConfig
			ConnectionConfigFactory ccFactory = new ConnectionConfigFactory();
			ccFactory.setMaxLogins(Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS)));
			// The option is in seconds and the library expects milliseconds: 3 becomes 3000.
			ccFactory.setLoginFailureDelay(
				Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS)) * 1000);
			mServerFactory.setConnectionConfig(ccFactory.createConnectionConfig());

			Map<String, Ftplet> mapFtplets = new HashMap<String, Ftplet>();
			// Registering the ftplet routes every connect, command, reply and disconnect through
			// the callbacks in SQZFtplet below.
			mapFtplets.put("SQZFtplet", new SQZFtplet());
			mServerFactory.setFtplets(mapFtplets);

			if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_SSL).equals(SQZCommon.KEY_VALUE_ENABLED)) {
				if (!generateSSLKeyStoreFile()) {
					releaseResources();
					doLogI(getString(R.string.ftp_service_service_stopped));
					mbFlagRunning = false;
					return;
				}
				SslConfigurationFactory sslConfigurationFactory = new SslConfigurationFactory();
				File fileKeyStore = new File(getFilesDir() + "/" + SQZCommon.SSL_DEFAULT_KEYSTORE_FILE);
				sslConfigurationFactory.setKeystoreFile(fileKeyStore);
				sslConfigurationFactory.setKeystorePassword(SQZCommon.SSL_DEFAULT_KEYSTORE_FILE_PASSWORD);
				SslConfiguration sslConfiguration = sslConfigurationFactory.createSslConfiguration();
				listenerFactory.setSslConfiguration(sslConfiguration);

				// Explicit FTPS keeps a plain control connection until the client asks for TLS
				// with AUTH; implicit FTPS starts TLS as soon as the client connects.
				if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_SSL_TYPE).equals(SQZCommon.SSL_TYPE_EXPLICIT)) {
					listenerFactory.setImplicitSsl(false);
				} else {
					listenerFactory.setImplicitSsl(true);
				}
			}

			// Set ip list.
			if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER).equals(SQZCommon.KEY_VALUE_ENABLED)) {
				DefaultIpFilter ipFilter;

				// A black list denies the listed addresses; any other filter type allows only the
				// listed addresses.
				if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE).equals(SQZCommon.KEY_VALUE_FILTER_TYPE_BLACK_LIST)) {
					ipFilter = new DefaultIpFilter(IpFilterType.DENY);
				} else {
					ipFilter = new DefaultIpFilter(IpFilterType.ALLOW);
				}

				String strList;
				BufferedReader bufferedReader;
				strList = mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_IP_LIST);
				// When the list is null, no filter is attached even though filtering is enabled.
				if (strList != null) {
					bufferedReader = new BufferedReader(new StringReader(strList));
					String strLine = bufferedReader.readLine();
					while (strLine != null) {
						// Each line is one entry. A malformed entry throws out to the catch below,
						// which aborts the whole start.
						ipFilter.add(strLine);
						strLine = bufferedReader.readLine();
					}
					bufferedReader.close();
					listenerFactory.setIpFilter(ipFilter);
				}
			}
			// The listener is kept in a field because doSendUserStatus reads its active sessions
			// on every tick.
			mListener = listenerFactory.createListener();

			mServerFactory.addListener("default", mListener);
			// start the mFtpServer
			mFtpServer = mServerFactory.createServer();
			mFtpServer.start();
		} catch (Exception e) {
			// Any configuration, parse or bind failure releases the wake lock, logs the error,
			// clears the running flag and calls stopSelf(), which leads to onDestroy.
			releaseResources();
			doLogE(getString(R.string.ftp_service_service_error_start_service) + e.toString());
			mbFlagRunning = false;
			stopSelf();
			return;
		}
		doLogI(getString(R.string.ftp_service_service_started));
		// The warning appears only when neither the Wi-Fi address nor the general address lookup
		// returns anything.
		if (SQZCommonApis.getWifiIPAddress(FTPServerService.this).equals("") && SQZCommonApis.getIpAddress().equals("")) {
			doLogW(getString(R.string.ftp_service_service_warning_no_connection));
		}

		// The counter starts at the interval, so the first tick prunes at once; with an interval
		// of N, later pruning happens every N ticks, about N seconds.
		int iInterval = SQZCommon.REMOVE_EXPIRED_LOGS_INTERVAL;
		while (!mbFlagStop) {
			try {
				// An interrupted sleep is ignored; only mbFlagStop ends the loop.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			doSendServerStatus();
			doSendUserStatus();
			doAutoExportLogs();
			if (++iInterval >= SQZCommon.REMOVE_EXPIRED_LOGS_INTERVAL) {
				iInterval = 0;
				removeExpiredLogs();
			}
		}

		// By this point onDestroy has set the stop flag, so the final status broadcast reports the
		// service as stopped.
		doLogI(getString(R.string.ftp_service_service_stopped));
		mbFlagRunning = false;
		doSendServerStatus();
	}

	/**
	 * Exports the current day's logs during the 23:59 minute. The loop calls this about 60 times
	 * in that minute, and mstrLastAutoExportDate limits the export to one successful run per day.
	 */
	void doAutoExportLogs() {
		Date dateToday = new Date();

		if ((dateToday.getHours() == 23) && (dateToday.getMinutes() == 59)) {
			// The day key is month, day of month and four-digit year, each zero-padded, with no
			// separators; it is used for both the duplicate check and the file name.
			String strToday = String.format("%02d%02d%04d", dateToday.getMonth() + 1, dateToday.getDate(), dateToday.getYear() + 1900);
			if (!strToday.equals(mstrLastAutoExportDate)) {
				String strFileName = mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_AUTO_EXPORT_LOG, "");
				// An empty export directory option turns auto-export off.
				if (!strFileName.equals("")) {
					dateToday.setHours(0);
					dateToday.setMinutes(0);
					dateToday.setSeconds(0);
					// The range runs from midnight, truncated to whole seconds, to 23:59:59.999 of
					// the same day, so every record of that day falls inside it.
					long lStartDate = ((dateToday.getTime() / 1000) * 1000);
					dateToday.setHours(23);
					dateToday.setMinutes(59);
					dateToday.setSeconds(59);
					long lEndDate = ((dateToday.getTime() / 1000) * 1000) + 999;
					int iDateFormat = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT));
					strFileName = strFileName + "/auto-export-log-" + strToday + ".txt";
					doLogI(getString(R.string.ftp_service_service_starting_auto_export_logs));
					try {
						FileOutputStream fileOutMain = new FileOutputStream(strFileName, false);
						Iterator<SQZLogRecord> iteratorLogs = mSQZDatabaseLogs.getLogs(lStartDate, lEndDate, SQZCommon.LOG_LEVEL_DEBUG, 0L, 0L, true)
							.iterator();
						while (iteratorLogs.hasNext()) {
							SQZLogRecord sqzLogRecord = iteratorLogs.next();
							String strLogLine = SQZCommonApis.formatDateTime(Long.valueOf(sqzLogRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME)),
								iDateFormat);
							int iLogLevel = Integer.valueOf(sqzLogRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL));
							strLogLine = strLogLine + " [";
							// A level outside the four known values leaves the brackets empty.
							switch (iLogLevel) {
							case SQZCommon.LOG_LEVEL_ERROR:
								strLogLine = strLogLine + getString(R.string.common_log_level_error);
								break;
							case SQZCommon.LOG_LEVEL_WARNING:
								strLogLine = strLogLine + getString(R.string.common_log_level_warning);
								break;
							case SQZCommon.LOG_LEVEL_INFORMATION:
								strLogLine = strLogLine + getString(R.string.common_log_level_information);
								break;
							case SQZCommon.LOG_LEVEL_DEBUG:
								strLogLine = strLogLine + getString(R.string.common_log_level_debug);
								break;
							}
							strLogLine = strLogLine + "] ";
							strLogLine = strLogLine + sqzLogRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE);
							fileOutMain.write(strLogLine.getBytes());
							// Each record is written on its own CRLF-terminated line.
							fileOutMain.write("\r\n".getBytes());
						}
						fileOutMain.close();
					} catch (Exception e) {
						doLogE(getString(R.string.ftp_service_service_auto_export_logs_error) + e.toString());
						// The day key is not saved on failure, so the next tick within the same
						// minute tries the export again.
						return;
					}
					doLogI(getString(R.string.ftp_service_service_auto_export_logs_done));
					mstrLastAutoExportDate = strToday;
				}
			}
		}
	}

	/**
	 * A maximum of 0 days turns pruning off. Otherwise the cutoff is now minus the days in
	 * milliseconds: 7 days subtracts 604,800,000 ms, and older records are removed.
	 */
	void removeExpiredLogs() {
		long lMaxLogDays = Long.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS));
		if (lMaxLogDays != 0) {
			Log.d("ffs", "removeExpiredLogs");
			long lTime = System.currentTimeMillis() - 3600 * lMaxLogDays * 24 * 1000;
			mSQZDatabaseLogs.removeLogs(lTime);
		}
	}

	/**
	 * The empty initial value means the first 23:59 minute after a start always tries an export.
	 */
	String mstrLastAutoExportDate = "";
	FtpServerFactory mServerFactory;
	FtpServer mFtpServer;
	SQZConfig mSQZConfig;
	SQZDatabaseLogs mSQZDatabaseLogs;
	Listener mListener;

	/**
	 * Runs on the server's I/O threads, not the worker thread. It shares the outer service's
	 * logging and the mSQZUserStatus map, and every access to that map is made under its lock.
	 */
	class SQZFtplet extends DefaultFtplet {
		@Override
		public void init(FtpletContext ftpletContext) throws FtpException {
			doLogD("Ftplet init()");
		}

		@Override
		public void destroy() {
			doLogD("Ftplet destroy()");
		}

		/**
		 * Creates the session's status entry when the client connects. The user name stays blank
		 * until a successful PASS, the directory starts at "/", and the idle and last-operation
		 * fields are later filled in by doSendUserStatus.
		 */
		@Override
		public FtpletResult onConnect(FtpSession session) throws FtpException, IOException {
			doLogI(getString(R.string.ftp_service_service_get_new_connection_from)
				+ session.getClientAddress().getAddress().toString());
			HashMap<String, String> hashMapUserStatus = new HashMap<String, String>();
			hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_CONNECTED_TIME, String.valueOf(new Date().getTime()));
			hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_USER_NAME, "");
			hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_LOGIN_IP, session.getClientAddress().getAddress().toString());
			hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_CURRENT_DIR, "/");
			hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_IDLE_SECONDS, "0");
			hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_LAST_OPERATION, "");
			addUserStatus(session.getSessionId().toString(), hashMapUserStatus);
			return FtpletResult.DEFAULT;
		}

		@Override
		public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
			FtpletResult result = FtpletResult.DEFAULT;
			String strRequest;
			// The command is upper-cased with Locale.US, so a lower-case "syst" still matches
			// under any device locale.
			String strCommand = request.getCommand().toUpperCase(Locale.US);
			if (strCommand.equals("SYST")) {
				strRequest = request.getRequestLine();
				doLogI(session.getClientAddress().getAddress().toString() + "> " + strRequest);
				String strReply = "UNIX Type: Acme Free FTP Server for Android. http://www.acme.example\n"
					+ mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_BANNER);
				// The ftplet answers SYST itself with a 215 reply that includes the configured
				// login banner. Returning SKIP stops the library from sending its own SYST reply.
				session.write(new DefaultFtpReply(FtpReply.REPLY_215_NAME_SYSTEM_TYPE, strReply));
				result = FtpletResult.SKIP;
				doLogI(session.getClientAddress().getAddress().toString() + "< "
					+ String.valueOf(FtpReply.REPLY_215_NAME_SYSTEM_TYPE) + " " + strReply);
			} else
			if (strCommand.equals("PASS")) {
				// Never log the password itself.
				strRequest = "PASS ********";
				doLogI(session.getClientAddress().getAddress().toString() + "> " + strRequest);
			} else {
				// The line break is stripped so each logged request takes one line.
				strRequest = request.getRequestLine().replace("\r\n", "");
				doLogI(session.getClientAddress().getAddress().toString() + "> " + strRequest);
			}
			return result;
		}

		@Override
		public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) throws FtpException, IOException {
			// The reply text ends in CRLF, which is removed so each logged reply takes one line.
			String strReply = reply.toString().replace("\r\n", "");
			int iReplyCode = reply.getCode();
			switch (iReplyCode) {
			// Only a 421 reply, which closes the control connection, is logged as a warning; every
			// other reply is logged as information.
			case FtpReply.REPLY_421_SERVICE_NOT_AVAILABLE_CLOSING_CONTROL_CONNECTION:
				doLogW(session.getClientAddress().getAddress().toString() + "< " + strReply);
				break;
			default:
				doLogI(session.getClientAddress().getAddress().toString() + "< " + strReply);
				break;
			}

			String strCommand = request.getCommand().toUpperCase(Locale.US);

			// Tracks the directory as text, from the argument alone: an absolute argument replaces
			// it, and a relative one is appended. For example, "/" plus "pub" gives "/pub", and
			// "/pub" plus "docs" gives "/pub/docs".
			if (strCommand.equals("CWD")) {
				String strCWD = request.getArgument();
				if (strCWD != null) {
					String strID = session.getSessionId().toString();
					synchronized (mSQZUserStatus) {
						HashMap<String, String> hashMapUserStatus = mSQZUserStatus.mHashMapData.get(strID);
						if (strCWD.startsWith("/")) {
							hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_CURRENT_DIR, strCWD);
						} else {
							String strOldPath = hashMapUserStatus.get(SQZCommon.KEY_USER_STATUS_CURRENT_DIR);
							if (strOldPath.equals("/")) {
								hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_CURRENT_DIR, strOldPath + strCWD);
							} else {
								hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_CURRENT_DIR, strOldPath + "/" + strCWD);
							}
						}
					}
				}
				doLogD("CWD: " + request.getArgument());
			} else
			if (strCommand.equals("PASS")) {
				String strID = session.getSessionId().toString();
				synchronized (mSQZUserStatus) {
					HashMap<String, String> hashMapUserStatus = mSQZUserStatus.mHashMapData.get(strID);
					// No user is set on the session after a failed login.
					if (session.getUser() != null) {
						hashMapUserStatus.put(SQZCommon.KEY_USER_STATUS_USER_NAME, session.getUser().getName());
					}
				}
			}
			return FtpletResult.DEFAULT;
		}

		@Override
		public FtpletResult onDisconnect(FtpSession session) throws FtpException, IOException {
			doLogI(getString(R.string.ftp_service_service_connection_released_from)
				+ session.getClientAddress().getAddress().toString());
			// Removing the entry stops the disconnected session from appearing in later status
			// broadcasts.
			removeUserStatus(session.getSessionId().toString());
			return FtpletResult.DEFAULT;
		}
	}
}
