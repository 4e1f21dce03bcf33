/*
 * Renders the detail line of each log settings row, indexes 0 to 6, from the shared SQZConfig. Log
 * levels go through SQZCommonApis.logLevelToString, and a date format code becomes a fixed pattern
 * text. Empty location or export values become descriptive labels, and the remaining settings are
 * printed as stored.
 */
package com.torratec.freeftpserver;

import android.content.Context;

class AdapterOptionsLogs extends SQZAdapterGeneral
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
    public AdapterOptionsLogs(Context context, SQZConfig sqzConfig)
    {
        super(context);

        // The context is kept in this class's own field as well as passed to the parent, and the
        // lookups in the switch below use this field.
        mContext = context;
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
            case 0: // 内部控制台日志记录级别
            {
                // The console level (row 0) and the database level (row 2) are stored as strings
                // and turned into readable names by the same helper, which is given the context.
                viewItemGeneral.mTextViewDetails.setText(SQZCommonApis.logLevelToString(mContext, mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_CONSOLE_LOG_LEVEL)));

                break;
            }
            case 1: // 内部控制台最大显示日志行数
            {
                viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_CONSOLE_LOG_LINES));

                break;
            }
            case 2: // 本地数据库日志记录级别
            {
                viewItemGeneral.mTextViewDetails.setText(SQZCommonApis.logLevelToString(mContext, mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_LOG_LEVEL)));

                break;
            }
            case 3: // 保存最近几天的日志
            {
                viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_MAX_DATABASE_LOG_DAYS));

                break;
            }
            case 4: // 日志文件存放位置
            {
                String strLocation = mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATABASE_FILE_LOCATION);

                // An empty location is shown as the internal-memory label, and any other value is
                // printed as the path text.
                if (strLocation.equals(""))
                {
                    viewItemGeneral.mTextViewDetails.setText(mContext.getString(R.string.activity_options_logs_internal_memory));
                }
                else
                {
                    viewItemGeneral.mTextViewDetails.setText(strLocation);
                }

                break;
            }
            case 5: // 时间显示格式
            {
                // The stored code is parsed to an int for the inner switch, and non-numeric text
                // makes Integer.valueOf throw NumberFormatException. A code matching none of the
                // four constants gets no detail text from this method.
                int iFormat = Integer.valueOf(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_DATE_TIME_DISPLAY_FORMAT));

                switch (iFormat)
                {
                    case SQZCommon.DATE_FORMAT_DD_MM_YYYY:
                    {
                        viewItemGeneral.mTextViewDetails.setText("DD/MM/YYYY HH:mm:ss");
                        break;
                    }
                    case SQZCommon.DATE_FORMAT_MM_DD_YYYY:
                    {
                        viewItemGeneral.mTextViewDetails.setText("MM/DD/YYYY HH:mm:ss");
                        break;
                    }
                    case SQZCommon.DATE_FORMAT_YYYY_MM_DD:
                    {
                        viewItemGeneral.mTextViewDetails.setText("YYYY/MM/DD HH:mm:ss");
                        break;
                    }
                    case SQZCommon.DATE_FORMAT_TIME:
                    {
                        viewItemGeneral.mTextViewDetails.setText("HH:mm:ss");
                        break;
                    }
                }
                break;
            }
            case 6: // 自动导出日志
            {
                // This two-argument read passes an empty string as its fallback, and an empty
                // result shows the disabled label. Any other result is shown by reading the option
                // again with the one-argument getOption.
                if (mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_AUTO_EXPORT_LOG, "").equals(""))
                {
                    viewItemGeneral.mTextViewDetails.setText(mContext.getString(R.string.common_disabled));
                }
                else
                {
                    viewItemGeneral.mTextViewDetails.setText(mSQZConfig.getOption(SQZCommon.KEY_OPTION_LOGS_AUTO_EXPORT_LOG));
                }

                break;
            }
        }

    }
}
