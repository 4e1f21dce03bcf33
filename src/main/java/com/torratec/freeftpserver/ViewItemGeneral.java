/*
 * Groups the logo and menu images with the title and details text views of one general list item.
 */
package com.torratec.freeftpserver;

import android.widget.ImageView;
import android.widget.TextView;

class ViewItemGeneral
{
    public ImageView mImageViewLogo;
    public TextView mTextViewTitle;
    public TextView mTextViewDetails;
    public ImageView mImageViewMenu;
}
