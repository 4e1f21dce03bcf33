/*
 * Fills the detail line of the three IP access filter rows from the shared SQZConfig: the on/off
 * state, the filter type and the address list. After the parent adapter prepares the row, the row
 * index selects which stored option is read and how it becomes text.
 */
package com.torratec.freeftpserver;

import android.content.Context;

class AdapterOptionsIPAccessFilter extends SQZAdapterGeneral
{
	/// 指向SQZConfig
	SQZConfig mSQZConfig;
	
	/**
	 * 构造函数。初始化对象。
	 * @param context 指向界面的Context或Activity
	 * @param sqzConfig 配置类对象
	 */
	public AdapterOptionsIPAccessFilter(Context context, SQZConfig sqzConfig)
	{		
		super(context);
		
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
        super.displayItem(viewItemGeneral, position);
        
        switch (position)
        {
        	case 0: // 启用IP访问过滤功能
        	{
                // This shows enabled only on an exact match with the enabled constant, and every
                // other stored value reads as disabled.
                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER).equals(SQZCommon.KEY_VALUE_ENABLED))
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_enabled));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_disabled));
                }

        		break;
        	}
        	case 1: // 过滤方式
            {                
                // Only the black-list constant picks the black-list label. Any other value, not
                // just the white-list one, is shown as white list.
                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_FILTER_TYPE).equals(SQZCommon.KEY_VALUE_FILTER_TYPE_BLACK_LIST))
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.activity_options_ip_access_filter_filter_type_black_list));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.activity_options_ip_access_filter_filter_type_white_list));
                }
                
                break;
        	}
        	case 2: // IP地址列表
        	{
                // The stored list is shown as one string, without any formatting.
                viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_IP_ACCESS_FILTER_IP_LIST));
                
                break;
        	}
        }
    }
}
