/*
 * Fills a list with rows whose title and details text come from two string-array resources,
 * matched by position, with the row count taken from the title array alone. getView inflates a row
 * once and keeps its child views in a ViewItemGeneral stored as the row's tag, so a recycled row
 * skips the view lookups. displayItem then writes that position's text into the holder. Both
 * resource ids start at 0 and must be set through the two setters before the list first asks for
 * its count, or it shows no rows.
 */
package com.torratec.freeftpserver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class SQZAdapterGeneral extends BaseAdapter
{
	Context mContext = null;
	Activity mActivityParent;
	LayoutInflater mInflater;
	
	int miResourceIDTitle;
	int miResourceIDDetails;
	
	public SQZAdapterGeneral(Context context)
	{
		mContext = context;
		// The cast throws ClassCastException unless the Context passed in is an Activity.
		mActivityParent = (Activity)context;
		mInflater = LayoutInflater.from(mContext);
		
		miResourceIDTitle = 0;
		miResourceIDDetails = 0;
	}
	
	public void setResourceIDTitle(int iResourceID)
	{
		miResourceIDTitle = iResourceID;
	}
	
	public void setResourceIDDetails(int iResourceID)
	{
		miResourceIDDetails = iResourceID;
	}
	
	public int getCount()
	{
		// Zero rows while no title array is set; the details array never affects the count.
		int iResult = 0;
		
		if (miResourceIDTitle != 0)
		{
			String[] strArrayItemTitle = mActivityParent.getResources().getStringArray(miResourceIDTitle);
			iResult = strArrayItemTitle.length;
		}
		
		return iResult;
	}

	/**
	 * No item objects are kept, so every position yields null here and 0 from getItemId.
	 */
	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewItemGeneral viewItemGeneral;
		View viewResult;
		
		if (convertView == null)
		{
			// With a null parent the row's root layout parameters are not applied at inflation;
			// the list view assigns its own when the row is added.
			viewResult = mInflater.inflate(R.layout.layout_list_view_general, null);
			
			viewItemGeneral = new ViewItemGeneral();
			
			viewItemGeneral.mImageViewLogo = (ImageView) viewResult.findViewById(R.id.imageViewLogo);
			viewItemGeneral.mTextViewTitle = (TextView) viewResult.findViewById(R.id.textViewTitle);
			viewItemGeneral.mTextViewDetails = (TextView) viewResult.findViewById(R.id.textViewDetails);
			viewItemGeneral.mImageViewMenu = (ImageView) viewResult.findViewById(R.id.imageViewMenu);
			
			viewResult.setTag(viewItemGeneral);
		}
		else
		{
			// A recycled row was built by the branch above, so its tag is the holder set there.
			viewItemGeneral = (ViewItemGeneral)convertView.getTag();
			viewResult = convertView;
		}
		
		displayItem(viewItemGeneral, position);
		
		return viewResult;
	}
	
	public void displayItem(ViewItemGeneral viewItemGeneral, int position)
	{
		if (miResourceIDTitle != 0)
		{
			// The array is read from resources again each time a row is bound.
			String[] strArrayItemTitle = mActivityParent.getResources().getStringArray(miResourceIDTitle);
			viewItemGeneral.mTextViewTitle.setText(strArrayItemTitle[position]);
		}
		else
			viewItemGeneral.mTextViewTitle.setText("");
		
		if (miResourceIDDetails != 0)
		{
			String[] strArrayItemDetails = mActivityParent.getResources().getStringArray(miResourceIDDetails);
			// The details array must hold at least as many entries as the title array, or a
			// position past its end throws ArrayIndexOutOfBoundsException.
			viewItemGeneral.mTextViewDetails.setText(strArrayItemDetails[position]);
		}
		else
			viewItemGeneral.mTextViewDetails.setText("");
		
		// Hidden for every row, so the logo takes no space in this list.
		viewItemGeneral.mImageViewLogo.setVisibility(View.GONE);
	}
}
