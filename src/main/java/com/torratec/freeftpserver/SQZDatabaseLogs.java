/*
 * Writes and reads server log entries in a single SQLite table named logs, with an autoincrement
 * id, a long timestamp, an integer level and a text message. A parent Activity or Service supplies
 * the files directory and opens the database. The database file sits in that files directory or,
 * when a directory path is given, in that directory. The expected order is a constructor, then
 * openDatabase, then initDatabase if the probe finds no usable table, then setLogLevel before
 * doLog. Writes and the transaction calls are synchronized on this object so that threads can
 * batch inserts, while queries build optional date and level filters into parameterized SQL.
 */
package com.torratec.freeftpserver;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SQZDatabaseLogs
{
	Activity mActivityParent;
	Service mServiceParent;
	
	final int PARENT_TYPE_ACTIVITY = 0;
	final int PARENT_TYPE_SERVICE = 1;
	
	/**
	 * Picks which of the two parent fields is set; the other one stays null.
	 */
	int miParentType;
	
	SQLiteDatabase mDB = null;
	
	String mstrDBFilePath;
	
	/**
	 * Highest level that doLog stores; it is 0 until setLogLevel is called.
	 */
	int miLogLevelDatabase;
	
	static int miInsertedRecords = 0;
	
	public SQZDatabaseLogs(Activity activityParent, String strDBFilePath)
	{
		mActivityParent = activityParent;
		miParentType = PARENT_TYPE_ACTIVITY;
		
		mstrDBFilePath = strDBFilePath;
	}
	
	public SQZDatabaseLogs(Service serviceParent, String strDBFilePath)
	{
		mServiceParent = serviceParent;
		miParentType = PARENT_TYPE_SERVICE;
		
		mstrDBFilePath = strDBFilePath;
	}
	
	public void setLogLevel(int iLogLevel)
	{
		miLogLevelDatabase = iLogLevel;
	}
	
	/**
	 * Needs mDB from a prior openDatabase, and otherwise returns false. Dropping the table first
	 * deletes every stored log.
	 */
	public boolean initDatabase()
	{
		boolean bResult = false;
		
		if (mDB != null)
		{
			try
			{
				mDB.execSQL("DROP TABLE IF EXISTS logs");
				mDB.execSQL("create TABLE logs (log_id INTEGER PRIMARY KEY AUTOINCREMENT, log_date_time bigint, log_level integer, log_message varchar)");
				bResult = true;
			}
			catch (Exception ex)
			{
				bResult = false;
			}
		}
		
		return bResult;
	}
	
	public boolean openDatabase()
	{
		boolean bResult = false;
		
		String strDBFileFullPath;
		
		// An empty path means the parent's private files directory is used.
		if (mstrDBFilePath.equals(""))
		{
			if (miParentType == PARENT_TYPE_ACTIVITY)
			{
				strDBFileFullPath = mActivityParent.getFilesDir() + "/" + SQZCommon.DB_FILE_NAME;
			}
			else
			{
				strDBFileFullPath = mServiceParent.getFilesDir() + "/" + SQZCommon.DB_FILE_NAME;
			}
		}
		else
		{
			strDBFileFullPath = mstrDBFilePath + "/" + SQZCommon.DB_FILE_NAME;
		}
		
		try
		{
			if (miParentType == PARENT_TYPE_SERVICE)
			{
				mDB = mServiceParent.openOrCreateDatabase(strDBFileFullPath, Context.MODE_PRIVATE, null);
			}
			else
			{
				mDB = mActivityParent.openOrCreateDatabase(strDBFileFullPath, Context.MODE_PRIVATE, null);
			}
		}
		catch (Exception ex)
		{
			return bResult;
		}
		
		if (mDB == null)
		{
			bResult = false;
		}
		else
		{
			// probe query to check that the logs table is usable
			bResult = getLogsCount(0, 1, SQZCommon.LOG_LEVEL_DEBUG) != -1;
		}
		
		return bResult;
	}
	
	/**
	 * If mDB is already null the exception is swallowed, and mDB is cleared only after a
	 * successful close.
	 */
	public void closeDatabase()
	{
		try
		{
			mDB.close();
			mDB = null;
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Zero deletes all rows; any other value deletes rows strictly older than it, so with 1000 a
	 * row stamped 1000 stays.
	 */
	public boolean removeLogs(long lMaxDateTime)
	{
		boolean bResult = true;
		
		try
		{
			if (lMaxDateTime == 0)
			{
				mDB.execSQL("delete from logs");
			}
			else
			{
				mDB.execSQL("delete from logs where log_date_time < ?", new Object[] {lMaxDateTime});
			}
		}
		catch (Exception ex)
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	public synchronized void beginTransaction()
	{
		try
		{
			mDB.beginTransaction();
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * Marks the transaction successful before ending it, so every insert since beginTransaction is
	 * committed.
	 */
	public synchronized void endTransaction()
	{
		try
		{
			mDB.setTransactionSuccessful();
			mDB.endTransaction();
		}
		catch (Exception ex)
		{
			
		}
	}

	/**
	 * The values are bound as parameters, so message text cannot change the SQL; log_id is
	 * assigned by the table.
	 */
	public synchronized boolean writeLogToDB(long lDateTime, int iLogLevel, String strLogMessage)
	{
		boolean bResult = true;
		
		try
		{
			mDB.execSQL("insert into logs (log_date_time,log_level,log_message) values (?, ?, ?)", new Object[] {lDateTime, iLogLevel, strLogMessage});
		}
		catch (Exception ex)
		{
			Log.e("com.torratec.freeftpserver", "Write log to db error" + ex.toString());
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * A zero lStartDateTime skips the date filter, and a negative iLogLevel skips the level
	 * filter, which keeps rows with a level at or below the one given. Limit and offset page the
	 * inner query, and the outer query then sorts that page by log_date_time in the direction
	 * bOrderDesc selects. For start 100, end 200, level 2 and limit 50, the inner SQL is "where
	 * log_date_time>=? and log_date_time<=? and log_level<=? limit 50" with parameters "100",
	 * "200", "2". SQLite accepts OFFSET only after LIMIT, so a positive offset needs a positive
	 * limit. Returns null if the query fails and an empty list if no rows match.
	 */
	public ArrayList<SQZLogRecord> getLogs(long lStartDateTime, long lEndDateTime, int iLogLevel, long lOffset, long lLimit, boolean bOrderDesc)
	{
		ArrayList<String> arrayListParameters = new ArrayList<String>();
		
		ArrayList<SQZLogRecord> arrayListResult = new ArrayList<SQZLogRecord>();
		
		String strSQL = "select * from logs ";
		
		String[] arrayStrParameters;
		
		boolean bHaveWhere = false;
		boolean bHaveDateTime = false;
		boolean bHaveLogLevel = false;
		
		Cursor cursor;
		
		if (lStartDateTime != 0)
		{
			if (bHaveWhere == true)
			{
				strSQL += " and log_date_time>=? and log_date_time<=? ";
			}
			else
			{
				strSQL += " where log_date_time>=? and log_date_time<=? ";
				bHaveWhere = true;
			}
			
			bHaveDateTime = true;
		}
		
		if (iLogLevel >= 0)
		{
			if (bHaveWhere == true)
			{
				strSQL += " and log_level<=? ";
			}
			else
			{
				strSQL += " where log_level<=? ";
			}
			
			bHaveLogLevel = true;
		}
		
		if (lLimit > 0)
		{
			strSQL += String.format(" limit %d ", lLimit);
		}
		
		// Parameters are added in the same order as their placeholders, dates first and then the
		// level.
		if (bHaveDateTime)
		{
			arrayListParameters.add(String.valueOf(lStartDateTime));
			arrayListParameters.add(String.valueOf(lEndDateTime));
		}
		
		if (bHaveLogLevel)
		{
			arrayListParameters.add(String.valueOf(iLogLevel));
		}
		
		if (lOffset > 0)
		{
			strSQL += " offset " + String.valueOf(lOffset);
		}

		if (bOrderDesc)
		{
			strSQL = "select * from ( " + strSQL + " ) order by log_date_time asc";
		}
		else
		{
			strSQL = "select * from ( " + strSQL + " ) order by log_date_time desc";
		}

		try
		{
			if (arrayListParameters.size() > 0)
			{
				arrayStrParameters = new String[arrayListParameters.size()];
				arrayStrParameters = arrayListParameters.toArray(arrayStrParameters);
				cursor = mDB.rawQuery(strSQL, arrayStrParameters);
			}
			else
			{
				cursor = mDB.rawQuery(strSQL, null);
			}
		}
		catch (Exception ex)
		{
			Log.e("com.torratec.freeftpserver", "getLogs() error:" + ex.toString());
			return null;
		}
		
		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast())
			{
				try
				{
					SQZLogRecord sqzLogRecord = new SQZLogRecord();
					
					// Columns are read by position in the table's declared order, and every value
					// is turned into a string; a null message becomes "null".
					sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_ID, String.valueOf(cursor.getInt(0)));
					sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME, String.valueOf(cursor.getLong(1)));
					sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL, String.valueOf(cursor.getInt(2)));
					sqzLogRecord.mHashMapData.put(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE, String.valueOf(cursor.getString(3)));
					
					arrayListResult.add(sqzLogRecord);
					
					cursor.moveToNext();
				}
				catch (Exception ex)
				{
					Log.e("com.torratec.freeftpserver", "Read database error:" + ex.toString());
				}
			}
			
			try
			{
				cursor.close();
			}
			catch (Exception ex1)
			{
			
			}
		}
		else
		{
			try
			{
				cursor.close();
			}
			catch (Exception ex)
			{
			
			}
		}
		
		return arrayListResult;
	}
	
	/**
	 * Uses the same filters as getLogs but without paging, and returns -1 when the query fails, so
	 * openDatabase uses it as a table check.
	 */
	public long getLogsCount(long lStartDateTime, long lEndDateTime, int iLogLevel)
	{
		ArrayList<String> arrayListParameters = new ArrayList<String>();

		String strSQL = "select * from logs ";

		String[] arrayStrParameters;

		Cursor cursor;
		
		boolean bHaveWhere = false;
		boolean bHaveDateTime = false;
		boolean bHaveLogLevel = false;
		
		long lCount = -1;
		
		if (lStartDateTime != 0)
		{
			if (bHaveWhere == true)
			{
				strSQL += " and log_date_time>=? and log_date_time<=? ";
			}
			else
			{
				strSQL += " where log_date_time>=? and log_date_time<=? ";
				bHaveWhere = true;
			}
			
			bHaveDateTime = true;
		}
		
		if (iLogLevel >= 0)
		{
			if (bHaveWhere == true)
			{
				strSQL += " and log_level<=? ";
			}
			else
			{
				strSQL += " where log_level<=? ";
			}
			
			bHaveLogLevel = true;
		}
		
		if (bHaveDateTime)
		{
			arrayListParameters.add(String.valueOf(lStartDateTime));
			arrayListParameters.add(String.valueOf(lEndDateTime));
		}
		
		if (bHaveLogLevel)
		{
			arrayListParameters.add(String.valueOf(iLogLevel));
		}
		
		strSQL = "select count(*) from ( " + strSQL + " ) order by log_id asc";

		try
		{
			if (arrayListParameters.size() > 0)
			{
				arrayStrParameters = new String[arrayListParameters.size()];
				arrayStrParameters = arrayListParameters.toArray(arrayStrParameters);
				cursor = mDB.rawQuery(strSQL, arrayStrParameters);
			}
			else
			{
				cursor = mDB.rawQuery(strSQL, null);
			}
		}
		catch (Exception ex)
		{
			return lCount;
		}

		if (cursor.getCount() > 0)
		{
			lCount = 0;
			
			try
			{
				cursor.moveToFirst();
				
				if (cursor.getCount() > 0)
				{
					// count(*) yields exactly one row, so column 0 holds the total.
					lCount = cursor.getLong(0);
					cursor.close();
					return lCount;
				}
			}
			catch (Exception ex)
			{
			
			}
			
			try
			{
				cursor.close();
			}
			catch (Exception ex1)
			{
			
			}
		}
		else
		{
			lCount = 0;
			
			try
			{
				cursor.close();
			}
			catch (Exception ex)
			{
			
			}
		}
		
		return lCount;
	}
	
	/**
	 * A message is stored only when its level is at or below the configured one, so with level 3 a
	 * level-4 message is dropped; a failed write is only sent to the Android log.
	 */
	public void doLog(long lDateTime, int iLogLevel, String strLogMessage)
	{
		if (iLogLevel <= miLogLevelDatabase)
		{
			if (!writeLogToDB(lDateTime, iLogLevel, strLogMessage))
			{
				Log.e("com.torratec.freeftpserver", "Write to log db error");
			}
		}
	}
}
