/*
 * Runs a status refresh on ActivityMain when an update message reaches this Handler.
 */
package com.torratec.freeftpserver;

import android.os.Handler;
import android.os.Message;

class DisplayHandler extends Handler
{
	/// 指向ActivityMain。
	ActivityMain mActivityMain = null;
	
	/**
	 * 处理收到的消息。
	 * @param msg 当前处理的消息。
	 */
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case ActivityMain.MESSAGE_UPDATE_STATUS: // 刷新状态
			{
				mActivityMain.refreshStatus();
				
				break;
			}
		}
		
		// This drops queued messages of the same kind, so a burst of updates collapses into one
		// refresh.
		removeMessages(msg.what);
	}
}
