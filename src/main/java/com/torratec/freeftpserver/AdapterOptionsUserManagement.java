/*
 * Lists the configured users with one row per entry in the config's user list. Each row shows the
 * user name as its title and the home directory as its detail.
 */
package com.torratec.freeftpserver;

import android.content.Context;

import java.util.HashMap;

class AdapterOptionsUserManagement extends SQZAdapterGeneral
{
    /// 应用程序上下文
    Context mContext;

    /// 指向主程序配置参数
    SQZConfig mSQZConfig;

    /**
     * 构造函数。
     *
     * @param context 应用程序上下文
     * @param sqzConfig 主程序配置参数
     */
    public AdapterOptionsUserManagement(Context context, SQZConfig sqzConfig)
    {
        super(context);

        mContext = context;
        mSQZConfig = sqzConfig;
    }

    /**
     * 返回显示项总个数。
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        // The row count follows the size of the user list at call time, so adding or removing
        // users changes the list length the next time the adapter is asked.
        return mSQZConfig.mSQZConfigData.mArrayListHashMapUsers.size();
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

        HashMap<String, String> hashMapUserOptions = mSQZConfig.getUserOptions(position);

        // When no options come back for this index, the title reads <NULL> and the detail text is
        // not set by this method.
        if (hashMapUserOptions == null)
        {
            viewItemGeneral.mTextViewTitle.setText("<NULL>");
        }
        else
        {
            viewItemGeneral.mTextViewTitle.setText(hashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_NAME));
            viewItemGeneral.mTextViewDetails.setText(hashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_HOME_DIR));
        }
    }
}
