/*
 * Main screen of an FTP server app: it loads or creates the configuration, opens the logs
 * database, starts or stops the server service, and shows either console log lines or online users
 * in one list. A local broadcast receiver stores incoming log records, server status and user
 * status in fields. A background thread started by onClickStartServer posts an update message
 * every second to DisplayHandler. refreshStatus checks whether the service process is running,
 * redraws the status text and refreshes the logs adapter only when the receiver has set
 * mbFlagUIRefresh. In-app billing can remove the ad view and store a serialized license in
 * preferences.
 */
package com.torratec.freeftpserver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torratec.sqzads.havead.SQZAd;
import com.torratec.sqziab.IabHelper;
import com.torratec.sqziab.IabResult;
import com.torratec.sqziab.Inventory;
import com.torratec.sqziab.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Runnable so that onClickStartServer can run this activity's run() loop on a new
 * Thread while the server is active.
 */
public class ActivityMain extends Activity implements Runnable {

	/**
	 * Values for miCurrentDisplay; they pick which adapter mListViewMain shows and whether user
	 * status broadcasts sort the user keys.
	 */
	final int DISPLAY_STATUS_CONSOLE_LOGS = 0;
	final int DISPLAY_STATUS_ONLINE_USERS = 1;
	
	PopupWindow mPopupWindowMenu;
	IabHelper mHelper;
	boolean mbIABSupported;
	String mstrIABNotSupport;
	public SharedPreferences mSharedPreferences;
	public SharedPreferences.Editor mSharedPreferencesEditor;
	/**
	 * Preference key under which doPurchaseSuccessfully stores the hex-encoded serialized license
	 * map.
	 */
	final String PREFERENCE_KEY_LICENSE = "applicense";
	/**
	 * Rebuilt on each successful purchase with three entries under keys 0, 1 and 2.
	 */
	HashMap<Integer, String> mHashMapLicense;
	/**
	 * Set by refreshStatus from the running-services scan; onClickStartServer refuses to start
	 * while it is true, and onClickStopServer acts only when it is true.
	 */
	boolean mbFlagServiceRunning;
	SQZConfig mSQZConfig;
	SQZDatabaseLogs mSQZDatabaseLogs;
	IntentFilter intentFilter;
	BroadcastReceiverLog mBroadcastReceiverLog;
	LocalBroadcastManager mLocalBroadcastManager;
	int miCurrentDisplay;
	ListView mListViewMain;
	LayoutInflater mLayoutInflaterUserStatus;
	ViewGroup mViewGroupHeaderUserStatus;
	TextView mTextViewStatus;
	LinearLayout mLinearLayoutConsoleLogs;
	LinearLayout mLinearLayoutOnlineUsers;
	boolean mbFlagFirstTime;
	DisplayHandler mDisplayHandler;
	SQZAppGlobalVars mSQZAppGlobalVars;
	/**
	 * Loop condition of run(): onClickStartServer clears it before starting the thread, and
	 * onClickStopServer and onDestroy set it to end the loop.
	 */
	boolean mbFlagStop;
	/**
	 * Replaced as a whole on each user status broadcast; it stays null until the first one
	 * arrives.
	 */
	HashMap<String, HashMap<String, String>> mHashMapUserStatus;
	/**
	 * Rebuilt only when a user status broadcast arrives while the online users display is active.
	 */
	List<String> mListKeyUserStatusSorted;
	ArrayList<SQZLogRecord> mArrayListLogRecords;
	/**
	 * Upper bound on mArrayListLogRecords; the receiver drops the oldest records beyond it.
	 */
	int miMaxConsoleLogs;
	int miLogDateTimeDisplayFormat;
	int miLogLevelConsole;
	String mstrServerStatus;
	String mstrUserStatus;
	AdapterActivityMainUserStatus mAdapterActivityMainUserStatus;
	AdapterActivityMainLogs mAdapterActivityMainLogs;
	/**
	 * Set by the receiver after a log record is added and cleared by refreshStatus after it
	 * notifies the logs adapter, so any number of records between refreshes trigger one redraw.
	 */
	boolean mbFlagUIRefresh;
	
	SQZAd mSQZAd;
	/**
	 * Every path of setupIAB sets this to true: at once when already purchased, in the setup
	 * callback, or in the exception handler.
	 */
	boolean mbFlagIABSetupFinished;
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	
	/**
	 * When the purchase flag is already set, billing is skipped and mHelper and all three
	 * listeners stay null; onClickMenu then inflates the other menu layout.
	 */
	public void setupIAB() {
		mbFlagIABSetupFinished = false;
		mbIABSupported = false;
		
		if (mSQZAppGlobalVars.mbFlagPurchased) {
			//-- IAB SETUP FINISHED --//
			mbFlagIABSetupFinished = true;
		} else {
	        // IAB setup
	        try {
				mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
				// Setup finishes asynchronously, so until the callback reports success
				// mbIABSupported stays false and onClickRemoveAd shows the not-supported dialog.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							mstrIABNotSupport = result.toString();
							mbIABSupported = false;
						} else {
							mbIABSupported = true;
						}
						
						//-- IAB SETUP FINISHED --//
						mbFlagIABSetupFinished = true;
					}
				});
				
				
				/** Callbacks for Consumed Procedure **/
				mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
					// A successful consume is treated as a completed purchase; a failed consume
					// shows the billing error text.
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						if (result.isSuccess()) {
							doPurchaseSuccessfully();
						} else {
							new AlertDialog.Builder(ActivityMain.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(getString(R.string.activity_main_purchase_error) + result.getMessage())
								.setTitle(getString(R.string.common_information))
								.setPositiveButton(R.string.common_ok, null)
								.show();
						}
					}
				};
				
				// On a successful inventory query, the owned purchase for the "freeftpserver" SKU
				// is consumed, and success is then reported through mConsumeFinishedListener.
				mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						if (result.isFailure()) {
							new AlertDialog.Builder(ActivityMain.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(getString(R.string.activity_main_purchase_error) + result.getMessage())
								.setTitle(getString(R.string.common_information))
								.setPositiveButton(R.string.common_ok, null)
								.show();
						} else {
							mHelper.consumeAsync(inventory.getPurchase("freeftpserver"), mConsumeFinishedListener);
						}
					}
				};
				
				mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						if (result.isFailure()) {
							// Failures are told apart by the text of the message; only an
							// already-owned item offers to restore the purchase, and any other
							// failure shows the error text.
							if (result.getMessage().contains("Item Already Owned")) {
								// Item already owned: ask the user to confirm restoring the purchase.
								new AlertDialog.Builder(ActivityMain.this)
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(getString(R.string.common_confirm))
									.setMessage(getString(R.string.activity_main_already_purchased))
									.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											doPurchaseSuccessfully();
										}
									})
									.show();
							} else {
								new AlertDialog.Builder(ActivityMain.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.activity_main_purchase_error) + result.getMessage())
									.setTitle(getString(R.string.common_information))
									.setPositiveButton(R.string.common_ok, null)
									.show();
							}
						} else if (purchase.getSku().equals("freeftpserver")) {
							doPurchaseSuccessfully();
						}
					}
				};
			} catch (Exception ex) {
				mstrIABNotSupport = ex.toString();
				mbIABSupported = false;

				//-- IAB SETUP FINISHED --//
				mbFlagIABSetupFinished = true;
			}
		}
	}
	
	/**
	 * Marks the app as purchased in the shared globals, saves a license to preferences, hides the
	 * ad container and thanks the user, in that order.
	 */
	public void doPurchaseSuccessfully() {
		//-- 1. UPDATE PREFERENCE --//
		mSQZAppGlobalVars.mbFlagPurchased = true;
		
		String strLicense = "";
		try {
			mHashMapLicense = new HashMap<Integer, String>();
			// Entries 0 and 2 each hold twice the current time in milliseconds as a decimal
			// string; a time of 1000 gives "2000", and the two calls may return slightly different
			// times.
			mHashMapLicense.put(0, String.valueOf(System.currentTimeMillis() + System.currentTimeMillis()));
			mHashMapLicense.put(1, "1");
			mHashMapLicense.put(2, String.valueOf(System.currentTimeMillis() + System.currentTimeMillis()));
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(mHashMapLicense);
			oos.close();
			// The map is written with Java object serialization and the resulting bytes are stored
			// as a hex string.
			strLicense = SQZCommonApis.bytesToHexStr(baos.toByteArray());
		} catch (Exception ex) {
		}
		// Private preferences named after the package; commit() writes synchronously before the ad
		// view is hidden.
		mSharedPreferences = getSharedPreferences("com.torratec.freeftpserver", ActivityMain.MODE_PRIVATE);
		mSharedPreferencesEditor = mSharedPreferences.edit();
		mSharedPreferencesEditor.putString(PREFERENCE_KEY_LICENSE, strLicense);
		mSharedPreferencesEditor.commit();
		
		//-- 2. REMOVE AD VIEW --//
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutAd);
		linearLayout.setVisibility(View.GONE);
		
		//-- Message --//
		new AlertDialog.Builder(ActivityMain.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(getString(R.string.activity_main_thank_you_for_purchasing))
			.setTitle(getString(R.string.common_information))
			.setPositiveButton(R.string.common_ok, null)
			.show();
	}
	
	/**
	 * Order matters here: the configuration must exist before the database opens, because the
	 * database path and the log limits come from config options.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Initiates.
		mbFlagUIRefresh = true;
		mbFlagFirstTime = true;
		mstrServerStatus = "";
		mstrUserStatus = "";
		mListViewMain = (ListView)findViewById(R.id.listViewMain);
		mLayoutInflaterUserStatus = getLayoutInflater();
		mViewGroupHeaderUserStatus = (ViewGroup)mLayoutInflaterUserStatus.inflate(R.layout.layout_list_view_user_status_header, mListViewMain, false);
		mTextViewStatus = (TextView)findViewById(R.id.textViewStatus);
		mLinearLayoutConsoleLogs = (LinearLayout)findViewById(R.id.linearLayoutConsoleLogs);
		mLinearLayoutOnlineUsers = (LinearLayout)findViewById(R.id.linearLayoutOnlineUsers);
		mDisplayHandler = new DisplayHandler();
		mDisplayHandler.mActivityMain = this;
		// Requires the application object to be an SQZAppGlobalVars, which holds the config,
		// database and purchase flag shared with other components.
		mSQZAppGlobalVars = (SQZAppGlobalVars)getApplicationContext();

		// Sets the first display.
		miCurrentDisplay = DISPLAY_STATUS_CONSOLE_LOGS;
		
		// LOAD OR INIT CONFIG_DATA.
		mSQZConfig = new SQZConfig(this);
		// A missing or unreadable config is replaced by defaults; if even that fails the activity
		// finishes before the receiver is registered, which is why onDestroy checks
		// mLocalBroadcastManager for null.
		if (mSQZConfig.loadConfigData() == false) {
			if (mSQZConfig.initConfigData() == true) {
				Toast.makeText(this, getString(R.string.common_ui_default_options_created), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.common_ui_create_default_options_error), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		mSQZAppGlobalVars.setConfig(mSQZConfig);
		
		// OPEN LOGS DATABASE.
		mSQZDatabaseLogs = null;
		// mSQZDatabaseLogs was just set to null, so doOpenDatabase has no earlier database to
		// close.
		doOpenDatabase();
		
		// Gets the maximum number of console log lines.
		miMaxConsoleLogs = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES));
		
		// Initiates CONSOLE_LOGS ListView.
		mArrayListLogRecords = new ArrayList<SQZLogRecord>();
		// Integer.valueOf throws NumberFormatException if the stored option is not a decimal
		// number.
		miLogDateTimeDisplayFormat = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT));
		miLogLevelConsole = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL));
		mAdapterActivityMainLogs = new AdapterActivityMainLogs(this);
		mListViewMain.setAdapter(mAdapterActivityMainLogs);
		
		// Initiates ONLINE_USERS ListView.
		mHashMapUserStatus = null;
		mAdapterActivityMainUserStatus = new AdapterActivityMainUserStatus(this);

		// Sets BroadcastReceiverLog.
		intentFilter = new IntentFilter();
		intentFilter.addAction(SQZCommon.BROADCAST_LOG);
		intentFilter.addAction(SQZCommon.BROADCAST_SERVER_STATUS);
		intentFilter.addAction(SQZCommon.BROADCAST_USER_STATUS);
		mBroadcastReceiverLog = new BroadcastReceiverLog();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered through LocalBroadcastManager, so only broadcasts sent inside this process
		// with one of the three actions reach the receiver; onDestroy unregisters it.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiverLog, intentFilter);
		
		// MAY BE TRIGGERED BY BOOT COMPLETE RECEIVER.
		Intent intent = getIntent();
		String strFlagBoot = null;
		try {
			// With no extras getExtras() returns null and the NullPointerException is caught, so a
			// normal launch leaves strFlagBoot null.
			Bundle extras = intent.getExtras();
			strFlagBoot = extras.getString(SQZCommon.KEY_FLAG_BOOT_COMPLETE);
		} catch (Exception ex) {
			strFlagBoot = null;
		}
		
		// A boot-time launch either starts the server or closes the activity at once, depending on
		// the auto-start option; finish() does not return, so the rest of onCreate still runs.
		if (strFlagBoot != null) {
			if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT).equals(SQZCommon.KEY_VALUE_ENABLED)) {
				onClickStartServer(null);
			} else {
				finish();
			}
		} else {
			// On a normal launch the same option also starts the server right away.
			if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT).equals(SQZCommon.KEY_VALUE_ENABLED)) {
				onClickStartServer(null);
			}
		}
		
		// In-App Billing
		setupIAB();

		// AUTO REFRESH STATUS.
		refreshStatus();
		
		// START SERVER IF SERVICE IS RUNNING ALREADY, unless auto start above has done it.
		if (mbFlagServiceRunning == true && !mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT).equals(SQZCommon.KEY_VALUE_ENABLED)) {
			mbFlagServiceRunning = false;
			onClickStartServer(null);
		}
		
		//-- <SQZADS> --//
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutAd);
		// The ad is created only for unpurchased installs; mSQZAd stays null otherwise, and the
		// lifecycle methods check for that.
		if (mSQZAppGlobalVars.mbFlagPurchased) {
			linearLayout.setVisibility(View.GONE);
		} else {
			mSQZAd = new SQZAd(this, linearLayout, true, "YOUR_AD_UNIT_ID");
		}
	}

	/**
	 * Called from the popup menu, so mPopupWindowMenu is expected to exist.
	 */
	public void onClickRemoveAd(View v) {
		mPopupWindowMenu.dismiss();
	
		if (mbIABSupported == false) {
			new AlertDialog.Builder(ActivityMain.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(getString(R.string.activity_main_in_app_billing_not_supported) + mstrIABNotSupport)
				.setTitle(getString(R.string.common_information))
				.setPositiveButton(R.string.common_ok, null)
				.show();
		} else {
			// Request code 10001 comes back through onActivityResult to
			// mHelper.handleActivityResult, which then calls mPurchaseFinishedListener.
			mHelper.launchPurchaseFlow(this, "freeftpserver", 10001, mPurchaseFinishedListener, "mypurchasetoken");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mHelper is null when billing was skipped; results the helper does not handle, or
		// exceptions it throws, fall through to the default handling.
		if (mHelper != null) {
			try {
				if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
					return;
				}
			} catch (Exception ex) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Open Logs Database.
	public boolean doOpenDatabase() {
		boolean bReturn = true;
		if (mSQZDatabaseLogs != null) {
			mSQZDatabaseLogs.closeDatabase();
		}
		
		mSQZDatabaseLogs = new SQZDatabaseLogs(this, mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION));
		mSQZAppGlobalVars.setDatabaseLogs(mSQZDatabaseLogs);
		
		// Opens the Database.
		if (mSQZDatabaseLogs.openDatabase() == false) {
			// A database that cannot be opened is created fresh; a toast reports either outcome.
			if (mSQZDatabaseLogs.initDatabase() == true) {
				Toast.makeText(ActivityMain.this, getString(R.string.activity_main_active_log_database_inited), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(ActivityMain.this, getString(R.string.activity_main_active_error_log_database_init), Toast.LENGTH_LONG).show();
				bReturn = false;
			}
		}
		return bReturn;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mSQZAd != null) {
			mSQZAd.resume();
		}
		
		// showUpgradeMessage skips the first resume after onCreate and acts on later ones.
		showUpgradeMessage();
	}
	
	@Override
	public void onPause() {
		if (mSQZAd != null) {
			mSQZAd.pause();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (mSQZAd != null) {
			mSQZAd.destroy();
		}
		
		if (mSQZDatabaseLogs != null) {
			mSQZDatabaseLogs.closeDatabase();
		}
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiverLog);
		}
		// Ends the run() loop; the thread still sleeps once more and sends one last update.
		mbFlagStop = true;
		super.onDestroy();
	}
	
	/**
	 * Builds a new popup on each call from one of two layouts chosen by the purchase flag, and
	 * shows it under the menu icon.
	 */
	public void onClickMenu(View v) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (mSQZAppGlobalVars.mbFlagPurchased) {
			mPopupWindowMenu = new PopupWindow(mInflater.inflate(R.layout.popup_menu_main, null, false));
		} else {
			mPopupWindowMenu = new PopupWindow(mInflater.inflate(R.layout.popup_menu_main_remove_ad, null, false));
		}
		mPopupWindowMenu.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindowMenu.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindowMenu.setOutsideTouchable(true);
		mPopupWindowMenu.setFocusable(true);
		mPopupWindowMenu.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowMenu.showAsDropDown(findViewById(R.id.imageViewMenuMain));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu request opens the popup instead, and returning false keeps any system
		// menu from appearing.
		onClickMenu(null);
		return false;
	}

	public void onClickConsoleLogs(View v) {
		ImageView imageViewConsoleLogs = (ImageView)findViewById(R.id.imageViewConsoleLogs);
		ImageView imageViewOnlineUsers = (ImageView)findViewById(R.id.imageViewOnlineUsers);
		
		imageViewConsoleLogs.setImageResource(R.drawable.common_logs);
		imageViewOnlineUsers.setImageResource(R.drawable.common_users_deselected);
		
		miCurrentDisplay = DISPLAY_STATUS_CONSOLE_LOGS;
		// Switching adapters redraws the list at once; the sorted user keys are only rebuilt when
		// the next user status broadcast arrives.
		mListViewMain.setAdapter(mAdapterActivityMainLogs);
	}

	public void onClickOnlineUsers(View v) {
		ImageView imageViewConsoleLogs = (ImageView)findViewById(R.id.imageViewConsoleLogs);
		ImageView imageViewOnlineUsers = (ImageView)findViewById(R.id.imageViewOnlineUsers);
		
		imageViewConsoleLogs.setImageResource(R.drawable.common_logs_deselected);
		imageViewOnlineUsers.setImageResource(R.drawable.common_users);
		
		miCurrentDisplay = DISPLAY_STATUS_ONLINE_USERS;
		mListViewMain.setAdapter(mAdapterActivityMainUserStatus);
	}

	/**
	 * Also called with a null view from onCreate, when no popup may exist yet. It clears the
	 * display state, reopens the database, starts the service and starts the per-second display
	 * thread.
	 */
	public void onClickStartServer(View view) {
		if (mPopupWindowMenu != null) {
			mPopupWindowMenu.dismiss();
		}
		
		if (mbFlagServiceRunning) {
			Toast.makeText(ActivityMain.this, getString(R.string.activity_main_service_already_running), Toast.LENGTH_LONG).show();
		} else {
			// clear LOG display.
			mArrayListLogRecords.clear();
			mstrServerStatus = "";
			mstrUserStatus = "";
			
			// Initiates Logs Database.
			if (doOpenDatabase() == false) {
				// Log the failure to CONSOLE_LOGS.
				SQZLogRecord sqzLogRecord = new SQZLogRecord();
				// Log record fields are all strings: the time is epoch milliseconds and the level
				// is the integer constant in decimal.
				sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME, String.valueOf(new Date().getTime()));
				sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL, String.valueOf(SQZCommon.LOG_LEVEL_ERROR));
				sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE, getString(R.string.activity_main_active_error_log_database_init));
				mArrayListLogRecords.add(sqzLogRecord);
				mAdapterActivityMainLogs.notifyDataSetChanged();
			}
			
			// Starts the service.
			startService(new Intent("com.torratec.FTP_SERVER_SERVICE"));
			
			// Start displaying thread.
			mbFlagStop = false;
			new Thread(this).start();
		}
	}

	/**
	 * Stops the service only if refreshStatus last saw it running; the display thread then sends
	 * one final update.
	 */
	public void onClickStopServer(View view) {
		mPopupWindowMenu.dismiss();
		if (mbFlagServiceRunning) {
			// stop service.
			stopService(new Intent("com.torratec.FTP_SERVER_SERVICE"));
			mbFlagStop = true;
		}
	}

	public void onClickOptions(View v) {
		mPopupWindowMenu.dismiss();
		Intent intent = new Intent();
		intent.setClass(ActivityMain.this, ActivityOptions.class);
		ActivityMain.this.startActivity(intent);
	}

	public void onClickAbout(View v) {
		mPopupWindowMenu.dismiss();
		Intent intent = new Intent();
		intent.setClass(ActivityMain.this, ActivityAbout.class);
		ActivityMain.this.startActivity(intent);
	}

	public void onClickQueryLogs(View v) {
		mPopupWindowMenu.dismiss();
		Intent intent = new Intent();
		intent.setClass(ActivityMain.this, ActivityViewLogs.class);
		ActivityMain.this.startActivity(intent);
	}

	/**
	 * A running service counts as this server whenever its package name equals the app package,
	 * checked in at most 128 running services; if the lookup throws, the previous flag is kept.
	 */
	public void refreshStatus() {
		ActivityManager mActivityManager;
		boolean bFound;

		try {
			// Gets running services.
			bFound = false;
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> mRunningService = mActivityManager.getRunningServices(128);
			for (ActivityManager.RunningServiceInfo amService : mRunningService) {
				if (amService.service.getPackageName().compareTo("com.torratec.freeftpserver") == 0) {
					mbFlagServiceRunning = true;
					bFound = true;
					break;
		        }
			}
			if (bFound == false) {
				mbFlagServiceRunning = false;
			}
	    } catch (Exception ex) {
	    }
		
		if (mbFlagServiceRunning) {
			mTextViewStatus.setTextColor(Color.rgb(0, 0, 255));
			// While running, the text shows the last server status and user status strings from
			// the receiver, one per line, in blue; otherwise it is cleared.
			mTextViewStatus.setText(mstrServerStatus + "\n" + mstrUserStatus);
		} else {
			mTextViewStatus.setTextColor(Color.rgb(0, 0, 0));
			mTextViewStatus.setText("");
		}
		
		// Log adapter notifications are batched here rather than sent from the receiver.
		if (mbFlagUIRefresh) {
			mAdapterActivityMainLogs.notifyDataSetChanged();
			mbFlagUIRefresh = false;
		}
	}
	
	/**
	 * Only message code used by doSendMessage in this class.
	 */
	final static int MESSAGE_UPDATE_STATUS = 1;
	
	/**
	 * Takes a pooled Message and boxes iData into obj as an Integer before handing it to
	 * DisplayHandler.
	 */
	void doSendMessage(int iWhat, int iData) {
		Message message;
		message = Message.obtain();
		message.what = iWhat;
		message.obj = iData;
		mDisplayHandler.sendMessage(message);
	}
	
	/**
	 * Sends one update per second until mbFlagStop is set, then one more after a further second.
	 * If the flag is set at 2.5 s, updates still go out at 3 s (after which the loop exits) and at
	 * 4 s.
	 */
	@Override
	public void run() {
		while (!mbFlagStop) {
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}
			doSendMessage(MESSAGE_UPDATE_STATUS, 0);
		}
		try {
			Thread.sleep(1000);
		} catch (Exception ex) {
		}
		doSendMessage(MESSAGE_UPDATE_STATUS, 0);
	}
	
	/**
	 * The "noshow" preference silences the dialog; the checkbox writes it as soon as it changes,
	 * whichever button is then pressed.
	 */
	void showUpgradeMessage() {
		if (mbFlagFirstTime) {
			mbFlagFirstTime = false;
		} else {
		    SharedPreferences settings = getSharedPreferences(SQZCommon.PREFERENCE_NAME, 0);
		    boolean silenceFlag = settings.getBoolean("noshow", false);
		    if (silenceFlag) return;
		    
			View view = LayoutInflater.from(this).inflate(R.layout.layout_upgrade, null);
			CheckBox checkBoxNotShow = (CheckBox)view.findViewById(R.id.checkBoxDoNotAsk);
			checkBoxNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				    SharedPreferences settings = getSharedPreferences(SQZCommon.PREFERENCE_NAME, 0);
				    SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("noshow", isChecked);
					editor.commit();
				}
			});
			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setView(view)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torratec.apps"));
						// The view intent is sent to an explicitly named activity of the store
						// app, in a new task.
						browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(browserIntent);
					}
				})
				.setNegativeButton("No", null)
				.show();
		}
	}
	
	/**
	 * LocalBroadcastManager delivers on the main thread, so these field updates do not run at the
	 * same time as other main-thread callbacks.
	 */
	class BroadcastReceiverLog extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String strData;
			String strAction;
			
			strAction = intent.getAction();
			// Intents without an action are ignored.
			if ((strAction == null)) {
				return;
			}

			if (strAction.equals(SQZCommon.BROADCAST_LOG)) {
				Bundle bl = intent.getExtras();
				strData = bl.getString(SQZCommon.KEY_UI_DATA_LOG);
				// The record arrives as a string and is rebuilt by SQZCommonApis.stringToObject;
				// with a limit of 100 and 101 records, one pass removes the oldest record at index
				// 0.
				SQZLogRecord sqzLogRecord = (SQZLogRecord)SQZCommonApis.stringToObject(strData);

				mArrayListLogRecords.add(sqzLogRecord);
				if (mArrayListLogRecords.size() > miMaxConsoleLogs) {
					while (mArrayListLogRecords.size() > miMaxConsoleLogs) {
						mArrayListLogRecords.remove(0);
					}
				}
				
				mbFlagUIRefresh = true;
			} else if (strAction.equals(SQZCommon.BROADCAST_SERVER_STATUS)) {
				Bundle bl = intent.getExtras();
				strData = bl.getString(SQZCommon.KEY_UI_DATA_SERVER_STATUS);
				// Stored as received; it appears in the status text at the next refreshStatus
				// while the service is running.
				mstrServerStatus = strData;
			} else if (strAction.equals(SQZCommon.BROADCAST_USER_STATUS)) {
				Bundle bl = intent.getExtras();
				strData = bl.getString(SQZCommon.KEY_UI_DATA_ONLINE_USERS);
				// The whole user map is replaced. When the user list is visible, the keys are
				// sorted with ComparatorByConnectedTime and the adapter is notified at once;
				// otherwise only the count is kept, so three users give "3 " followed by the
				// connections text.
				SQZUserStatus sqzUserStatus = (SQZUserStatus)SQZCommonApis.stringToObject(strData);
				mHashMapUserStatus = sqzUserStatus.mHashMapData;
				if (miCurrentDisplay == DISPLAY_STATUS_ONLINE_USERS) {
					ComparatorByConnectedTime comparatorByConnectedTime = new ComparatorByConnectedTime(mHashMapUserStatus);
					mListKeyUserStatusSorted = new ArrayList<String>(mHashMapUserStatus.keySet());
					Collections.sort(mListKeyUserStatusSorted, comparatorByConnectedTime);

					strData = String.valueOf(mListKeyUserStatusSorted.size()) + " " + getString(R.string.activity_main_active_connections);

					mAdapterActivityMainUserStatus.notifyDataSetChanged();
				} else {
					strData = String.valueOf(mHashMapUserStatus.size()) + " " + getString(R.string.activity_main_active_connections);
				}
				
				mstrUserStatus = strData;
			}
		}
	}
}
