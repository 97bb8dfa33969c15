/*
 * Shows a catalog screen of city guides: a search field, a city count for each continent, and a
 * list of the guides already installed on the device. onCreate sets up the static views through
 * initView, then starts two background tasks that both call
 * InstalledAppsHelper.getListOfLiveCities. LoadListAsyncTask turns its result into clickable rows
 * in mCurrentCitiesLayout, while UpdateDBAsyncTask discards its result. Tapping a continent opens
 * OtherCityGuidesListActivity, tapping the search field opens the instant search screen, and
 * rotating to landscape swaps this screen for OtherCityGuidesCoverFlowActivity. Lifecycle methods
 * and click handlers send analytics events through EasyTracker, and onDestroy keeps a persisted
 * view counter.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.fendario.android.lib.cityguide.CTApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.GoogleAnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.helpers.InstalledAppsHelper;
import com.fendario.android.lib.cityguide.helpers.LauncherImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MCity;
import com.fendario.android.lib.common.helpers.DebugHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.DrawUtils;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.util.List;

public class OtherCityGuidesActivity extends Activity {
	/**
	 * Holds the rows of installed guides. It is set in initView and filled by
	 * LoadListAsyncTask.onPostExecute, so initView must run before that task in onCreate.
	 */
	private ViewGroup mCurrentCitiesLayout;
	/**
	 * Loads row thumbnails, first from its local cache and otherwise remotely. It is created in
	 * onCreate before the list task starts, so onPostExecute can use it.
	 */
	private LauncherImageManagerHelper mImageLoader;
	
	/**
	 * Continent keys passed both to MCity.countCitiesByContinent and, through openList, to the
	 * list screen, so a count and the list it opens use the same key.
	 */
	private static final String NORTH_AMERICA = "North America";
	private static final String EUROPE = "Europe";
	private static final String ASIA = "Asia & Australia";
	private static final String CENTRAL_AMERICA = "Central & South America";
	private static final String MIDDLE_EAST = "Middle East & Africa";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GoogleAnalyticsHelper.startTracking(this, DebugHelper.isApplicationDebuggable(this));

		setContentView(R.layout.other_guides_grid);

		// initialize view
		initView();
		
		mImageLoader = new LauncherImageManagerHelper(this);
		
		
		LoadListAsyncTask loadListAsyncTask = new LoadListAsyncTask();
		loadListAsyncTask.execute();
		
		UpdateDBAsyncTask updateDBAsyncTask = new UpdateDBAsyncTask();
		updateDBAsyncTask.execute();
	}

	public class UpdateDBAsyncTask extends AsyncTask<Void, Void, Void> {

		public UpdateDBAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The returned list is dropped, so this task matters only through whatever
			// getListOfLiveCities does when called with false. Any exception is caught and printed
			// instead of ending the worker thread.
			try {
				InstalledAppsHelper.getListOfLiveCities(
						OtherCityGuidesActivity.this.getBaseContext(), null,
						false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	public class LoadListAsyncTask extends AsyncTask<Void, Void, List<MCity>> {
		View mLoading;

		public LoadListAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			// The loading view is shown on the UI thread before the background query and hidden
			// again at the start of onPostExecute.
			mLoading = OtherCityGuidesActivity.this.findViewById(R.id.loading);
			mLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected List<MCity> doInBackground(Void... arg0) {

			// The result must not be null, because the loop below and onPostExecute iterate it
			// directly.
			List<MCity> result = InstalledAppsHelper.getListOfLiveCities(
					OtherCityGuidesActivity.this.getBaseContext(), null, true);
			
			for(MCity c: result){
				Log.d("", "city = " + c.name);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<MCity> result) {
			mLoading.setVisibility(View.GONE);
			super.onPostExecute(result);
			
			int count = 0;
			final String currentPackageName = OtherCityGuidesActivity.this.getPackageName();
			// Drops the last dot-separated segment of this app's package, so "a.b.cityguide.paris"
			// becomes "a.b.cityguide"; each city's package is rebuilt as prefix + "." +
			// normalizedName. A package name with no dot would make lastIndexOf return -1 and
			// substring throw.
			final String packagePrefix = currentPackageName.substring(0, currentPackageName.lastIndexOf("."));

			
			for(final MCity city:result){
				
					// Only guides whose package is installed get a row; the rest are skipped and
					// not counted.
					if(InstalledAppsHelper.isAppInstalled(OtherCityGuidesActivity.this, packagePrefix, city.normalizedName)){
						final LayoutInflater inflater =  (LayoutInflater) OtherCityGuidesActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout currentCityLayout = (LinearLayout)inflater.inflate(R.layout.other_city_guide_list_item, null);
						
						((TextView)currentCityLayout.findViewById(R.id.title)).setText(city.name);
						((TextView)currentCityLayout.findViewById(R.id.country)).setText(city.country);

						final ImageView image = (ImageView) currentCityLayout.findViewById(R.id.image);
						
						currentCityLayout.findViewById(R.id.imageRightLayout).setVisibility(View.GONE);
						
						// show the current city badge when the user is in this city
						if(city.mIsUserInThisCity){
							currentCityLayout.findViewById(R.id.subTitle).setVisibility(View.VISIBLE);
						}
						
						currentCityLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// If the case-insensitive comparison matches this app's own
								// package, tapping the row only finishes this screen instead of
								// launching the running guide again.
								String packageName = packagePrefix + "." + city.normalizedName;
								if(packageName.equalsIgnoreCase(currentPackageName)){
									finish();
									try{
										// Tracking failures are caught, so they cannot undo the
										// finish or launch that already happened.
										EasyTracker.getTracker().trackEvent("City Guides Catalog Events", "OtherCityGuidesActivity#Finish", city.name, 0);
									}catch (Exception e) {
										e.printStackTrace();
									}
									
								}else{
									Intent intent = OtherCityGuidesActivity.this.getPackageManager().getLaunchIntentForPackage(packagePrefix + "." + city.normalizedName);
									OtherCityGuidesActivity.this.startActivity(intent);
								
									try{
										EasyTracker.getTracker().trackEvent("City Guides Catalog Events", "OtherCityGuidesActivity#OpenApplication", city.name, 0);
									}catch (Exception e) {
										e.printStackTrace();
									}
									
								}
								
								
							}
						});
						
						// When a city has no hero image URL, its image view stays as it was
						// inflated.
						if (city.heroImageUrl != null && city.heroImageUrl.length() > 0) {
							Bitmap cachedBitmap = mImageLoader.getThumbnailLocallyForListView(city.heroImageUrl); 
							
							// On a cache miss, the download callback sets the bitmap later, and
							// only if one arrived; city.hashCode() is passed along with the URL.
							if ( cachedBitmap== null && city.heroImageUrl != null && city.heroImageUrl.length() > 0) {// Get from network								
								mImageLoader.getRemotely(city.heroImageUrl, city.hashCode(), true, true, new ImageManagerHelper.IImageDownloader() {
											@Override
											public void onMediaLoaded(Bitmap reasonBitmap, String reason, Object tag) {
												try {
													if(reasonBitmap != null && image != null){
														image.setImageBitmap(reasonBitmap);
														image.setVisibility(View.VISIBLE);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
								});
							} else {
								// Get from cache
								image.setImageBitmap(cachedBitmap);
								image.setVisibility(View.VISIBLE);
							}
							
						}
						mCurrentCitiesLayout.addView(currentCityLayout);
						
						View divider = new View(OtherCityGuidesActivity.this);
						// A divider 1 dp tall follows each row, converted to pixels for the screen
						// density; for example, a density of 2.0 gives 2 px.
						ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DrawUtils.getPixelsFromDip(1.0f, OtherCityGuidesActivity.this.getResources()) );
						divider.setLayoutParams(dividerParams);
						divider.setBackgroundColor(OtherCityGuidesActivity.this.getResources().getColor(R.color.light_gray));
						mCurrentCitiesLayout.addView(divider);
						
						// Counts the rows added; for example, 3 installed guides out of 20 give
						// count 3, sent as "3" in the InstalledApps event.
						count++;
					}
				
			}
			
			try{
				EasyTracker.getTracker().trackEvent(GoogleAnalyticsHelper.getActivityName(OtherCityGuidesActivity.this), "InstalledApps", String.valueOf(count), 0);
			}catch(Exception e){
				e.printStackTrace();
				mLoading.setVisibility(View.GONE);
			}
			
			// With no installed guide, the container keeps the visibility its layout declares.
			if(count > 0) {
				mCurrentCitiesLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onStart() {
		/*
		 * Google Analytics
		 */
		EasyTracker.getTracker().trackActivityStart(this);

		super.onStart();
	}

	@Override
	protected void onStop() {
		/*
		 * Google Analytics
		 */
		EasyTracker.getTracker().trackActivityStop(this);

		super.onStop();

		try {
			// Queued analytics are dispatched only when a network connection is available; any
			// failure is printed after super.onStop has already run.
			if (NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
				EasyTracker.getTracker().dispatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		EditText searchEditText = (EditText)findViewById(R.id.searchEditText);
		searchEditText.setVisibility(View.VISIBLE);
		// The field is not focusable, so tapping it never types here; the click opens
		// OtherCityGuidesInstantSearchActivity instead.
		searchEditText.setFocusable(false);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherCityGuidesActivity.this,
						OtherCityGuidesInstantSearchActivity.class);
				OtherCityGuidesActivity.this.startActivity(intent);
			}
		});
		
		
		// init textview in all grids list with <count> <cities>
		TextView americaTextView = (TextView)findViewById(R.id.americaCities);
		TextView europeTextView = (TextView)findViewById(R.id.europeCities);
		TextView asiaTextView = (TextView)findViewById(R.id.asiaCities);
		TextView centralAmericaTextView = (TextView)findViewById(R.id.centralAmericaCities);
		TextView middleEastTextView = (TextView)findViewById(R.id.middleEastCities);
		
		ImageView tripAdvisorImageView = (ImageView)findViewById(R.id.homeButton);
		
		
		// Each label is the continent's city count, a space, then the same string resource, for
		// example "12 " followed by that text.
		americaTextView.setText(MCity.countCitiesByContinent(NORTH_AMERICA) + " " + getString(R.string.mobile_cg2_95_fffff8e2));
		europeTextView.setText(MCity.countCitiesByContinent(EUROPE) + " " + getString(R.string.mobile_cg2_95_fffff8e2));
		asiaTextView.setText(MCity.countCitiesByContinent(ASIA) + " " +  getString(R.string.mobile_cg2_95_fffff8e2));
		centralAmericaTextView.setText(MCity.countCitiesByContinent(CENTRAL_AMERICA) + " " +  getString(R.string.mobile_cg2_95_fffff8e2));
		middleEastTextView.setText(MCity.countCitiesByContinent(MIDDLE_EAST) + " " +  getString(R.string.mobile_cg2_95_fffff8e2));

		// hide the home button when a city application instance exists
		if (CTApplication.getInstance() != null) {
			tripAdvisorImageView.setVisibility(View.GONE);
		} else {
			tripAdvisorImageView.setVisibility(View.VISIBLE);
		}

		mCurrentCitiesLayout = (ViewGroup) findViewById(R.id.currentCitiesLayout);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // In landscape, this screen is replaced by the cover flow screen with no transition
	    // animation. The intent carries no continent or selection extras, so that screen starts
	    // with a null continent and selection 0.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	Intent intent = new Intent(this, OtherCityGuidesCoverFlowActivity.class);
	    	
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
	        
	    }
	    super.onConfigurationChanged(newConfig);
	}
	

	/*
	 * handler for home button in upper-left corner
	 */
	public void onClickHomeButton(View view) {
		EasyTracker.getTracker().trackEvent(GoogleAnalyticsHelper.getActivityName(this), "HomeButton", "", 0);
		
		finish();
	}

	public void onClickNorthAmerica(View view) {
		openList(NORTH_AMERICA);
	}

	public void onClickEurope(View view) {
		openList(EUROPE);
	}

	public void onClickAsia(View view) {
		openList(ASIA);
	}
	
	public void onClickCentralAmerica(View view) {
		openList(CENTRAL_AMERICA);
	}
	
	public void onClickMiddleEast(View view) {
		openList(MIDDLE_EAST);
	}

	/**
	 * The analytics event is sent only after startActivity returns; if starting fails, the
	 * exception is printed and no event is recorded.
	 */
	private void openList(String continent) {

		try {
			Intent intent = new Intent(this, OtherCityGuidesListActivity.class);
			intent.putExtra(OtherCityGuidesListActivity.INTENT_CONTINENT_NAME,
					continent);

			this.startActivity(intent);
			EasyTracker.getTracker().trackEvent(GoogleAnalyticsHelper.getActivityName(this), "Continent", continent, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			
			// Counts how many times this screen is destroyed, stored under
			// "CityGuideCatalogPageView". A missing value starts at 0, so the first visit stores
			// 1, and a stored 4 becomes 5 and is sent as "5". A negative stored value is neither
			// incremented nor saved, but it is still sent.
			Integer appStartedCount = (Integer)PreferenceHelper.get(this, "CityGuideCatalogPageView");
			if(appStartedCount == null){
				appStartedCount = 0;
			}
			if(appStartedCount >= 0){
				appStartedCount += 1;
				PreferenceHelper.set(this, "CityGuideCatalogPageView", appStartedCount);
			}
			
			EasyTracker.getTracker().trackEvent(GoogleAnalyticsHelper.getActivityName(this), "CityGuideCatalogPageView", String.valueOf(appStartedCount), 0);
		
			if (NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
				EasyTracker.getTracker().dispatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.onDestroy runs after the try block, so failures in the counter or analytics never
		// skip it.
		super.onDestroy();
	}


}
