/*
 * Lets the user choose a lodging type for the shared search filter. showLodgingType runs once from
 * onCreate. It builds a hotel row, plus bnb and specialty lodging rows when the city stats count
 * any, and checks each row whose bit is set in searchEntityType. A tap matches the row by title,
 * passes that type's single-bit value to setSearchEntityType, then finishes.
 */
package com.fendario.android.lib.cityguide.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.BasicListItemAdapter;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.BasicListItemIO;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import java.util.ArrayList;
import java.util.List;

public class LodgingTypeListSelectorActivity extends CGListActivity {

	private List<BasicListItemIO> mBasicListItems;
	private SearchContextHelper mSearchContext;
	private Drawable mCheckItemDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        mSearchContext = SearchContextHelper.getInstance();
        
        mCheckItemDrawable = getResources().getDrawable(R.drawable.icon_check);
        
        initView();
	}
	
	private void initView() {
		final HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
		header.setTitle(getString(R.string.mobile_cg2_129_fffff8e2));
		
		showLodgingType();
	}
	
	private void showLodgingType() {
		// @formatter:off
		
		mBasicListItems = new ArrayList<BasicListItemIO>();
		
		
		// Add standart Hotel
         BasicListItemIO item = new BasicListItemIO(
                 null,
                 getString(R.string.SAT_ta_hotels_tab_ffffffe6),
                 null);
         // Each row tests only its own bit; since the mask can hold several bits at once, more
         // than one row may be checked.
         if ((mSearchContext.mSearchFilter.searchEntityType & 1L) == 1L) {
             item.mImageRight = mCheckItemDrawable;
         }
         mBasicListItems.add(item);
         
         // Add bnb
         if(mAppContext.mCityStats.numBnbs > 0) {
             // With a zero count this row is left out, so row positions vary by city; the click
             // handler therefore matches by title, not position.
             item = new BasicListItemIO(
                     null,
                     getString(R.string.mobile_cg2_65_fffff8e2),
                     null);
             
             // 0x80000 is 524288, the value set when this row is tapped, so the check mark
             // reflects that selection on the next visit.
             if ((mSearchContext.mSearchFilter.searchEntityType & 0x80000L) == 0x80000L) {
                 item.mImageRight = mCheckItemDrawable;
             }
             mBasicListItems.add(item);
         }
         
         // Add Specialty lodging
         if(mAppContext.mCityStats.numSpecialtyLodging > 0) {
             item = new BasicListItemIO(
                     null,
                     getString(R.string.common_SpecialtyLodging_fffff3a0),
                     null);
             
             // 0x100000 is 1048576, matching the value onListItemClick sets for this row.
             if ((mSearchContext.mSearchFilter.searchEntityType & 0x100000L) == 0x100000L) {
                 item.mImageRight = mCheckItemDrawable;
             }
             mBasicListItems.add(item);
         }
         
         final BasicListItemAdapter basicListItemAdapter = new BasicListItemAdapter(
				 this,
				 R.layout.basic_list_item,
				 mBasicListItems);
		 
		 setListAdapter(basicListItemAdapter);
		 
		 // @formatter:on
	}
	
	@Override
	protected void onListItemClick(ListView l,
                                   View v,
                                   int position,
                                   long id) {
		// @formatter:off
		final BasicListItemIO item = mBasicListItems.get(position);
		
		// Get selected lodging type name
		String lodgingTypeName = item.mTitle;
		
		// A title matching none of the three branches leaves the filter unchanged, but the screen
		// still finishes.
		if(lodgingTypeName.equals(getString(R.string.SAT_ta_hotels_tab_ffffffe6))) {
			mSearchContext.mSearchFilter.setSearchEntityType(1L);
		}
		else if(lodgingTypeName.equals(getString(R.string.mobile_cg2_65_fffff8e2))) {
			mSearchContext.mSearchFilter.setSearchEntityType(524288L);
		}
		else if(lodgingTypeName.equals(getString(R.string.common_SpecialtyLodging_fffff3a0))) {
			mSearchContext.mSearchFilter.setSearchEntityType(1048576L);
		}
		
		// @formatter:on
        finish();
	}
	
	
}
