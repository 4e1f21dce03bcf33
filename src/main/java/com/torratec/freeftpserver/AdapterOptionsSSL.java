/*
 * Fills the detail line of the two SSL option rows from the shared SQZConfig. After the parent
 * adapter prepares the row, the stored on/off value and the connection type are turned into
 * localized labels.
 */
package com.torratec.freeftpserver;

import android.content.Context;

class AdapterOptionsSSL extends SQZAdapterGeneral
{
	/// 指向SQZConfig
	SQZConfig mSQZConfig;
	
	/**
	 * 构造函数。初始化对象。
	 * @param context 指向界面的Context或Activity
	 * @param sqzConfig 配置类对象
	 */
	public AdapterOptionsSSL(Context context, SQZConfig sqzConfig)
	{		
		super(context);
		
		// Only the reference is kept, and each redraw reads the current options through it.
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
            case 0: // SSL安全连接功能
            {
                // An exact match with the enabled constant shows enabled, and any other value
                // shows disabled.
                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_SSL).equals(SQZCommon.KEY_VALUE_ENABLED))
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_enabled));
                }
                else
                {
                	viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_disabled));
                }
                break;
            }
            case 1: // SSL安全连接类型
            {
            	// Only the explicit constant yields the explicit label. Every other stored type,
            	// whatever its text, is displayed as implicit.
            	if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_SSL_TYPE).equals(SQZCommon.SSL_TYPE_EXPLICIT))
            	{
            		viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.activity_options_ssl_type_explicit));
            	}
            	else
            	{
            		viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.activity_options_ssl_type_implicit));
            	}
            	
            	break;
            }
        }
    }	
}
