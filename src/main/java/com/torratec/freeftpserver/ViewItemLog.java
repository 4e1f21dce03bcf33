/*
 * Groups the details text and logo image of one log list item.
 */
package com.torratec.freeftpserver;

import android.widget.ImageView;
import android.widget.TextView;

class ViewItemLog
{
	public TextView mTextViewDetails;
	public ImageView mImageViewLogo;
}
