/*
 * Checks the rules of the log database, the stored configuration, the formatting helpers, the user
 * comparators and the user properties file that the service writes. The database tests take
 * SQZDatabaseLogs from a launched main screen, write records with chosen times and levels, and
 * read them back as message lists through messages. The config tests save and reload through
 * separate SQZConfig instances, so a value passes only if it went through storage.
 */
package com.torratec.freeftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The rules that the screens and the server rest on. */
public class RulesTest extends AppTestBase {

	SQZDatabaseLogs database() throws Exception {
		// The main screen's own log database, opened by launching that screen.
		return launchMain().mSQZDatabaseLogs;
	}

	List<String> messages(List<SQZLogRecord> listRecords) {
		List<String> listResult = new ArrayList<>();
		for (SQZLogRecord record : listRecords) {
			listResult.add(record.mHashMapData.get("LOG_MESSAGE"));
		}
		return listResult;
	}

	@Test
	public void databaseOpensOnlyWithItsTableAndInitCreatesIt() throws Exception {
		ActivityMain activity = launchMain();
		SQZDatabaseLogs database = new SQZDatabaseLogs(activity, mApp.getFilesDir() + "/other");
		new File(mApp.getFilesDir(), "other").mkdirs();
		// A fresh folder has no table yet, so opening fails until initDatabase creates it.
		assertFalse(database.openDatabase());
		assertTrue(database.initDatabase());
		database.closeDatabase();
		assertTrue(database.openDatabase());
		assertEquals(0, database.getLogsCount(0, 0, 4));
		// A folder that does not exist cannot be opened either.
		assertFalse(new SQZDatabaseLogs(activity, "/missing/folder").openDatabase());
	}

	@Test
	public void databaseStoresOnlyLevelsUpToItsOwn() throws Exception {
		SQZDatabaseLogs database = database();
		// Before setLogLevel is called the database stores nothing, even at level 1.
		database.doLog(1000, 1, "unset level stores nothing");
		database.setLogLevel(2);
		for (int i = 1; i <= 4; i++) {
			database.doLog(1000 + i, i, "level " + i);
		}
		// At level 2 only the level 1 and level 2 records are kept; levels 3 and 4 are dropped.
		assertEquals(Arrays.asList("level 1", "level 2"), messages(database.getLogs(0, 0, 4, 0, 0, true)));
	}

	@Test
	public void databaseFiltersByDateAndLevelAndPages() throws Exception {
		SQZDatabaseLogs database = database();
		for (int i = 0; i < 6; i++) {
			// Times 1000 to 6000 with levels cycling 1,2,3,4,1,2, so m0 is level 1, m1 is 2, m2 is
			// 3, m3 is 4, m4 is 1 and m5 is 2.
			database.writeLogToDB(1000 * (i + 1), 1 + i % 4, "m" + i);
		}
		// Both date bounds are inclusive, so 2000 to 4000 gives m1, m2 and m3; false reverses the
		// order.
		assertEquals(Arrays.asList("m1", "m2", "m3"), messages(database.getLogs(2000, 4000, 4, 0, 0, true)));
		assertEquals(Arrays.asList("m3", "m2", "m1"), messages(database.getLogs(2000, 4000, 4, 0, 0, false)));
		assertEquals(3, database.getLogsCount(2000, 4000, 4));
		// Level 2 keeps levels 1 and 2, which are m0, m1, m4 and m5.
		assertEquals(Arrays.asList("m0", "m1", "m4", "m5"), messages(database.getLogs(0, 0, 2, 0, 0, true)));
		assertEquals(4, database.getLogsCount(0, 0, 2));
		// Range 2000 to 6000 at level 3 matches m1, m2, m4 and m5 (m3 is level 4); a page of 2
		// from offset 0 takes the first two.
		assertEquals(Arrays.asList("m1", "m2"), messages(database.getLogs(2000, 6000, 3, 0, 2, true)));
		assertEquals(6, database.getLogsCount(0, 0, -1));
		// Offset 2 with count 2 skips m0 and m1.
		assertEquals(Arrays.asList("m2", "m3"), messages(database.getLogs(0, 0, 4, 2, 2, true)));
		assertEquals(Arrays.asList("m4", "m5"), messages(database.getLogs(0, 0, 4, 4, 2, true)));
	}

	@Test
	public void databaseRemovesOlderLogsOrAll() throws Exception {
		SQZDatabaseLogs database = database();
		for (int i = 1; i <= 3; i++) {
			database.writeLogToDB(1000 * i, 3, "m" + i);
		}
		// Records strictly older than 2000 are deleted, so m2 at exactly 2000 stays; 0 then
		// removes everything.
		assertTrue(database.removeLogs(2000));
		assertEquals(Arrays.asList("m2", "m3"), messages(database.getLogs(0, 0, 4, 0, 0, true)));
		assertTrue(database.removeLogs(0));
		assertEquals(0, database.getLogsCount(0, 0, 4));
	}

	@Test
	public void configSavesLoadsAndKeepsDataItCannotRead() throws Exception {
		SQZConfig config = new SQZConfig(mApp);
		// Nothing is stored yet, so loading fails and the defaults remain, such as port 2121.
		assertFalse(config.loadConfigData());
		assertEquals("2121", config.getOption("KEY_OPTION_BASIC_TCP_LISTEN_PORT"));
		// The two-argument form returns the given fallback for an unknown key.
		assertEquals("fallback", config.getOption("KEY_MISSING", "fallback"));
		config.setOption("KEY_OPTION_BASIC_LOGIN_BANNER", "Hi");
		assertTrue(config.saveConfigData());
		SQZConfig loaded = new SQZConfig(mApp);
		assertTrue(loaded.loadConfigData());
		assertEquals("Hi", loaded.getOption("KEY_OPTION_BASIC_LOGIN_BANNER"));

		// Replaces the stored data with a value the config cannot read; loading then fails and the
		// values already in memory are kept.
		mApp.getSharedPreferences("com.torratec.freeftpserver", 0).edit().putString("CONFIG_DATA", "00ff").commit();
		assertFalse(loaded.loadConfigData());
		assertEquals("Hi", loaded.getOption("KEY_OPTION_BASIC_LOGIN_BANNER"));
	}

	@Test
	public void configAddsReplacesAndRemovesUsers() throws Exception {
		SQZConfig config = new SQZConfig(mApp);
		HashMap<String, String> user = SQZConfigData.getDefaultUserOptions();
		user.put("KEY_OPTION_USER_MANAGEMENT_USER_NAME", "carol");
		// Index -1 appends the user; an index in range replaces the user at that position.
		assertTrue(config.setUserOptions(-1, user));
		HashMap<String, String> replacement = SQZConfigData.getDefaultUserOptions();
		replacement.put("KEY_OPTION_USER_MANAGEMENT_USER_NAME", "dave");
		assertTrue(config.setUserOptions(0, replacement));
		// With three users, indexes 3 and -1 are out of range and removal fails; removing index 1
		// drops the second default user.
		assertFalse(config.removeUserOptions(3));
		assertFalse(config.removeUserOptions(-1));
		assertTrue(config.removeUserOptions(1));

		SQZConfig loaded = new SQZConfig(mApp);
		// A fresh instance reloads the users with no saveConfigData call, so each user change is
		// written to storage at once.
		assertTrue(loaded.loadConfigData());
		assertEquals(2, loaded.mSQZConfigData.mArrayListHashMapUsers.size());
		assertEquals("dave", loaded.getUserOptions(0).get("KEY_OPTION_USER_MANAGEMENT_USER_NAME"));
		assertEquals("carol", loaded.getUserOptions(1).get("KEY_OPTION_USER_MANAGEMENT_USER_NAME"));
	}

	@Test
	public void logLevelNamesAndDateFormats() {
		assertEquals("Warning", SQZCommonApis.getLogLevelName(mApp, "2"));
		// An unknown level number maps to the no-log name.
		assertEquals("No log", SQZCommonApis.getLogLevelName(mApp, "9"));
		assertEquals("Information", SQZCommonApis.logLevelToString(mApp, null));
		assertEquals("Information", SQZCommonApis.logLevelToString(mApp, ""));
		assertEquals("Debug", SQZCommonApis.logLevelToString(mApp, "4"));
		// logLevelToString treats null and empty as Information, but 0 gives an empty string.
		assertEquals("", SQZCommonApis.logLevelToString(mApp, "0"));

		// GregorianCalendar months start at 0, so this is 3 February 2024, 04:05:06.
		long lTime = new java.util.GregorianCalendar(2024, 1, 3, 4, 5, 6).getTimeInMillis();
		assertEquals("03/02/2024 04:05:06", SQZCommonApis.formatDateTime(lTime, 0));
		assertEquals("02/03/2024 04:05:06", SQZCommonApis.formatDateTime(lTime, 1));
		assertEquals("2024/02/03 04:05:06", SQZCommonApis.formatDateTime(lTime, 2));
		assertEquals("04:05:06", SQZCommonApis.formatDateTime(lTime, 3));
		// Format 7 packs month, day, year and time with no separators.
		assertEquals("02032024040506", SQZCommonApis.formatDateTime(lTime, 7));
	}

	/**
	 * Builds users keyed s0, s1 and so on, each with one field set from the given values in order.
	 */
	HashMap<String, HashMap<String, String>> users(String strKey, String... strValues) {
		HashMap<String, HashMap<String, String>> hashMapUsers = new HashMap<>();
		for (int i = 0; i < strValues.length; i++) {
			HashMap<String, String> hashMapUser = new HashMap<>();
			hashMapUser.put(strKey, strValues[i]);
			hashMapUsers.put("s" + i, hashMapUser);
		}
		return hashMapUsers;
	}

	@Test
	public void comparatorsOrderUsersByConnectedTimeAndIdleSeconds() {
		HashMap<String, HashMap<String, String>> byTime = users("KEY_USER_STATUS_CONNECTED_TIME", "1700000000300", "1700000000100", "1700000000200");
		List<String> listKeys = new ArrayList<>(Arrays.asList("s0", "s1", "s2"));
		// Earliest connected time first: s1 ends in 100, s2 in 200, s0 in 300.
		listKeys.sort(new ComparatorByConnectedTime(byTime));
		assertEquals(Arrays.asList("s1", "s2", "s0"), listKeys);
		// A key missing from the map compares as equal.
		assertEquals(0, new ComparatorByConnectedTime(byTime).compare("s0", "gone"));

		HashMap<String, HashMap<String, String>> byIdle = users("USER_STATUS_IDLE_SECONDS", "5", "3", "5", "10");
		assertEquals(1, new ComparatorByIdleSeconds(byIdle).compare("s0", "s1"));
		assertEquals(-1, new ComparatorByIdleSeconds(byIdle).compare("s1", "s2"));
		assertEquals(0, new ComparatorByIdleSeconds(byIdle).compare("s0", "s2"));
		// Idle seconds compare as numbers: 10 sorts after 5, where text order would put it first.
		assertEquals(1, new ComparatorByIdleSeconds(byIdle).compare("s3", "s0"));
		assertEquals(0, new ComparatorByIdleSeconds(byIdle).compare("gone", "s2"));
	}

	@Test
	public void serviceWritesTheUserPropertiesFile() throws Exception {
		SQZConfig config = storedConfig();
		// A rate of 8 is written as 8192, i.e. times 1024; disabling user 0 makes its enableflag
		// false.
		config.getUserOptions(1).put("KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE", "8");
		config.getUserOptions(0).put("KEY_OPTION_USER_MANAGEMENT_USER_ENABLED", "DISABLED");
		((SQZAppGlobalVars) mApp).setConfig(config);
		FTPServerService service = Robolectric.buildService(FTPServerService.class, new Intent()).create().get();
		// Users appear in list order, each block ending with a blank line; the anonymous user has
		// an empty password.
		assertTrue(service.generateUserProprityFile());
		String strHome = config.getUserOptions(1).get("KEY_OPTION_USER_MANAGEMENT_HOME_DIR");
		assertEquals("ftpserver.user.anonymous.userpassword=\n"
				+ "ftpserver.user.anonymous.homedirectory=" + strHome + "\n"
				+ "ftpserver.user.anonymous.enableflag=false\n"
				+ "ftpserver.user.anonymous.writepermission=false\n"
				+ "ftpserver.user.anonymous.maxloginnumber=0\n"
				+ "ftpserver.user.anonymous.maxloginperip=0\n"
				+ "ftpserver.user.anonymous.idletime=30\n"
				+ "ftpserver.user.anonymous.uploadrate=0\n"
				+ "ftpserver.user.anonymous.downloadrate=0\n\n"
				+ "ftpserver.user.admin.userpassword=12345678\n"
				+ "ftpserver.user.admin.homedirectory=" + strHome + "\n"
				+ "ftpserver.user.admin.enableflag=true\n"
				+ "ftpserver.user.admin.writepermission=true\n"
				+ "ftpserver.user.admin.maxloginnumber=0\n"
				+ "ftpserver.user.admin.maxloginperip=0\n"
				+ "ftpserver.user.admin.idletime=30\n"
				+ "ftpserver.user.admin.uploadrate=0\n"
				+ "ftpserver.user.admin.downloadrate=8192\n\n",
				new String(Files.readAllBytes(new File(service.getFilesDir(), "user.proprity").toPath())));
		// The service was only created, never destroyed, so its log database is closed here.
		service.mSQZDatabaseLogs.closeDatabase();
	}
}
