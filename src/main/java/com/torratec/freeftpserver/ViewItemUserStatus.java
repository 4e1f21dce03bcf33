/*
 * Groups the user name, login IP, idle seconds and current directory text views of one user-status
 * item.
 */
package com.torratec.freeftpserver;

import android.widget.TextView;

class ViewItemUserStatus
{
    public TextView mTextViewUserName;
    public TextView mTextViewLoginIP;
    public TextView mTextViewIdleSeconds;
    public TextView mTextViewCurrentDir;
}
