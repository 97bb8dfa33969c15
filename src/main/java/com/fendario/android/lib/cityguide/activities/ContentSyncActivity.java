/*
 * Shows the state of the offline content update (map, reviews and photos downloads plus the MyTrip
 * sync section) and lets the user start or cancel it. It reads status, progress and error fields
 * from the shared ContentSyncHelper instance instead of keeping its own state. onResume registers
 * this activity as the helper's listener and rebuilds the whole screen through initUpdateView: it
 * resets every section, sets each one from its status, then shows progress and finally errors. The
 * listener callbacks redraw single sections as events arrive, and onPause unregisters the
 * listener. Tapping the update button goes through checkForUpdate to startSyncingContent.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CGDateHelper;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.GoogleAnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.services.thrift.gen.ErrorResolution;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.DateUtil;
import com.fendario.android.lib.common.utils.MathUtil;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Displays Pending updates and allows you to update them.
 */
public class ContentSyncActivity extends CGActivity implements ContentSyncHelper.IContentSyncListener {

	/**
	 * Shared helper from ContentSyncHelper.getInstance; every status, count, progress and error
	 * value shown here is read from its public fields.
	 */
	private ContentSyncHelper mContentSyncService = null;

	/**
	 * Its image and click action switch between starting an update and pausing one; it is hidden
	 * while the loading spinner is shown.
	 */
	private ImageButton mUpdateButton;
	private TextView mUpdateButtonText;

	private ProgressBar mLoadingSpinner;

	/**
	 * Each section layout contains child views found by the same ids (progressBarLayout,
	 * updatesAvailable, contentUpdated or contentSynced), so the shared helper methods can drive
	 * any of them.
	 */
	private LinearLayout mMapUpdateLayout;
	private LinearLayout mReviewsUpdateLayout;
	private LinearLayout mPhotosUpdateLayout;
	private LinearLayout mMyTripSyncLayout;
	/**
	 * Footer date line; several steps in initUpdateView and showUpdateText overwrite it, so the
	 * last writer wins.
	 */
	private TextView mLastUpdatedTextView;
	
	public static final int RESULT_SIGNIN_POPUP_REQUEST_CODE = 10001;
	/**
	 * Sent with the login launch from the MyTrip section; onActivityResult refreshes that section
	 * only for this code with RESULT_OK.
	 */
	public static final int RESULT_LOGIN_REQUEST_CODE = 10002;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_updates);
		// The application context is passed so the helper does not keep a reference to this
		// activity.
		mContentSyncService = ContentSyncHelper.getInstance(getApplicationContext());
		initHeaderView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set on every resume and removed on pause, so callbacks reach this screen
		// only while it is visible; initUpdateView then redraws from the helper's fields to cover
		// events missed while paused.
		mContentSyncService.setListener(this);
		initUpdateView();
	}

	@Override
	public void onPause() {
		super.onPause();
		mContentSyncService.removeListener();
	}

	private void initHeaderView() {
		HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
		header.showHomeButton(this);
		header.setTitle(getString(R.string.mobile_cg2_14_fffff8e2));
	}

	/**
	 * Rebuilds the screen from the helper's current fields. The helper refreshes its statuses and
	 * pending count first, then every section is hidden and only the views that match each status
	 * are turned on again.
	 */
	@SuppressWarnings("unchecked")
	private void initUpdateView() {
		mContentSyncService.setStatusForSync();
		mContentSyncService.setItemsToSyncCount();
		
		mLoadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);
		mLoadingSpinner.setVisibility(View.GONE);

		mUpdateButton = (ImageButton) findViewById(R.id.updateButton);
		mUpdateButtonText = (TextView) findViewById(R.id.updateButtonTextView);

		mMapUpdateLayout = (LinearLayout) findViewById(R.id.mapUpdateLayout);
		mReviewsUpdateLayout = (LinearLayout) findViewById(R.id.reviewsUpdateLayout);
		mPhotosUpdateLayout = (LinearLayout) findViewById(R.id.photosUpdateLayout);
		mLastUpdatedTextView = (TextView) findViewById(R.id.lastUpdatedTextView);
		mMyTripSyncLayout = (LinearLayout) findViewById(R.id.myTripLayout);
		// Resets all sections before anything is shown, so views from an earlier pass, such as a
		// progress bar, do not stay visible.
		hideLayouts();

		TextView mapTextView = (TextView) mMapUpdateLayout.findViewById(R.id.updatesAvailable);
		TextView reviewTextView = (TextView) mReviewsUpdateLayout.findViewById(R.id.updatesAvailable);
		TextView photoTextView = (TextView) mPhotosUpdateLayout.findViewById(R.id.updatesAvailable);
		Long mapDbUpdatedDate = (Long) PreferenceHelper.get(getApplicationContext(),
				PreferenceConst.MAP_DB_LAST_UPDATED_TIME);
		Long picturesUpdatedDate = (Long) PreferenceHelper.get(getApplicationContext(),
				PreferenceConst.PICTURES_LAST_UPDATED_TIME);
		Long dbUpdatedDate = (Long) PreferenceHelper.get(getApplicationContext(),
				PreferenceConst.DB_LAST_UPDATED_TIME);
		mUpdateButtonText.setText(R.string.mobile_cg2_6_fffff8e2);
		mLastUpdatedTextView.setText(R.string.mobile_cg2_9_fffff8e2);
		// Runs before the date logic below, so any footer date that showUpdateText writes for a
		// logged-in user is replaced when a map, reviews or photos date applies. With map 100,
		// reviews 200 and photos 150 (reviews and photos not up to date), the map date is written
		// first, reviews replace it because 200 > 100, and photos are kept out because 150 < 200.
		showUpdateText();
		// A missing or zero map timestamp leaves the footer as it already is.
		if (mapDbUpdatedDate != null && mapDbUpdatedDate > 0) {
			showLastUpdatedDateOnly(mapDbUpdatedDate, mLastUpdatedTextView);
		}
		if (ContentSyncHelper.STATUS_UP_TO_DATE == mContentSyncService.mDbStatus) {
			showUpdatedContent(mReviewsUpdateLayout, dbUpdatedDate);
		} else {
			reviewTextView.setVisibility(View.VISIBLE);
			if (dbUpdatedDate != null && dbUpdatedDate > 0) {
				showLastUpdated(dbUpdatedDate, reviewTextView);
				// The footer moves to the reviews date when the map was never updated or is older.
				if (mapDbUpdatedDate == null || dbUpdatedDate > mapDbUpdatedDate) {
					showLastUpdatedDateOnly(dbUpdatedDate, mLastUpdatedTextView);
				}
			}
		}
		if (ContentSyncHelper.STATUS_UP_TO_DATE == mContentSyncService.mMapStatus) {
			showUpdatedContent(mMapUpdateLayout, mapDbUpdatedDate);
		} else {
			mapTextView.setVisibility(View.VISIBLE);
		}
		if (ContentSyncHelper.STATUS_UP_TO_DATE == mContentSyncService.mPhotoStatus) {
			showUpdatedContent(mPhotosUpdateLayout, picturesUpdatedDate);
		} else {
			photoTextView.setVisibility(View.VISIBLE);
			if (picturesUpdatedDate != null && picturesUpdatedDate > 0) {
				showLastUpdated(picturesUpdatedDate, photoTextView);
				// The photos date replaces the footer only when it is newer than the reviews and map
				// dates.
				if ((dbUpdatedDate == null || picturesUpdatedDate > dbUpdatedDate)
						&& (mapDbUpdatedDate == null || picturesUpdatedDate > mapDbUpdatedDate)) {
					showLastUpdatedDateOnly(picturesUpdatedDate, mLastUpdatedTextView);
				}
			}
		}

		// At most one section shows a progress bar, chosen in this order: MyTrip sync, then map,
		// reviews and photos downloads. All of them use the helper's one shared progress and total
		// values.
		if (ContentSyncHelper.STATUS_SYNCING == mContentSyncService.mSyncStatus) {
			showProgress(mMyTripSyncLayout, mContentSyncService.mCurrentProgress, mContentSyncService.mTotalSize);
		} else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mMapStatus) {
			showProgress(mMapUpdateLayout, mContentSyncService.mCurrentProgress, mContentSyncService.mTotalSize);
		} else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mDbStatus) {
			showProgress(mReviewsUpdateLayout, mContentSyncService.mCurrentProgress, mContentSyncService.mTotalSize);
		} else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mPhotoStatus) {
			showProgress(mPhotosUpdateLayout, mContentSyncService.mCurrentProgress, mContentSyncService.mTotalSize);
		}
		// Errors are applied last, so a failed section's message replaces what the steps above put
		// in that section.
		checkForErrors();
	}

	/**
	 * Sets the update button and its caption from the helper's overall state, then sets up the
	 * MyTrip section for the login state. It runs on every progress and completion callback, so it
	 * also hides the loading spinner that startSyncingContent shows.
	 */
	@SuppressWarnings("unchecked")
	private void showUpdateText() {
		mLoadingSpinner.setVisibility(View.GONE);
		mUpdateButton.setVisibility(View.VISIBLE);
		mUpdateButton.setImageResource(R.drawable.update_sync_button);
		mUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkForUpdate();
			}
		});
		// The order of checks decides the caption: the all-up-to-date case wins over syncing,
		// which wins over "needs update". In the first case the caption carries the pending item
		// count with a singular string for 1 and a plural string for 2 or more.
		if (mContentSyncService.isAllContentUpToDate()) {
			if (mContentSyncService.mItemsToSyncCount == 0) {
				mUpdateButtonText.setText(R.string.mobile_cgGK_24_fffff8e2);
			} else if (mContentSyncService.mItemsToSyncCount == 1) {
				mUpdateButtonText.setText(mContentSyncService.mItemsToSyncCount + " "
						+ getString(R.string.mobile_cg2_55_fffff8e2));
			} else {
				mUpdateButtonText.setText(mContentSyncService.mItemsToSyncCount + " "
						+ getString(R.string.mobile_cg2_10_fffff8e2));
			}
		} else if (mContentSyncService.isSyncing()) {
			showPauseUpdateButton();
			mUpdateButtonText.setText(R.string.mobile_offline_updating_ffffeaf4);
		} else if (mContentSyncService.isAtLeastOneContentNeedUpdate()) {
			mUpdateButtonText.setText(R.string.mobile_cg2_2_fffff8e2);
		} else {
			// all is up to date
			mUpdateButtonText.setText(R.string.mobile_cgGK_24_fffff8e2);
			mUpdateButton.setImageResource(R.drawable.update_sync_button);					
		}

		TextView contentSynced = (TextView) mMyTripSyncLayout.findViewById(R.id.contentSynced);
		// Logged-out users see the sign-in prompt, and the whole MyTrip section becomes tappable
		// to start login. Without a network connection the no-internet dialog is shown instead of
		// opening the login screen.
		if (!UserLoginHelper.isUserLoggedIn()) {
			TextView signRequiredTextView = (TextView) mMyTripSyncLayout.findViewById(R.id.signRequiredMsg);
			signRequiredTextView.setVisibility(View.VISIBLE);
			TextView signIn = (TextView) mMyTripSyncLayout.findViewById(R.id.signIn);
			signIn.setVisibility(View.VISIBLE);
			contentSynced.setVisibility(View.GONE);
			mMyTripSyncLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (NetworkInfoUtils.isNetworkConnectivityAvailable(getApplicationContext())) {
					  Intent intent = new Intent(ContentSyncActivity.this, LoginFacebookActivity.class);
					  intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY, GoogleAnalyticsHelper.getActivityName(ContentSyncActivity.this));
					  startActivityForResult(intent, RESULT_LOGIN_REQUEST_CODE); 
					}
					else{
						OnlineAccessHelper.showAlertDialogNoInternetConnection(ContentSyncActivity.this);
					}
				}
			});
		} else{
			TextView signRequiredTextView = (TextView) mMyTripSyncLayout.findViewById(R.id.signRequiredMsg);
			signRequiredTextView.setVisibility(View.GONE);
			TextView signIn = (TextView) mMyTripSyncLayout.findViewById(R.id.signIn);
			signIn.setVisibility(View.GONE);
			// Clears the login click handler left from a logged-out pass, since the same layout is
			// reused after login.
			mMyTripSyncLayout.setOnClickListener(null);
			contentSynced.setVisibility(View.VISIBLE);
			// Showing number of items to sync to User
			if (mContentSyncService.mItemsToSyncCount > 0) {
				long savesCount = MBookmark.countPendingSaves();
				// Several pending kinds are summed into one check-in figure, among them shares of
				// entity type 11.
				long checkinsCount = MCheckIn.countPendingCheckins()
						+ MCheckIn.countDeletePhotosForCheckins()
						+ MCheckIn.countPendingUpdatedCheckins()
						+ MShare.countPendingByShareEntityType(11);
				long addPhotosCount = MShare.countPendingByShareEntityType(8);
				long customLocationCount = MShare.countPendingByShareEntityType(5)
						+ MShare.countPendingByShareEntityType(12);
				// Counts only shares of entity type 13 whose share type is ShareType.TRIPADVISOR.
				long reviewsCount = MShare.countPendingByShareEntityType(13, ShareType.TRIPADVISOR.getValue());
				StringBuffer contentPendingText = new StringBuffer();
				if (customLocationCount > 1) {
					contentPendingText.append(customLocationCount + " " + getString(R.string.mobile_cgg34_1ad3));
				} else if (customLocationCount == 1) {
					contentPendingText.append(customLocationCount + " " + getString(R.string.mobile_cgg35_1ad3));
				}
				if (contentPendingText.length() > 0 && checkinsCount > 0) {
					contentPendingText.append(", ");
				}
				if (checkinsCount > 1) {
					contentPendingText.append(checkinsCount + " " + getString(R.string.common_9ba));
				} else if (checkinsCount == 1) {
					contentPendingText.append(checkinsCount + " " + getString(R.string.common_9ba));
				}
				if (contentPendingText.length() > 0 && savesCount > 0) {
					contentPendingText.append(", ");
				}
				if (savesCount > 1) {
					contentPendingText.append(savesCount + " " + getString(R.string.mobile_saves_8e0));
				} else if (savesCount == 1) {
					contentPendingText.append(savesCount + " " + getString(R.string.REXUIUX_save_431));
				}
				if (contentPendingText.length() > 0 && addPhotosCount > 0) {
					contentPendingText.append(", ");
				}
				if (addPhotosCount > 1) {
					contentPendingText.append(addPhotosCount + " " + getString(R.string.BLDASH_photos));
				} else if (addPhotosCount == 1) {
					// The single-photo case uses a format string that takes the count as an
					// argument, while the other groups join the count and text with a space.
					contentPendingText.append(getString(R.string.PhotoC_ffffe1af, addPhotosCount));
				}
				if (contentPendingText.length() > 0 && reviewsCount > 0) {
					contentPendingText.append(", ");
				}
				if (reviewsCount > 1) {
					contentPendingText.append(reviewsCount + " " + getString(R.string.metatags_10034));
				} else if (reviewsCount == 1) {
					contentPendingText.append(reviewsCount + " " + getString(R.string.mobile_review_8e0));
				}
				contentSynced.setText(contentPendingText);
			} else if (ContentSyncHelper.STATUS_SYNC_FAILED != mContentSyncService.mSyncStatus) {
				contentSynced.setText(R.string.mobile_cg2_13_fffff8e2);
				contentSynced.setTypeface(null, Typeface.BOLD);
				contentSynced.setTextColor(getResources().getColor(R.color.default_text_view));
				contentSynced.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				contentSynced.setOnClickListener(null);
			}
			// For a logged-in user the footer first shows the last sync time, or is emptied when
			// none is stored or it is 0.
			Long syncDate = (Long) PreferenceHelper.get(getApplicationContext(), PreferenceConst.LAST_SYNC_TIME);
			if (syncDate != null && syncDate > 0) {
				showLastUpdatedDateOnly(syncDate, mLastUpdatedTextView);
			} else {
				mLastUpdatedTextView.setText("");
			}

		}

	}

	/**
	 * Turns the button into a pause control. A tap cancels the helper's sync and rebuilds the
	 * screen, so the sections show the statuses the helper has after cancelling.
	 */
	private void showPauseUpdateButton() {
		mUpdateButton.setVisibility(View.VISIBLE);
		mUpdateButton.setImageResource(R.drawable.update_pause_button);
		mUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContentSyncService.cancelContentSync();
				initUpdateView();
			}
		});
	}
	
	/**
	 * Writes two lines: a bold "updates available" resource string, then "(Last Update: <date>)"
	 * in "MMM dd, yyyy" form in the default locale. The typeface is reset to normal so only the
	 * first line is bold through the span.
	 */
	private void showLastUpdated(long updateDate, TextView textView) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		String lastUpdateDateText = "(Last Update: " + sdf.format(updateDate) + ")";
		String lastUpdateText = getString(R.string.mobile_offline_updates_available_ffffeaf4) + "\n";
		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		SpannableStringBuilder sb = new SpannableStringBuilder(lastUpdateText + lastUpdateDateText);
		sb.setSpan(boldStyle, 0, lastUpdateText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setTypeface(null, Typeface.NORMAL);
		textView.setText(sb);
	}

	/**
	 * Turns the millisecond timestamp into a short date through DateUtil and CGDateHelper, and
	 * puts a resource label in front of it.
	 */
	private void showLastUpdatedDateOnly(long updateDate, TextView textView) {
		String date = CGDateHelper.getFormatedDateShort(this, DateUtil.longToSqlDateFormat(updateDate));
		textView.setText(getString(R.string.mobile_cg2_3_fffff8e2) + " " + date);
	}

	/**
	 * Marks a download section as failed: the progress and "updates available" views are hidden
	 * and the contentUpdated text is shown in red bold with a warning icon. The work is posted
	 * with runOnUiThread because it is also reached from the error listener callback. Any
	 * exception while changing views is printed and the section stays as it was.
	 */
	private void showUpdatedContentError(final LinearLayout layout, final int errorStatus) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ViewGroup progressBarLayout = (ViewGroup) layout.findViewById(R.id.progressBarLayout);
					progressBarLayout.setVisibility(View.GONE);
					TextView textViewUpdatesAvailable = (TextView) layout.findViewById(R.id.updatesAvailable);
					textViewUpdatesAvailable.setVisibility(View.GONE);
					TextView textView = (TextView) layout.findViewById(R.id.contentUpdated);
					textView.setTextColor(Color.RED);
					textView.setTypeface(null, Typeface.BOLD);
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.icon_warning_badge), null);
					//Handling all possible error from Async Task
					String updateInterrupted="Update Interrupted \n";
					// Anything else shows the unknown-error text. Only a full storage gets the tappable
					// " more >" detail.
					if (errorStatus == ContentSyncHelper.ERROR_STATUS_IO) {					
						textView.setText(updateInterrupted+"Can't write data");
					} else if (errorStatus == ContentSyncHelper.ERROR_STATUS_NETWORK) {					
						textView.setText(updateInterrupted+"Network Error");
					} else if (errorStatus == ContentSyncHelper.ERROR_STATUS_FILE_CORRUPTED) {					
						textView.setText(updateInterrupted+"File Corrupted Error");
					} else if (errorStatus == ContentSyncHelper.ERROR_STATUS_STORAGE_FULL) {
						// The normal typeface lets the span bold only the "No space left..." part,
						// while " more >" stays plain as a hint that the text can be tapped.
						textView.setTypeface(null, Typeface.NORMAL);
						String boldText=updateInterrupted+"No space left...";
						String normalText=" more >" ;
						StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
						SpannableStringBuilder sb = new SpannableStringBuilder(boldText +normalText);
						sb.setSpan(boldStyle, 0, boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						textView.setText(sb);						
						enableDetailedErrorMsg(errorStatus,textView);					
					} else {					
						textView.setText(updateInterrupted+"Unknown Error");
					}
					textView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}	
	
	/**
	 * Shows a failed MyTrip sync as red "Sync Error" text with a tappable " more >". What a tap
	 * does depends on the resolution flags passed to enableDetailedServerErrorMsg. Like the
	 * download error view, it runs on the UI thread and catches any exception from the view calls.
	 */
	private void showUserContentSyncError(final String serverErrorMessage, final int  resolution) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ViewGroup progressBarLayout = (ViewGroup) mMyTripSyncLayout.findViewById(R.id.progressBarLayout);
					progressBarLayout.setVisibility(View.GONE);
					TextView textView = (TextView) mMyTripSyncLayout.findViewById(R.id.contentSynced);
					textView.setTextColor(Color.RED);
					textView.setTypeface(null, Typeface.BOLD);
					textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.icon_warning_badge), null);
					//Handling server error.												
					textView.setTypeface(null, Typeface.NORMAL);
					String boldText="Sync Error \n";
					String normalText=" more >" ;
					StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
					SpannableStringBuilder sb = new SpannableStringBuilder(boldText +normalText);
					sb.setSpan(boldStyle, 0, boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					textView.setText(sb);						
					enableDetailedServerErrorMsg(serverErrorMessage, textView, resolution);							
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * Attaches the "not enough space" dialog to the error text. For any status other than an I/O
	 * error or a full storage, no click handler is set.
	 */
	private void enableDetailedErrorMsg(final int errorStatus,TextView errorTextView) {
		//Asking and showing new alert dailog box to notify user about device space error
		if(errorStatus == ContentSyncHelper.ERROR_STATUS_STORAGE_FULL || errorStatus == ContentSyncHelper.ERROR_STATUS_IO){
			// The positive button's handler is empty, so the dialog just closes.
			errorTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ContentSyncActivity.this);
					builder.setTitle("Error");
					builder.setMessage("Not enough space on the device to complete the update successfully.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});		
		}
	}
	
	/**
	 * Chooses the tap action from the resolution bit flags. If all LOGIN bits are set, the dialog
	 * offers sign-in, and LOGIN is checked first, so it wins when both flags are set. Otherwise,
	 * if all SHOW_MESSAGE bits are set, the server message is shown with an OK button. With
	 * neither flag set, no click handler is attached.
	 */
	private void enableDetailedServerErrorMsg(final String serverMesg, TextView errorTextView, int resolution){
		//Asking and showing new alert dailog box to notify user about Sign in or general messages from server.
		if ((ErrorResolution.LOGIN.getValue() & resolution) == ErrorResolution.LOGIN.getValue()) {
			errorTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ContentSyncActivity.this);
					builder.setTitle("Sync Error");
					builder.setMessage(serverMesg)
					.setPositiveButton(R.string.mob_report_sign_in_fffff8e2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(ContentSyncActivity.this, LoginFacebookActivity.class);
						  	intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY, GoogleAnalyticsHelper.getActivityName(ContentSyncActivity.this));
						  	// Opened with startActivity rather than for a result, so
						  	// onActivityResult does not refresh the screen after this login.
						  	startActivity(intent); 
						}
					}).setNegativeButton(R.string.SO_recat_cancel_e1f, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			               dialog.dismiss();
			           }
			       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			});		
		} else if ((ErrorResolution.SHOW_MESSAGE.getValue() & resolution) == ErrorResolution.SHOW_MESSAGE.getValue()) {
			errorTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ContentSyncActivity.this);
					builder.setTitle("Sync Error");
					builder.setMessage(serverMesg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});		
		}
	  	
	}

	/**
	 * Marks a section as done: the progress and "updates available" views are hidden and a grey
	 * italic "Updated:" line with a check icon is shown. A time today reads like "Updated: Today,
	 * 3:05 PM"; other days use "MMM dd, yyyy". The date is unboxed only in the first branch, so a
	 * null date there throws and the exception is printed by the catch below.
	 */
	@SuppressWarnings("deprecation")
	private void showUpdatedContent(LinearLayout layout, Long date) {
		try {
			ViewGroup progressBarLayout = (ViewGroup) layout.findViewById(R.id.progressBarLayout);
			progressBarLayout.setVisibility(View.GONE);
			TextView textViewUpdatesAvailable = (TextView) layout.findViewById(R.id.updatesAvailable);
			if (textViewUpdatesAvailable != null) {
				textViewUpdatesAvailable.setVisibility(View.GONE);
			}
			TextView textView = (TextView) layout.findViewById(R.id.contentUpdated);
			if (textView != null) {
				textView.setTextColor(Color.GRAY);
				textView.setTypeface(null, Typeface.ITALIC);
				Calendar dateCalendar = Calendar.getInstance();
				dateCalendar.setTimeInMillis(date);
				if (DateUtil.isToday(dateCalendar)) {
					SimpleDateFormat sdf = new SimpleDateFormat("h:mm aaa");
					textView.setText("Updated: " + "Today, " + sdf.format(date));
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
					textView.setText("Updated: " + sdf.format(date));
				}
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.icon_check), null);
				// Removes any error dialog click handler that showUpdatedContentError attached to
				// this same view.
				textView.setOnClickListener(null);
				textView.setVisibility(View.VISIBLE);
			} else {
				// Signature required for MyTrip
				TextView contentSynced =  (TextView) layout.findViewById(R.id.contentSynced);
				// Layouts without a contentUpdated view ignore the date and only show the
				// contentSynced text again, and only for a logged-in user.
				if (contentSynced != null && UserLoginHelper.isUserLoggedIn()) {
					contentSynced.setVisibility(View.VISIBLE);					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A network check comes before any sync is started, and without a connection only the
	 * no-internet dialog is shown.
	 */
	private void checkForUpdate() {
		if (NetworkInfoUtils.isNetworkConnectivityAvailable(getApplicationContext())) {
			startSyncingContent();
		} else {
			OnlineAccessHelper.showAlertDialogNoInternetConnection(this);
		}
	}

	/**
	 * Starts the helper's sync and swaps the button for the spinner. The spinner stays until the
	 * next showUpdateText call, from a progress or completion callback or a rebuild, hides it.
	 */
	@SuppressWarnings("unchecked")
	private void startSyncingContent() {
		mContentSyncService.syncContent();
		mLoadingSpinner.setVisibility(View.VISIBLE);
		mUpdateButton.setVisibility(View.GONE);					
		mContentSyncService.showProgressOnHomeScreen();
	}

	/**
	 * Replaces a section's status text with its progress bar and a caption whose form depends on
	 * which layout was passed. Photos: progress 40 with totalSize 250 gives "40%, 100 of 250
	 * photos ". The MyTrip caption drops the percent and adds the helper's photo count string.
	 */
	private void showProgress(final LinearLayout layout, final int progress, final int totalSize) {
		TextView updateAvailableTextView = (TextView) layout.findViewById(R.id.updatesAvailable);
		if (updateAvailableTextView != null) {
			updateAvailableTextView.setVisibility(View.GONE);
		}
		TextView updatedContentView = (TextView) layout.findViewById(R.id.contentUpdated);
		if (updatedContentView != null) {
			updatedContentView.setVisibility(View.GONE);
		}
		TextView contentSynced = (TextView) layout.findViewById(R.id.contentSynced);
		if (contentSynced != null) {
			contentSynced.setVisibility(View.GONE);
		}
		ViewGroup progressBarLayout = (ViewGroup) layout.findViewById(R.id.progressBarLayout);
		progressBarLayout.setVisibility(View.VISIBLE);
		ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
		progressBar.setProgress(progress);
		TextView progressBarTextView = (TextView) layout.findViewById(R.id.progressBarText);
		String progressBarText = progress + "%, ";
		// For map and reviews, totalSize and the downloaded part are each divided by 1024 before
		// the "MB" label. Progress 50 with totalSize 2048 gives 1024 / 1024 = 1 of 2048 / 1024 =
		// 2, both passed through MathUtil.round with 1 decimal place.
		float totalSizeMb = totalSize / 1024f;
		float downloadedSize;
		if (layout == mPhotosUpdateLayout) {
			downloadedSize = totalSize * (progress / 100f);
			progressBarText += (int) downloadedSize + " of " + totalSize + " photos";
		} else if (layout == mMyTripSyncLayout) {
			if (mContentSyncService != null) {
				progressBarText = getString(R.string.mobile_cg2_24_fffff8e2) + mContentSyncService.mCountPhotosString;
			} else {
				progressBarText = getString(R.string.mobile_cg2_24_fffff8e2);
			}
		} else {
			downloadedSize = totalSize * (progress / 100f);
			downloadedSize = downloadedSize / 1024f;
			progressBarText += MathUtil.round(downloadedSize, 1) + "MB of " + MathUtil.round(totalSizeMb, 1) + "MB";
		}
		progressBarTextView.setText(progressBarText + " ");
	}

	/**
	 * Hides every progress bar, "updates available" and "content updated" view in all four
	 * sections, so initUpdateView can turn on only what the current statuses call for. The MyTrip
	 * contentSynced view is null-checked before it is hidden.
	 */
	private void hideLayouts() {
		ViewGroup progressBarLayout = (ViewGroup) mMapUpdateLayout.findViewById(R.id.progressBarLayout);
		progressBarLayout.setVisibility(View.GONE);

		ViewGroup reviewsProgressBarLayout = (ViewGroup) mReviewsUpdateLayout.findViewById(R.id.progressBarLayout);
		reviewsProgressBarLayout.setVisibility(View.GONE);

		ViewGroup photoProgressBarLayout = (ViewGroup) mPhotosUpdateLayout.findViewById(R.id.progressBarLayout);
		photoProgressBarLayout.setVisibility(View.GONE);

		ViewGroup myTripProgressBarLayout = (ViewGroup) mMyTripSyncLayout.findViewById(R.id.progressBarLayout);
		myTripProgressBarLayout.setVisibility(View.GONE);

		// Hiding all Update available
		TextView updateAvailableTextView = (TextView) mMapUpdateLayout.findViewById(R.id.updatesAvailable);
		updateAvailableTextView.setVisibility(View.GONE);
		TextView reviewsUpdateAvailableTextView = (TextView) mReviewsUpdateLayout.findViewById(R.id.updatesAvailable);
		reviewsUpdateAvailableTextView.setVisibility(View.GONE);
		TextView mapUpdateAvailableTextView = (TextView) mPhotosUpdateLayout.findViewById(R.id.updatesAvailable);
		mapUpdateAvailableTextView.setVisibility(View.GONE);

		// hiding all content updated

		TextView updatedContentView = (TextView) mPhotosUpdateLayout.findViewById(R.id.contentUpdated);
		updatedContentView.setVisibility(View.GONE);
		TextView reviewsUpdatedContentView = (TextView) mReviewsUpdateLayout.findViewById(R.id.contentUpdated);
		reviewsUpdatedContentView.setVisibility(View.GONE);
		TextView mapUpdatedContentView = (TextView) mMapUpdateLayout.findViewById(R.id.contentUpdated);
		mapUpdatedContentView.setVisibility(View.GONE);
		

		TextView myTripContentView = (TextView) mMyTripSyncLayout.findViewById(R.id.contentSynced);
		if (myTripContentView != null) {
			myTripContentView.setVisibility(View.GONE);			
		}
	}

	/**
	 * Each component is checked on its own, so a sync failure and several download failures can
	 * all be shown at the same time, each with its own stored error status or server message.
	 */
	private void checkForErrors() {
		if (ContentSyncHelper.STATUS_SYNC_FAILED == mContentSyncService.mSyncStatus) {
			showUserContentSyncError(mContentSyncService.mErrorMessage, mContentSyncService.mResolution);
		}
		if (ContentSyncHelper.STATUS_DOWNLOAD_FAILED == mContentSyncService.mMapStatus) {
			showUpdatedContentError(mMapUpdateLayout, mContentSyncService.mMapErrorStatus);
		}
		if (ContentSyncHelper.STATUS_DOWNLOAD_FAILED == mContentSyncService.mDbStatus) {
			showUpdatedContentError(mReviewsUpdateLayout, mContentSyncService.mDbErrorStatus);
		}
		if (ContentSyncHelper.STATUS_DOWNLOAD_FAILED == mContentSyncService.mPhotoStatus) {
			showUpdatedContentError(mPhotosUpdateLayout, mContentSyncService.mPhotoErrorStatus);
		}
	}

	/**
	 * Refreshes the button caption on every tick, then draws the progress in the first section
	 * found active in the order map, reviews, photos, MyTrip sync. This order differs from the one
	 * in initUpdateView, where sync is checked first.
	 */
	@Override
	public void contentUpdateProgress(int progress, int totalSize) {
		showUpdateText();
		if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mMapStatus) {
			showProgress(mMapUpdateLayout, progress, totalSize);
		} else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mDbStatus) {
			showProgress(mReviewsUpdateLayout, progress, totalSize);
		} else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mPhotoStatus) {
			showProgress(mPhotosUpdateLayout, progress, totalSize);
		} else if (ContentSyncHelper.STATUS_SYNCING == mContentSyncService.mSyncStatus) {
			showProgress(mMyTripSyncLayout, progress, totalSize);
		}
	}

	/**
	 * The caption and spinner are updated here; the "Updated:" lines of each section are set by
	 * onStepCompleteSuccessfully.
	 */
	@Override
	public void contentUpdateComplete() {
		showUpdateText();
	}

	@Override
	public void onContentUpdateError() {
		checkForErrors();
	}

	/**
	 * Marks the finished component's section as updated with that component's stored timestamp,
	 * posted to the UI thread. An unknown step value changes nothing.
	 */
	@Override
	public void onStepCompleteSuccessfully(final int step) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (step == ContentSyncHelper.STEP_MAP) {
					showUpdatedContent(mMapUpdateLayout, (Long) PreferenceHelper.get(getApplicationContext(),
							PreferenceConst.MAP_DB_LAST_UPDATED_TIME));
				} else if (step == ContentSyncHelper.STEP_DB) {
					showUpdatedContent(mReviewsUpdateLayout, (Long) PreferenceHelper.get(getApplicationContext(),
							PreferenceConst.DB_LAST_UPDATED_TIME));
				} else if (step == ContentSyncHelper.STEP_PHOTO) {
					showUpdatedContent(mPhotosUpdateLayout, (Long) PreferenceHelper.get(getApplicationContext(),
							PreferenceConst.PICTURES_LAST_UPDATED_TIME));
				}
				else if (step == ContentSyncHelper.STEP_SYNC) {
					showUpdatedContent(mMyTripSyncLayout, (Long) PreferenceHelper.get(getApplicationContext(),
							PreferenceConst.LAST_SYNC_TIME));
				}
			}
		});
	}

	@Override
	public void onAppConfigDownloaded() {
		// do nothing this activity not cares about app config download
	}
	
    /**
     * A successful return from the login started in the MyTrip section redraws the button and
     * MyTrip area, which switches that section to the logged-in view.
     */
    @Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
  		if (requestCode == RESULT_LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
  			showUpdateText();          	
          }
    }

	/**
	 * Passes the server message and resolution flags to the MyTrip error display.
	 */
	@Override
	public void onContentSyncError(String serverErrorMessage, int resolution) {
		showUserContentSyncError(serverErrorMessage, resolution);		
	}
}
