/*
 * Displays the settings of one user in ten rows, indexed 0 to 9, taken from the option map handed
 * to the constructor rather than from SQZConfig. Toggle rows become enabled or disabled labels,
 * and the password row always shows a fixed mask. The remaining rows print the map's string
 * values.
 */
package com.torratec.freeftpserver;

import android.content.Context;

import java.util.HashMap;

class AdapterOptionsUserManagementEdit extends SQZAdapterGeneral
{
    /// 应用程序上下文
    Context mContext;

    /// 指向主程序配置参数
    SQZConfig mSQZConfig;

    /// 指向被编辑的用户配置参数
    HashMap<String, String> mHashMapUserOptions;

    /**
     * 构造函数。
     *
     * @param context 应用程序上下文
     * @param hashMapUserOptions 被编辑的用户配置参数
     */
    public AdapterOptionsUserManagementEdit(Context context, HashMap<String, String> hashMapUserOptions)
    {
        super(context);

        mContext = context;
        // Only the map reference is stored, so changes made to that same map appear on the next
        // redraw.
        mHashMapUserOptions = hashMapUserOptions;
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
        // The parent call comes before the switch, which only sets the detail text, or the title
        // when the map is null.
        super.displayItem(viewItemGeneral, position);

        // A null map gives every row the title <NULL> and no detail text from this method,
        // whatever the index.
        if (mHashMapUserOptions == null)
        {
            viewItemGeneral.mTextViewTitle.setText("<NULL>");
        }
        else
        {
            switch (position)
            {
                case 0: // 启用用户
                {
                    // The enabled flag has to be present in the map for this comparison. An exact
                    // match with the enabled constant shows enabled, and anything else shows
                    // disabled.
                    if (mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_ENABLED).equals(SQZCommon.KEY_VALUE_ENABLED))
                    {
                        viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_enabled));
                    }
                    else
                    {
                        viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_disabled));
                    }

                    break;
                }
                case 1: // 用户名称
                {
                    viewItemGeneral.mTextViewDetails.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_USER_NAME));

                    break;
                }
                case 2: // 用户密码
                {
                    // The stored password is never read, and the row always shows eight asterisks,
                    // whatever the password's length.
                    viewItemGeneral.mTextViewDetails.setText("********");

                    break;
                }
                case 3: // 用户根目录
                {
                    viewItemGeneral.mTextViewDetails.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_HOME_DIR));

                    break;
                }
                case 4: // 写入权限
                {
                    // Write permission follows the same exact-match rule as row 0, and its key
                    // likewise has to be present.
                    if (mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_WRITE_PERMISSION).equals(SQZCommon.KEY_VALUE_ENABLED))
                    {
                        viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_enabled));
                    }
                    else
                    {
                        viewItemGeneral.mTextViewDetails.setText(mContext.getText(R.string.common_disabled));
                    }

                    break;
                }
                case 5: // 每用户最大FTP连接数量
                {
                    // Rows 5 to 9 show connection limits, idle seconds, and upload and download
                    // rates as the stored strings, with no units and no parsing.
                    viewItemGeneral.mTextViewDetails.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_CONNECTIONS));

                    break;
                }
                case 6: // 单一IP最大连接数量
                {
                    viewItemGeneral.mTextViewDetails.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_LOGIN_PER_IP));

                    break;
                }
                case 7: // 闲置多少秒后自动断线
                {
                    viewItemGeneral.mTextViewDetails.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_IDLE_SECONDS));

                    break;
                }
                case 8: // 最高上传带宽
                {
                    viewItemGeneral.mTextViewDetails.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_UPLOAD_RATE));

                    break;
                }
                case 9: // 最高下载带宽
                {
                    viewItemGeneral.mTextViewDetails.setText(mHashMapUserOptions.get(SQZCommon.KEY_OPTION_USER_MANAGEMENT_MAX_DOWNLOAD_RATE));

                    break;
                }
            }
        }
    }
}
