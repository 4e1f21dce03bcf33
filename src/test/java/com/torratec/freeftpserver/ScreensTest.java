/*
 * Drives the app's screens under Robolectric the way a user reaches them: from the main screen's
 * menu into a screen, then through its rows and dialogs. It checks both what the rows show and
 * what storedConfig() reads back from the saved configuration. The small helpers chain these
 * steps, and each expects the matching dialog to be open already, so calls keep the order a user
 * would follow. Toast history, shared preferences and the billing stub's static flag are shared
 * state; the flag is set back in a finally block so later tests still get the unpaid answer.
 */
package com.torratec.freeftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torratec.sqziab.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/** The screens, reached from the main screen as a user reaches them. */
public class ScreensTest extends AppTestBase {

	/**
	 * Row numbers follow the order proved in optionsOpensEachOptionScreen: 0 basic, 1 users, 2 IP
	 * filter, 3 SSL, 4 logs.
	 */
	Activity options(int iRow) throws Exception {
		ActivityMain activity = launchMain();
		menu(activity, R.id.textViewOptions);
		Activity options = next(activity);
		clickRow(options, iRow);
		return next(options);
	}

	/**
	 * The cast needs the newest dialog's own view to be an EditText; a dialog built from a layout
	 * fails here.
	 */
	void typeAndOk(String strText) {
		((EditText) shadowOf(dialog()).getView()).setText(strText);
		ok();
	}

	/**
	 * Item numbers count from 0. No OK is pressed, so the screen must act on the click itself.
	 */
	void choose(int iItem) {
		shadowOf(dialog()).clickOnItem(iItem);
	}

	@Test
	public void optionsOpensEachOptionScreen() throws Exception {
		ActivityMain activity = launchMain();
		menu(activity, R.id.textViewOptions);
		Activity options = next(activity);
		// Five rows, one for each screen class listed below.
		assertEquals(5, ((ListView) options.findViewById(R.id.listViewMain)).getAdapter().getCount());
		Class<?>[] screens = {ActivityOptionsBasic.class, ActivityOptionsUserManagement.class,
				ActivityOptionsIPAccessFilter.class, ActivityOptionsSSL.class, ActivityOptionsLogs.class};
		for (int i = 0; i < screens.length; i++) {
			// Every row is clicked on the same options activity, and the class of the screen it
			// starts proves where the row leads.
			clickRow(options, i);
			assertEquals(screens[i], next(options).getClass());
		}
	}

	@Test
	public void basicOptionsCheckThePortRangeAndSave() throws Exception {
		Activity basic = options(0);
		clickRow(basic, 2);
		// 70000 is above 65535, the highest TCP port, so it is refused with the range toast.
		typeAndOk("70000");
		assertEquals(basic.getString(R.string.activity_options_basic_error_tcp_port_range), ShadowToast.getTextOfLatestToast());
		// Empty input also gives a toast (the count goes up by one), and the row keeps the port
		// already in use.
		int iToasts = ShadowToast.shownToastCount();
		clickRow(basic, 2);
		typeAndOk("");
		assertEquals(iToasts + 1, ShadowToast.shownToastCount());
		assertEquals(String.valueOf(port()), rowDetails(basic, 2));
		clickRow(basic, 2);
		// 65535 is the top edge of the range and is accepted.
		typeAndOk("65535");
		clickRow(basic, 1);
		typeAndOk("Hello");
		clickRow(basic, 0);
		// Item 0 here and item 1 below are later read back as ENABLED and DISABLED.
		choose(0);
		clickRow(basic, 6);
		choose(1);
		clickRow(basic, 7);
		// Before a range is typed, row 7 shows the default text.
		assertEquals(basic.getString(R.string.common_default), rowDetails(basic, 7));
		typeAndOk("3000-3010");

		SQZConfig config = storedConfig();
		assertEquals("65535", config.getOption("KEY_OPTION_BASIC_TCP_LISTEN_PORT"));
		assertEquals("Hello", config.getOption("KEY_OPTION_BASIC_LOGIN_BANNER"));
		assertEquals("ENABLED", config.getOption("KEY_OPTION_BASIC_AUTO_START_ON_BOOT"));
		assertEquals("DISABLED", config.getOption("KEY_OPTION_BASIC_ACTIVE_MODE"));
		assertEquals("3000-3010", rowDetails(basic, 7));
		// The basic screen shows ten rows.
		assertEquals(10, ((ListView) basic.findViewById(R.id.listViewMain)).getAdapter().getCount());
	}

	@Test
	public void userManagementAddsEditsAndRemovesUsers() throws Exception {
		Activity users = options(1);
		assertEquals("anonymous", ((TextView) ((ListView) users.findViewById(R.id.listViewMain)).getAdapter()
				.getView(0, null, null).findViewById(R.id.textViewTitle)).getText().toString());

		// Add: a new user starts from the defaults; back, then OK saves it.
		users.findViewById(R.id.imageViewAddUser).performClick();
		Activity edit = next(users);
		clickRow(edit, 1);
		typeAndOk("bob");
		clickRow(edit, 4);
		choose(0);
		clickRow(edit, 8);
		typeAndOk("64");
		// Row 2, the password, shows masked.
		assertEquals("********", rowDetails(edit, 2));
		edit.findViewById(R.id.imageViewBack).performClick();
		ok();
		// After the save prompt is answered, the edit screen's result is handed back to the list.
		returnResult(users, edit);
		SQZConfig config = storedConfig();
		// Three users after the add, with the new one at index 2.
		assertEquals(3, config.mSQZConfigData.mArrayListHashMapUsers.size());
		HashMap<String, String> bob = config.getUserOptions(2);
		assertEquals("bob", bob.get("KEY_OPTION_USER_MANAGEMENT_USER_NAME"));
		assertEquals("ENABLED", bob.get("KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION"));
		assertEquals("64", bob.get("KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE"));

		// Edit, then leave without saving.
		clickRow(users, 2);
		edit = next(users);
		clickRow(edit, 1);
		typeAndOk("robert");
		// The back key asks too, and the screen stays until the answer.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The screen does not finish until the prompt is answered.
		assertFalse(edit.isFinishing());
		// The negative answer throws the edit away, so the stored name stays "bob".
		button(AlertDialog.BUTTON_NEGATIVE);
		returnResult(users, edit);
		assertEquals("bob", storedConfig().getUserOptions(2).get("KEY_OPTION_USER_MANAGEMENT_USER_NAME"));

		// Remove, after the confirmation.
		clickRow(users, 2);
		edit = next(users);
		edit.findViewById(R.id.imageViewRemoveUser).performClick();
		ok();
		returnResult(users, edit);
		assertEquals(2, storedConfig().mSQZConfigData.mArrayListHashMapUsers.size());
		assertEquals(2, ((ListView) users.findViewById(R.id.listViewMain)).getAdapter().getCount());
	}

	/**
	 * Robolectric does not route a result back to the caller by itself. This feeds the edit
	 * screen's result code and intent to the caller, and first asserts that the edit screen is
	 * finishing.
	 */
	void returnResult(Activity caller, Activity edit) {
		assertTrue(edit.isFinishing());
		shadowOf(caller).receiveResult(new Intent(caller, ActivityOptionsUserManagementEdit.class),
				shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void sslOptionsSwitchAndType() throws Exception {
		Activity ssl = options(3);
		// These are the SSL defaults shown before any change.
		assertEquals("Enabled", rowDetails(ssl, 0));
		assertEquals("Explicit", rowDetails(ssl, 1));
		clickRow(ssl, 1);
		choose(1);
		// SSL is switched off after the type is changed, and the type row still shows Implicit.
		clickRow(ssl, 0);
		choose(1);
		assertEquals("Implicit", rowDetails(ssl, 1));
		assertEquals("DISABLED", storedConfig().getOption("KEY_OPTION_SSL"));
		assertEquals("SSL_TYPE_IMPLICIT", storedConfig().getOption("KEY_OPTION_SSL_TYPE"));
	}

	@Test
	public void logOptionsSetLevelsLinesDaysLocationFormatAndAutoExport() throws Exception {
		Activity logs = options(4);
		clickRow(logs, 0);
		// The choices are stored as item numbers: log level item 4 is stored as "4" and shown as
		// Debug, and database level item 1 as "1" (Error).
		choose(4);
		clickRow(logs, 1);
		typeAndOk("50");
		clickRow(logs, 2);
		choose(1);
		clickRow(logs, 3);
		typeAndOk("30");
		clickRow(logs, 5);
		choose(2);
		assertEquals("Debug", rowDetails(logs, 0));
		assertEquals("Error", rowDetails(logs, 2));
		assertEquals("YYYY/MM/DD HH:mm:ss", rowDetails(logs, 5));
		// Location and auto export keep their defaults, since neither row was touched.
		assertEquals("Internal memory", rowDetails(logs, 4));
		assertEquals("Disabled", rowDetails(logs, 6));

		clickRow(logs, 4);
		View location = shadowOf(dialog()).getView();
		// The dialog's view is not part of the activity's view tree.
		assertNull(logs.findViewById(R.id.linearLayoutRoot));
		// Choosing external storage fills the path with the external storage directory.
		location.findViewById(R.id.radioButtonExternalStorage).performClick();
		String strExternal = android.os.Environment.getExternalStorageDirectory().getPath();
		EditText path = (EditText) location.findViewById(R.id.editTextPath);
		assertEquals(strExternal, path.getText().toString());
		path.setText(strExternal + "/logs");
		ok();

		clickRow(logs, 6);
		View export = shadowOf(dialog()).getView();
		assertTrue(((RadioButton) export.findViewById(R.id.radioButtonAutoExportDisabled)).isChecked());
		export.findViewById(R.id.radioButtonAutoExportEnabled).performClick();
		((EditText) export.findViewById(R.id.editTextPath)).setText("/sdcard/exports");
		ok();
		// Reopened, each dialog shows the stored path, and OK keeps it.
		clickRow(logs, 4);
		ok();
		clickRow(logs, 6);
		ok();

		SQZConfig config = storedConfig();
		assertEquals("4", config.getOption("KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL"));
		assertEquals("50", config.getOption("KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES"));
		assertEquals("1", config.getOption("KEY_OPTION_LOGS_DATABASE_LOG_LEVEL"));
		assertEquals("30", config.getOption("KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS"));
		assertEquals("2", config.getOption("KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT"));
		assertEquals(strExternal + "/logs", config.getOption("KEY_OPTION_LOGS_DATABASE_FILE_LOCATION"));
		assertEquals("/sdcard/exports", config.getOption("KEY_OPTION_LOGS_AUTO_EXPORT_LOG"));
	}

	/**
	 * The page size is written into the max console lines option, and format 2 is set, before the
	 * main screen starts. Log i gets level 1 + i % 4, so levels cycle 1 to 4, and the message
	 * "message i".
	 */
	ActivityViewLogs viewLogs(int iPageSize, long... lDateTimes) throws Exception {
		SQZConfig config = storedConfig();
		config.setOption("KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES", String.valueOf(iPageSize));
		config.setOption("KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT", "2");
		config.saveConfigData();
		ActivityMain activity = launchMain();
		for (int i = 0; i < lDateTimes.length; i++) {
			activity.mSQZDatabaseLogs.writeLogToDB(lDateTimes[i], 1 + i % 4, "message " + i);
		}
		menu(activity, R.id.textViewQueryLogs);
		return (ActivityViewLogs) next(activity);
	}

	/**
	 * Months are given from 1 and turned into Calendar's 0-based month, in local time; day(2020,
	 * 1, 1, 10) is 1 January 2020 at 10:00.
	 */
	long day(int iYear, int iMonth, int iDay, int iHour) {
		return new java.util.GregorianCalendar(iYear, iMonth - 1, iDay, iHour, 0).getTimeInMillis();
	}

	String page(Activity logs) {
		return ((TextView) logs.findViewById(R.id.textViewCurrentPage)).getText().toString();
	}

	@Test
	public void queryLogsPagesSelectsADateRangeAndRemovesAll() throws Exception {
		// Five logs with two to a page give three pages: 2 + 2 + 1.
		ActivityViewLogs logs = viewLogs(2, day(2020, 1, 1, 10), day(2020, 1, 2, 10), day(2020, 1, 3, 10), day(2020, 1, 4, 10), day(2020, 1, 5, 10));
		assertEquals("1/3", page(logs));
		assertEquals("2020/01/01 10:00:00 message 0", rowDetails(logs, 0));
		logs.findViewById(R.id.imageViewNextPage).performClick();
		assertEquals("2/3", page(logs));
		// Page 2 starts with the third log, so the list runs oldest first.
		assertEquals("2020/01/03 10:00:00 message 2", rowDetails(logs, 0));
		logs.findViewById(R.id.imageViewPreviousPage).performClick();
		// From page 2 the second press stays on page 1, which is the lower bound.
		logs.findViewById(R.id.imageViewPreviousPage).performClick();
		assertEquals("1/3", page(logs));

		// A four-digit start gives the start date error, and a seven-digit end gives the end date
		// error; the valid dates below use eight digits.
		selectDateRange(logs, "2020", "20200103");
		assertEquals(logs.getString(R.string.activity_view_logs_error_start_date), ShadowToast.getTextOfLatestToast());
		selectDateRange(logs, "20200102", "2020013");
		assertEquals(logs.getString(R.string.activity_view_logs_error_end_date), ShadowToast.getTextOfLatestToast());
		// Moving to page 2 first shows that a new range starts again at page 1.
		logs.findViewById(R.id.imageViewNextPage).performClick();
		// The 2nd and 3rd both count, giving two logs on one page.
		selectDateRange(logs, "20200102", "20200103");
		assertEquals("1/1", page(logs));
		ListView listView = (ListView) logs.findViewById(R.id.listViewMain);
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("2020/01/02 10:00:00 message 1", rowDetails(logs, 0));

		menu(logs, R.id.textViewRemove);
		ok();
		assertEquals(logs.getString(R.string.activity_view_logs_logs_removed_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(0, listView.getAdapter().getCount());
		// The database count is zero as well, not only the list.
		assertEquals(0, logs.mSQZDatabaseLogs.getLogsCount(0, 0, 4));
	}

	void selectDateRange(Activity logs, String strStart, String strEnd) {
		menu(logs, R.id.textViewSelectDateRange);
		View range = shadowOf(dialog()).getView();
		((EditText) range.findViewById(R.id.editTextStartDate)).setText(strStart);
		((EditText) range.findViewById(R.id.editTextEndDate)).setText(strEnd);
		ok();
	}

	/**
	 * The export screen finishes on its own when done, so results are read only after waitUntil
	 * sees it finishing.
	 */
	ActivityExportLogs export(ActivityViewLogs logs, String strFile) throws Exception {
		menu(logs, R.id.textViewExport);
		typeAndOk(strFile);
		ActivityExportLogs export = (ActivityExportLogs) next(logs);
		waitUntil("export finished", export::isFinishing);
		return export;
	}

	@Test
	public void exportWritesOneLinePerLogOldestFirst() throws Exception {
		// The times are written out of order. The expected lines come out sorted, with levels from
		// 1 + i % 4: message 0 Error, 1 Warning, 2 Information, 3 Debug, each line ending in CRLF.
		ActivityViewLogs logs = viewLogs(30, day(2021, 3, 2, 9), day(2021, 3, 1, 8), day(2021, 3, 3, 7), day(2021, 3, 4, 6));
		File file = new File(mApp.getFilesDir(), "export.txt");
		ActivityExportLogs export = export(logs, file.getPath());
		assertEquals(logs.getString(R.string.activity_view_export_logs_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("100%", ((TextView) export.findViewById(R.id.textViewPercentage)).getText().toString());
		assertEquals("2021/03/01 08:00:00 [Warning] message 1\r\n"
				+ "2021/03/02 09:00:00 [Error] message 0\r\n"
				+ "2021/03/03 07:00:00 [Information] message 2\r\n"
				+ "2021/03/04 06:00:00 [Debug] message 3\r\n", new String(Files.readAllBytes(file.toPath())));

		// The folder "missing" does not exist, so writing fails and the error toast shows.
		export(logs, new File(mApp.getFilesDir(), "missing/export.txt").getPath());
		assertEquals(logs.getString(R.string.activity_view_export_logs_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportCancelAsksThenStops() throws Exception {
		ActivityViewLogs logs = viewLogs(30, day(2021, 3, 2, 9));
		menu(logs, R.id.textViewExport);
		typeAndOk(new File(mApp.getFilesDir(), "cancelled.txt").getPath());
		ActivityExportLogs export = (ActivityExportLogs) next(logs);
		// Cancel is pressed at once, without waiting; the confirmation must still appear.
		export.findViewById(R.id.buttonCancel).performClick();
		assertEquals(logs.getString(R.string.activity_view_export_logs_cancel_confirm), shadowOf(dialog()).getMessage());
		ok();
		assertTrue(export.mbFlagCancel);
		assertTrue(export.isFinishing());
	}

	@Test
	public void bootStartsTheServerWhenAutoStartIsEnabled() throws Exception {
		SQZConfig config = storedConfig();
		config.setOption("KEY_OPTION_BASIC_AUTO_START_ON_BOOT", "ENABLED");
		config.saveConfigData();
		// The broadcast is delivered only when the main looper is idled.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		// The activity is started from outside any activity, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityMain activity = launch(ActivityMain.class, intent);
		assertFalse(activity.isFinishing());
		// The service comes up asynchronously, so the test polls until its FTP server exists.
		waitUntil("service running", () -> service() != null && service().mFtpServer != null);
	}

	@Test
	public void bootFinishesWhenAutoStartIsDisabled() throws Exception {
		// Only the default config is stored; the test expects auto start not to be enabled there.
		storedConfig();
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ActivityMain activity = launch(ActivityMain.class, shadowOf(mApp).getNextStartedActivity());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void aboutShowsNameAndVersionAndBackCloses() throws Exception {
		ActivityMain activity = launchMain();
		menu(activity, R.id.textViewAbout);
		Activity about = next(activity);
		assertEquals("Free FTP Server", ((TextView) about.findViewById(R.id.textViewAppName)).getText().toString());
		assertEquals(about.getString(R.string.app_version), ((TextView) about.findViewById(R.id.textViewAppVersion)).getText().toString());
		about.findViewById(R.id.imageViewBack).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void removeAdAnswersUnpaidAndOnlyADeliveredPurchaseWritesTheLicence() throws Exception {
		ActivityMain activity = launchMain();
		View ad = activity.findViewById(R.id.linearLayoutAd);
		menu(activity, R.id.textViewRemoveAd);
		// With the stub's unpaid answer, a purchase error dialog shows, the licence preference
		// stays empty and the ad stays visible.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(activity.getString(R.string.activity_main_purchase_error)));
		assertEquals("", mApp.getSharedPreferences("com.torratec.freeftpserver", 0).getString("applicense", ""));
		assertEquals(View.VISIBLE, ad.getVisibility());

		// The flag is static, so it is cleared in finally even if the menu call throws.
		IabHelper.setDeliverPurchase(true);
		try {
			menu(activity, R.id.textViewRemoveAd);
		} finally {
			IabHelper.setDeliverPurchase(false);
		}
		assertEquals(View.GONE, ad.getVisibility());
		// A fresh application object on the same base context must read the licence back from
		// storage. attachBaseContext is protected, hence the reflection call.
		SQZAppGlobalVars reread = new SQZAppGlobalVars();
		ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, reread, "attachBaseContext",
				ReflectionHelpers.ClassParameter.from(Context.class, mApp.getBaseContext()));
		reread.onCreate();
		assertTrue(reread.mbFlagPurchased);
	}

	@Test
	public void upgradePromptOnResumeUntilDoNotAskIsChecked() throws Exception {
		launchMain();
		// Pausing and resuming the first controller brings up the upgrade prompt.
		mControllers.get(0).pause().resume();
		AlertDialog prompt = dialog();
		assertTrue(prompt.isShowing());
		CheckBox checkBox = (CheckBox) shadowOf(prompt).getView().findViewById(R.id.checkBoxDoNotAsk);
		checkBox.setChecked(true);
		prompt.dismiss();
		// Dismissing the prompt with the box checked stores noshow as true.
		assertTrue(mApp.getSharedPreferences("com.torratec.freeftpserver", 0).getBoolean("noshow", false));
		mControllers.get(0).pause().resume();
		// After the next resume, the newest dialog is still the old prompt, so no new one was
		// shown.
		assertTrue(dialog() == prompt);
	}
}
