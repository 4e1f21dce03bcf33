/*
 * Fills the detail line of each row in the basic options list from the shared SQZConfig. Each call
 * first lets the parent adapter prepare the row. The row index then picks one setting, and its
 * stored string is either shown as is or turned into an enabled, disabled or default label. The
 * switch fixes which setting appears at which index, 0 to 9.
 */
package com.torratec.freeftpserver;

import android.content.Context;

class AdapterOptionsBasic extends SQZAdapterGeneral
{
	/// 指向SQZConfig
	SQZConfig mSQZConfig;
	
	/**
	 * 构造函数。初始化对象。
	 * @param context 指向界面的Context或Activity
	 * @param sqzConfig 配置类对象
	 */
	public AdapterOptionsBasic(Context context, SQZConfig sqzConfig)
	{		
		super(context);
		
		// Only the reference is stored, and every displayItem call reads the options again through
		// it.
		mSQZConfig = sqzConfig;		
	}
	
	/**
	  * 显示指定索引号的列表项
     *
     * @param viewItemGeneral 显示项的视图类对象
     * @param position 显示项的索引号，从0开始
     */
    @Override
	public void displayItem(ViewItemGeneral viewItemGeneral, int position)
    {
        // This runs before the switch, so an index with no case below, such as 10, gets no detail
        // text from this method.
        super.displayItem(viewItemGeneral, position);
        
        switch (position)
        {
            case 0: // 开机自动启动
            {
                // A toggle shows the enabled label only when the stored value equals the enabled
                // constant exactly. Any other stored text shows the disabled label.
                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_AUTO_START_ON_BOOT).equals(SQZCommon.KEY_VALUE_ENABLED))
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_enabled));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_disabled));
                }
                break;
            }
            case 1: // 欢迎信息
            {
                // Rows 1 to 5 (banner, port, idle time, connection limit and failure delay) print
                // the raw stored string, with no parsing and no units added.
                viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_BANNER));
                
                break;
            }
            case 2: // 连接端口
            {
                viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_TCP_LISTEN_PORT));
                
                break;
            }
            case 3: // 已登录客户端最大闲置时间
            {
            	viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_MAX_IDLE_SECONDS));
            	
                break;
            }
            case 4: // 最大同时容许登录的客户端数量
            {
            	viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_MAX_LOGIN_CONNECTIONS));
            	
                break;
            }
            case 5: // 登录失败后延迟时间
            {
            	viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_LOGIN_FAILURE_DELAY_SECONDS));
            	
                break;
            }
            case 6: // 允许主动模式
            {
                // Same exact-match rule as row 0.
                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_ACTIVE_MODE).equals(SQZCommon.KEY_VALUE_ENABLED))
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_enabled));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_disabled));
                }
                break;
            }
        	case 7: // 被动模式端口范围
        	{
        		String strData = mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_PORT_RANGE);
                // An empty stored range is shown as the generic default label instead of a blank
                // line. Any non-empty value is printed unchanged.
                if (strData.equals(""))
                {
                	viewItemGeneral.mTextViewDetails.setText(mActivityParent.getString(R.string.common_default));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(strData);
                }
                
                break;
        	}
        	case 8: // 被动模式外部IP地址
        	{
        		String strData = mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_PASSIVE_MODE_EXTERNAL_IP);
                // Same empty-means-default rule as the port range.
                if (strData.equals(""))
                {
                	viewItemGeneral.mTextViewDetails.setText(mActivityParent.getString(R.string.common_default));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(strData);
                }
                
                break;
        	}
            case 9: // 保持设备唤醒
            {
                // Same exact-match rule as row 0.
                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_BASIC_KEEP_DEVICE_WAKE).equals(SQZCommon.KEY_VALUE_ENABLED))
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_enabled));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_disabled));
                }
                break;
            }
        }
    }	
}
