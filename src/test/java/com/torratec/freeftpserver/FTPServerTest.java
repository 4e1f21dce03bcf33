/*
 * Drives the FTP server end to end through the app's own screens and real FTP clients on
 * localhost. A test first writes the stored configuration when it needs one, then starts the
 * server from the main menu through startServer, which waits until the console shows the started
 * message. It then connects with Apache Commons Net clients on the port that storedConfig picked.
 * Helpers read the status text and the console records that ActivityMain keeps in
 * mArrayListLogRecords, and AppTestBase stops the service and screens after each test.
 */
package com.torratec.freeftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The FTP server, started and stopped from the main menu as a user does. */
public class FTPServerTest extends AppTestBase {

	ActivityMain startServer() throws Exception {
		ActivityMain activity = launchMain();
		menu(activity, R.id.textViewStartServer);
		// Tests connect only after this message reaches the console.
		waitUntil("server started", () -> consoleShows(activity, R.string.ftp_service_service_started));
		return activity;
	}

	String status(ActivityMain activity) {
		return ((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString();
	}

	FTPClient login(FTPClient client, String strUser, String strPassword) throws Exception {
		client.connect("127.0.0.1", port());
		assertTrue(client.login(strUser, strPassword));
		// Passive mode makes the client open the data connections to the server, so transfers need
		// no listener on the test side.
		client.enterLocalPassiveMode();
		return client;
	}

	@Test
	public void startServerShowsWhereItRunsAndTheConnectionCount() throws Exception {
		ActivityMain activity = startServer();
		// Any IPv4 address is accepted, so only the port is matched literally; the second line
		// counts active sessions.
		String strWhere = "Running on ftp://[0-9.]+:" + port() + "\n";
		waitUntil("status", () -> status(activity).matches(strWhere + "0 active connection\\(s\\)"));

		FTPClient client = login(new FTPClient(), "admin", "12345678");
		waitUntil("one connection", () -> status(activity).matches(strWhere + "1 active connection\\(s\\)"));
		client.disconnect();
	}

	@Test
	public void usersLogInTransferAndKeepTheirPermissions() throws Exception {
		startServer();
		FTPClient admin = login(new FTPClient(), "admin", "12345678");
		// 215 is the SYST reply; the multi-line reply carries the system type line first and the
		// ready text last.
		assertEquals(215, admin.sendCommand("SYST"));
		assertTrue(admin.getReplyString(), admin.getReplyString().startsWith("215-UNIX Type: Acme Free FTP Server for Android."));
		assertTrue(admin.getReplyString(), admin.getReplyString().contains("215 Acme Free FTP Server is ready"));
		assertTrue(admin.storeFile("up.txt", new ByteArrayInputStream("payload".getBytes())));
		assertEquals("up.txt", admin.listNames()[0]);
		admin.disconnect();

		FTPClient anonymous = login(new FTPClient(), "anonymous", "guest@example.org");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(anonymous.retrieveFile("up.txt", out));
		assertEquals("payload", out.toString());
		// The anonymous user can read but has no write permission, so the upload fails with 550.
		assertFalse(anonymous.storeFile("denied.txt", new ByteArrayInputStream("x".getBytes())));
		assertEquals(550, anonymous.getReplyCode());
		anonymous.disconnect();

		FTPClient wrong = new FTPClient();
		wrong.connect("127.0.0.1", port());
		assertFalse(wrong.login("admin", "wrong"));
		wrong.disconnect();
	}

	@Test
	public void disabledUserCannotLogIn() throws Exception {
		SQZConfig config = storedConfig();
		// In the default configuration user index 1 is the admin account, as the user properties
		// test also shows.
		config.getUserOptions(1).put("KEY_OPTION_USER_MANAGEMENT_USER_ENABLED", "DISABLED");
		config.saveConfigData();
		startServer();
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", port());
		assertFalse(client.login("admin", "12345678"));
		client.disconnect();
	}

	@Test
	public void consoleShowsCommandsAtItsLevelCappedAtMaxLines() throws Exception {
		SQZConfig config = storedConfig();
		// The assertions below expect the console and its list to hold exactly this many rows.
		config.setOption("KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES", "5");
		config.saveConfigData();
		ActivityMain activity = startServer();
		FTPClient client = login(new FTPClient(), "admin", "12345678");
		client.noop();
		waitUntil("NOOP reply in the console", () -> activity.mArrayListLogRecords.stream()
				.anyMatch(r -> r.mHashMapData.get("LOG_MESSAGE").contains("< 200")));
		client.disconnect();

		ListView listView = (ListView) activity.findViewById(R.id.listViewMain);
		assertEquals(5, listView.getAdapter().getCount());
		assertEquals(5, activity.mArrayListLogRecords.size());
		// This row holds the client's address in the form the server logs, with a leading slash.
		assertTrue(rowDetails(activity, 4), rowDetails(activity, 4).contains("/127.0.0.1"));
		// Debug lines (level 4) stay out of a console at level 3; the database has the same level.
		assertTrue(activity.mSQZDatabaseLogs.getLogs(0, 0, 4, 0, 0, true).stream()
				.noneMatch(r -> r.mHashMapData.get("LOG_MESSAGE").startsWith("Generate")));
	}

	@Test
	public void onlineUsersTabListsConnectedUsers() throws Exception {
		ActivityMain activity = startServer();
		FTPClient client = login(new FTPClient(), "admin", "12345678");
		assertTrue(client.makeDirectory("docs"));
		assertTrue(client.changeWorkingDirectory("docs"));
		// Switching tabs makes the same list view show online users instead of log lines.
		activity.findViewById(R.id.linearLayoutOnlineUsers).performClick();
		ListView listView = (ListView) activity.findViewById(R.id.listViewMain);
		waitUntil("a user row", () -> listView.getAdapter().getCount() == 1);
		android.view.View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("/127.0.0.1", ((TextView) row.findViewById(R.id.textViewLoginIP)).getText().toString());
		assertEquals("admin", ((TextView) row.findViewById(R.id.textViewUserName)).getText().toString());
		assertEquals("/docs", ((TextView) row.findViewById(R.id.textViewCurrentDir)).getText().toString());
		// Only the format is checked, since the idle count depends on timing.
		assertTrue(((TextView) row.findViewById(R.id.textViewIdleSeconds)).getText().toString().matches("Idle \\d+s"));
		client.disconnect();
	}

	@Test
	public void stopServerFromTheMenu() throws Exception {
		ActivityMain activity = startServer();
		waitUntil("running", () -> activity.mbFlagServiceRunning);
		FTPServerService service = service();
		menu(activity, R.id.textViewStopServer);
		// Both checks are needed: the host must have destroyed the service, and the service's loop
		// must have ended.
		waitUntil("service stopped", () -> service() == null && !service.mbFlagRunning);
		waitUntil("status cleared", () -> status(activity).isEmpty());
		try {
			// After a stop the port must refuse connections, so a successful connect fails the
			// test.
			new FTPClient().connect("127.0.0.1", port());
			fail("server still listening");
		} catch (IOException expected) {
		}
	}

	@Test
	public void blackListedClientIsRefused() throws Exception {
		ActivityMain activity = launchMain();
		menu(activity, R.id.textViewOptions);
		// Options in the main menu, then row 2 of the options list, opens the IP access filter
		// screen.
		android.app.Activity filter = next(launchOptions(activity, 2));
		clickRow(filter, 0);
		// Row 0 opens a choice dialog and its first item is chosen; row 2 then opens the address
		// list editor.
		org.robolectric.Shadows.shadowOf(dialog()).clickOnItem(0);
		clickRow(filter, 2);
		((TextView) org.robolectric.Shadows.shadowOf(dialog()).getView().findViewById(R.id.editTextIPList)).setText("10.0.0.0/8\n127.0.0.1");
		ok();
		assertEquals("10.0.0.0/8\n127.0.0.1", storedConfig().getOption("KEY_OPTION_IP_ACCESS_FILTER_IP_LIST"));

		menu(activity, R.id.textViewStartServer);
		// Waits on the server object itself, so the client connects as soon as the listener runs.
		waitUntil("listening", () -> service() != null && service().mFtpServer != null && !service().mFtpServer.isStopped());
		FTPClient client = new FTPClient();
		// A listed client may be dropped at connect, which throws, or at login, which fails;
		// either outcome passes.
		try {
			client.connect("127.0.0.1", port());
			assertFalse(client.login("admin", "12345678"));
		} catch (IOException refused) {
		}
	}

	@Test
	public void whiteListAdmitsListedClient() throws Exception {
		SQZConfig config = storedConfig();
		config.setOption("KEY_OPTION_IP_ACCESS_FILTER", "ENABLED");
		config.setOption("KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE", "KEY_VALUE_FILTER_TYPE_WHITE_LIST");
		config.setOption("KEY_OPTION_IP_ACCESS_FILTER_IP_LIST", "10.0.0.1\n127.0.0.0/24");
		config.saveConfigData();
		startServer();
		login(new FTPClient(), "admin", "12345678").disconnect();
	}

	@Test
	public void explicitSslSpeaksFtps() throws Exception {
		startServer();
		// false selects explicit mode: the session starts in plain text and the client upgrades it
		// with AUTH before login.
		FTPSClient client = new FTPSClient(false);
		client.connect("127.0.0.1", port());
		assertTrue(client.login("admin", "12345678"));
		// QUIT over the protected channel must still get a positive completion reply.
		assertTrue(FTPReply.isPositiveCompletion(client.sendCommand("QUIT")));
		client.disconnect();
	}

	@Test
	public void implicitSslSpeaksFtpsFromTheFirstByte() throws Exception {
		SQZConfig config = storedConfig();
		config.setOption("KEY_OPTION_SSL_TYPE", "SSL_TYPE_IMPLICIT");
		config.saveConfigData();
		startServer();
		// true selects implicit mode, where TLS begins at connect; this works only because the
		// server was set to implicit above.
		FTPSClient client = new FTPSClient(true);
		client.connect("127.0.0.1", port());
		assertTrue(client.login("admin", "12345678"));
		client.disconnect();
	}

	@Test
	public void expiredLogsAreRemovedByTheRunningService() throws Exception {
		ActivityMain activity = launchMain();
		long lNow = System.currentTimeMillis();
		// Eight days and six days old: the running service removes the first and keeps the second,
		// so its retention cut-off lies between them.
		activity.mSQZDatabaseLogs.writeLogToDB(lNow - 8L * 24 * 3600 * 1000, 3, "old");
		activity.mSQZDatabaseLogs.writeLogToDB(lNow - 6L * 24 * 3600 * 1000, 3, "recent");
		menu(activity, R.id.textViewStartServer);
		waitUntil("old log removed", () -> activity.mSQZDatabaseLogs.getLogs(0, 0, 4, 0, 0, true).stream()
				.noneMatch(r -> r.mHashMapData.get("LOG_MESSAGE").equals("old")));
		assertTrue(activity.mSQZDatabaseLogs.getLogs(0, 0, 4, 0, 0, true).stream()
				.anyMatch(r -> r.mHashMapData.get("LOG_MESSAGE").equals("recent")));
	}

	boolean consoleShows(ActivityMain activity, int iMessage) {
		return activity.mArrayListLogRecords.stream()
				.anyMatch(r -> r.mHashMapData.get("LOG_MESSAGE").equals(activity.getString(iMessage)));
	}

	@Test
	public void autoExportWritesTheDaysLogsAt2359() throws Exception {
		TimeZone timeZone = TimeZone.getDefault();
		try {
			// A zone whose local time is now 23:59:02, so the running service exports within the minute.
			long lDay = 24L * 3600 * 1000;
			// Worked example: if it is now 15:00:00 UTC, local 23:59:02 is 8h59m02s ahead, so
			// lOffset is that many milliseconds; floorMod keeps the result within one day.
			long lOffset = Math.floorMod(((23 * 60 + 59) * 60 + 2) * 1000L - System.currentTimeMillis(), lDay);
			// An offset above half a day is taken as negative, keeping the zone within plus or
			// minus twelve hours, e.g. 20h becomes -4h.
			TimeZone.setDefault(new SimpleTimeZone((int) (lOffset > lDay / 2 ? lOffset - lDay : lOffset), "Local"));
			File folder = new File(mApp.getFilesDir(), "auto");
			folder.mkdirs();
			SQZConfig config = storedConfig();
			config.setOption("KEY_OPTION_LOGS_AUTO_EXPORT_LOG", folder.getPath());
			// This format makes exported dates read day/month/year, as the assertion below
			// expects.
			config.setOption("KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT", String.valueOf(SQZCommon.DATE_FORMAT_DD_MM_YYYY));
			config.saveConfigData();
			ActivityMain activity = launchMain();
			Calendar today = new GregorianCalendar();
			// 10:00 today in the shifted zone, plus the same time a day earlier, so only one of
			// the two records falls on the exported day.
			today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 10, 0, 0);
			today.set(Calendar.MILLISECOND, 0);
			activity.mSQZDatabaseLogs.writeLogToDB(today.getTimeInMillis(), 3, "today");
			activity.mSQZDatabaseLogs.writeLogToDB(today.getTimeInMillis() - lDay, 3, "yesterday");
			menu(activity, R.id.textViewStartServer);
			waitUntil("auto export done", () -> consoleShows(activity, R.string.ftp_service_service_auto_export_logs_done));

			// The file name carries the month, day and four-digit year of the day exported.
			File file = new File(folder, String.format("auto-export-log-%1$tm%1$td%1$tY.txt", today));
			String strLines = new String(Files.readAllBytes(file.toPath()));
			// The first line is the day's oldest record at 10:00, with its level name in brackets
			// and a CRLF ending.
			assertTrue(strLines, strLines.startsWith(String.format("%1$td/%1$tm/%1$tY 10:00:00 [Information] today\r\n", today)));
			// The service's own started message was logged today, so it is exported too.
			assertTrue(strLines, strLines.contains("] " + activity.getString(R.string.ftp_service_service_started) + "\r\n"));
			assertFalse(strLines, strLines.contains("yesterday"));
		} finally {
			// The default zone is shared by the whole process and must be restored so later tests
			// see the real one.
			TimeZone.setDefault(timeZone);
		}
	}

	/**
	 * Launches the options screen that the main menu started and taps the given row; the caller
	 * then launches the screen that row started.
	 */
	android.app.Activity launchOptions(ActivityMain activity, int iRow) throws Exception {
		android.app.Activity options = next(activity);
		clickRow(options, iRow);
		return options;
	}
}
