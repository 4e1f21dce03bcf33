/*
 * Supplies the current page of ActivityViewLogs to its ListView, reading the activity's
 * mArrayListLogRecords and miLogDateTimeDisplayFormat on every call. The activity replaces that
 * list on each page change, and its call to notifyDataSetChanged is what makes getCount and
 * getView pick up the new page. Rows are recycled through a ViewItemLog holder in the view tag,
 * and displayItem fills each one with a level icon and the time plus message.
 */
package com.torratec.freeftpserver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class AdapterActivityQueryLogs extends BaseAdapter {
	Context mContext = null;
	Activity mActivityParent;
	LayoutInflater mInflater;
	ActivityViewLogs mActivityQueryLogs;
	
	public AdapterActivityQueryLogs(Context context) {   
		mContext = context;     
		mActivityParent = (Activity)context;
		mInflater = LayoutInflater.from(mContext);
		// Only an ActivityViewLogs context works here; the cast fails for any other.
		mActivityQueryLogs = (ActivityViewLogs)context;
	}

	@Override
	public int getCount() {
		// Has no null check; the activity sets the list before it creates this adapter.
		return mActivityQueryLogs.mArrayListLogRecords.size();
	}

	@Override
	public Object getItem(int position) {
        return null;
	}

	@Override
	public long getItemId(int position) {
        return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemLog viewItemLog;
		
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.layout_list_view_log, null);
			
			viewItemLog = new ViewItemLog();
			viewItemLog.mImageViewLogo = (ImageView)convertView.findViewById(R.id.imageViewLogo);
			viewItemLog.mTextViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails);

            convertView.setTag(viewItemLog);
		} else {
			viewItemLog = (ViewItemLog) convertView.getTag();
		}
		
		displayItem(viewItemLog, position);

		return convertView;
	}
	
	public void displayItem(ViewItemLog viewItemLog, int position) {
		SQZLogRecord logRecord = mActivityQueryLogs.mArrayListLogRecords.get(position); 
		// The level string is parsed on every bind. A missing or non-numeric value makes
		// Integer.valueOf throw.
		int iLogLevel = Integer.valueOf(logRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL));
		
		switch (iLogLevel) {
		case SQZCommon.LOG_LEVEL_ERROR:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_error);
			break;

		case SQZCommon.LOG_LEVEL_WARNING:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_warning);
			break;

		case SQZCommon.LOG_LEVEL_INFORMATION:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_information);
			break ;

		case SQZCommon.LOG_LEVEL_DEBUG:
			viewItemLog.mImageViewLogo.setBackgroundResource(R.drawable.common_log_level_debug);
			break;

		// An unlisted level keeps whatever background the recycled row already had.
		default:
			break;
		}
		
		long lDateTime = Long.valueOf(logRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME));
		String strDateTime = SQZCommonApis.formatDateTime(lDateTime, mActivityQueryLogs.miLogDateTimeDisplayFormat);
		
		viewItemLog.mTextViewDetails.setText(strDateTime + " " + logRecord.mHashMapData.get(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE));
	}
}
