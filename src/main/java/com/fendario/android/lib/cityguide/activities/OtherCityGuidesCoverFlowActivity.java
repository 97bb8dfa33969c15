/*
 * Shows city guides in a horizontal cover flow, installed guides first and then those not yet
 * installed, with a button that opens an installed guide or its store page. onStart loads the list
 * on the UI thread and builds the adapter in initList. LoadListAsyncTask then queries again with
 * the flag set to false and rebuilds the list if the size changed. Selecting an item updates the
 * shared button and mCurrentSelection; the button and a direct item click both go through
 * handleOnClick. Rotating to portrait returns to OtherCityGuidesActivity.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.CoverFlowGalleryAdapter;
import com.fendario.android.lib.cityguide.helpers.InstalledAppsHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.models.MCity;
import com.fendario.android.lib.cityguide.views.CoverFlow;
import com.fendario.android.lib.common.utils.DrawUtils;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;
import com.fendario.android.lib.common.utils.TAAnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class OtherCityGuidesCoverFlowActivity extends Activity{
	
	/**
	 * Extras read in onCreate: the continent filter passed to getListOfLiveCities, and the
	 * starting cover flow position, which defaults to 0.
	 */
	public static final String INTENT_CONTINENT = "INTENT_CONTINENT";
	public static final String INTENT_CURRENT_SELECTION = "INTENT_CURRENT_SELECTION";
	
	/**
	 * Rebuilt by initList. Afterwards it holds the installed guides followed by the available ones
	 * appended from mAvailableAppsList, and it is the list the adapter shows.
	 */
	private List<MCity> mInstalledAppsList = new ArrayList<MCity>();
	private List<MCity> mAvailableAppsList = new ArrayList<MCity>();
	private CoverFlow mCoverFlow;
	private LinearLayout mDescriptionLayout;
	private Drawable mDownloadDrawable, mOpenDrawable;
	private int mCurrentSelection;
	/**
	 * Set in onStart and possibly replaced from LoadListAsyncTask's worker thread; initList reads
	 * it on the UI thread.
	 */
	private List<MCity> mCityGuideAppsList = null;
	private String mContinent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.other_city_guide_coverflow);
		
		mCurrentSelection = getIntent().getIntExtra(INTENT_CURRENT_SELECTION, 0);
		mContinent = getIntent().getStringExtra(INTENT_CONTINENT);
		
		initView();  
		
		// No adapter is attached yet here, because initList runs from onStart; initList sets the
		// selection again once the adapter exists.
		mCoverFlow.setSelection(mCurrentSelection, true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Intent intent = new Intent(this, OtherCityGuidesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
		}
	}
	
	private void initView() {
		mCoverFlow = (CoverFlow) findViewById(R.id.coverFlow);
		mDescriptionLayout = (LinearLayout) findViewById(R.id.descriptionLayout);
		
		mCoverFlow.setSpacing((int) DrawUtils.getPixelsFromDip(25.0f, getResources()));
		mCoverFlow.setAnimationDuration(1000);
		
		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Button button = (Button) findViewById(R.id.button);
				// One button serves every selection, so its background, text size, gravity and
				// typeface are reset each time. The selected city is stored in the button's tag,
				// and the click listener reads the current one from there.
				MCity city = (MCity) mCoverFlow.getItemAtPosition(position);
				if (!city.mIsInstalled) {
					// The preloaded drawables are set in initList; until then, the selector
					// resources are applied directly.
					if (mDownloadDrawable != null) {
						button.setBackground(mDownloadDrawable);
					} else {
						button.setBackgroundResource(R.drawable.catalog_button_download_selector);
					}
					
					button.setText(R.string.catalogue_download);
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
					button.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					button.setTypeface(null, Typeface.NORMAL);
				} else {
					if (mOpenDrawable != null) {
						button.setBackground(mOpenDrawable);
					} else {
						button.setBackgroundResource(R.drawable.catalog_button_open_selector);
					}
					
					button.setText(R.string.mobile_cgg202_1ad3);
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
					button.setGravity(Gravity.CENTER);
					button.setTypeface(null, Typeface.BOLD);
				}
				
				mCurrentSelection = position;
				button.setTag(city);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleOnClick((MCity) v.getTag());
					}
				});
				
				TAAnimationUtil.fadein(mDescriptionLayout, 900);
				mDescriptionLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				TAAnimationUtil.fadeout(mDescriptionLayout);
				mDescriptionLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MCity city = (MCity) mCoverFlow.getItemAtPosition(position);
				handleOnClick(city);
			}
		});
	}
	
	private void handleOnClick(MCity city) {
		// Same rule as the list screen: dropping the last package segment and appending
		// normalizedName gives the target guide's package.
		String packagePrefix = getPackageName().substring(0, getPackageName().lastIndexOf("."));
		if (!city.mIsInstalled) {
			if (NetworkInfoUtils.isNetworkConnectivityAvailable(this.getApplicationContext())) {
				try {
					// Opens the store page for the guide's package with a fixed referrer
					// parameter, and FLAG_ACTIVITY_NO_HISTORY keeps that activity out of the
					// history stack. If no app can handle the market URI, the exception shows a
					// toast.
					Intent goToMarket = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packagePrefix + "." + city.normalizedName + "&referrer=utm_source%3DCity%2520Guides%2520Launcher%26utm_medium%3DList%26utm_campaign%3Dlauncher"));
					goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(goToMarket);

					EasyTracker.getTracker().trackEvent("City Guides Catalog Events", "OpenPlayStore", city.name, 0);
				
				} catch (Exception e) {
					Toast.makeText(this, this.getString(R.string.mobile_no_app_can_perform_this_action_8e0), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			} else {
				// Without connectivity, no intent is sent; a dialog reports the missing connection
				// instead.
				OnlineAccessHelper.showAlertDialogNoInternetConnection(OtherCityGuidesCoverFlowActivity.this);
			}
		} else {
			// Any exception from starting the installed guide is caught and only printed, and the
			// event is then not sent.
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packagePrefix + "." + city.normalizedName);
			try {
				startActivity(launchIntent);
				EasyTracker.getTracker().trackEvent("City Guides Catalog Events", "OpenApplication", city.name, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			
			// Runs on the UI thread each time the screen starts, so the cover flow has content at
			// once; the background task then compares this result with a call using false.
			mCityGuideAppsList = InstalledAppsHelper.getListOfLiveCities(getBaseContext(), mContinent, true);  
			initList();
						
			LoadListAsyncTask task = new LoadListAsyncTask();
			task.execute();
			
			EasyTracker.getTracker().trackActivityStart(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void initList(){
		if(mAvailableAppsList != null){
			mAvailableAppsList.clear();
		}
		
		if(mInstalledAppsList != null){
			mInstalledAppsList.clear();
		}
		
		mDownloadDrawable = getResources().getDrawable(R.drawable.catalog_button_download_selector);
		mOpenDrawable = getResources().getDrawable(R.drawable.catalog_button_open_selector);
		
		String packageName = getPackageName();
		String packagePrefix = packageName.substring(0, packageName.lastIndexOf("."));
		for (MCity application : mCityGuideAppsList) {
			application.mIsInstalled = InstalledAppsHelper.isAppInstalled(this, packagePrefix, application.normalizedName);
			// The guide whose name matches this app's app_name string, ignoring case, is left out,
			// so the running guide never appears in its own cover flow.
			if(!getResources().getString(R.string.app_name).equalsIgnoreCase(application.name)) {
				if (application.mIsInstalled) {
					mInstalledAppsList.add(application);            		
				} else {
					mAvailableAppsList.add(application);			
				} 
			}
		}
		// Appending puts installed guides first; for example, 3 installed and 5 available give 8
		// entries, and the InstalledApps event reports "8".
		mInstalledAppsList.addAll(mAvailableAppsList);

		mCoverFlow.setAdapter(new CoverFlowGalleryAdapter(this, 0, mInstalledAppsList, mCoverFlow));
		
		// Reapplies mCurrentSelection, which the selection listener keeps up to date, to the newly
		// set adapter.
		mCoverFlow.setSelection(mCurrentSelection, true);
		
		try{
			EasyTracker.getTracker().trackEvent("City Guides Catalog Events", "InstalledApps", String.valueOf(mInstalledAppsList.size()), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public class LoadListAsyncTask extends AsyncTask<Void, Void, Void> {
		boolean isRefreshRequired = false;
		
		public LoadListAsyncTask(){
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			List<MCity> alreadyUpdatedList = InstalledAppsHelper.getListOfLiveCities(getBaseContext(), mContinent, false);
			// A refresh needs a non-empty new list whose size differs from the current one. For
			// example, 12 cities becoming 14 triggers initList, while the same count with
			// different cities does not.
			if(mCityGuideAppsList != null && alreadyUpdatedList != null && alreadyUpdatedList.size() > 0 && mCityGuideAppsList.size() != alreadyUpdatedList.size()){
				isRefreshRequired = true;
				mCityGuideAppsList = alreadyUpdatedList;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			
			// initList runs here on the UI thread because it replaces the cover flow adapter.
			if(isRefreshRequired){
				initList();
			}
		}
	}
	
}
