/*
 * Builds the settings screen: distance units, account sign-in and sign-out, sharing saves to
 * Facebook, currency, home base, and debug settings revealed by tapping the header three times.
 * onCreate sets up each section from stored preferences and login state. onPause writes the two
 * toggles back to preferences. onActivityResult refreshes sections when the login, sign-in popup,
 * currency, home base or location spoofer screens return. Login state links the account and
 * save-share sections: logging in or out changes the save-share toggle and its stored preference.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.ABTesting;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.helpers.GoogleAnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.HomeBaseHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MCurrency;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserReview;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;
import com.fendario.android.lib.common.utils.TelephonyUtils;

public class SettingActivity extends CGActivity {

	/**
	 * Checked means US/Imperial, stored as DISTANCE_UNIT 0, and unchecked means Metric, stored as
	 * 1; read in initDistanceLayout and written in onPause.
	 */
	private ToggleButton mUnitPreference;
	/**
	 * Mirrors FACEBOOK_SAVE_SHARE_PREFERENCE; reassigned each time initSaveShareLayout runs, and
	 * null only before its first run.
	 */
	private ToggleButton mFbSaveShare;
	/**
	 * Kept in a field so the dialog's own buttons and onDestroy can dismiss it; each
	 * showLogoutPopUp call replaces it.
	 */
	private AlertDialog mLogOutAlertDialog;
	/**
	 * Static, so taps add up across instances of this screen for the life of the process; once the
	 * count reaches 3, every later onCreate shows the hidden settings at once.
	 */
	private static short mSettingsEasterEggCount = 0;
	/**
	 * Set straight from the currency selector's result extra rather than re-read from the currency
	 * helper.
	 */
	private TextView mSelectedCurrency;

	/** Request codes for activities started from the settings screen */
	private static final int RESULT_LOGIN = 1;
	private static final int RESULT_LOCATION_SPOOFER = 2;
	/**
	 * The sign-in popup code leads to the login code: an OK result from the popup starts the
	 * Facebook login screen under RESULT_LOGIN_REQUEST_CODE.
	 */
	private static final int RESULT_SIGNIN_POPUP_REQUEST_CODE = 100001;
	private static final int RESULT_LOGIN_REQUEST_CODE = 100002;
	private static final int RESULT_CURRENCY_REQUEST_CODE = 100003;
	private static final int RESULT_HOME_BASE_REQUEST_CODE = 100004;

	/**
	 * Order matters: initAccountLayout runs before initSaveShareLayout, so when logged out its
	 * userLoggedOut path sees mFbSaveShare still null, skips the reset, and calls
	 * initSaveShareLayout itself; that method then runs a second time here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		initHeader();
		initDistanceLayout();
		initAccountLayout();
		initSaveShareLayout();
		initCurrencyLayout();
		initHomeBaseLayout();
		if (mSettingsEasterEggCount >= 3) {
			showHiddenSettings();
		}
	}

	@Override
	public void onPause() {
		// Writes both toggles back on every pause, including when a child screen opens, and logs
		// an analytics event each time even if nothing changed.
		super.onPause();

		// update preferences
		if (mUnitPreference.isChecked()) {
			PreferenceHelper.set(getApplicationContext(),
					"DISTANCE_UNIT", 0);
			AnalyticsHelper.trackEvent(this, "Units Preference",
					"US/Imperial");
		} else {
			PreferenceHelper.set(getApplicationContext(),
					"DISTANCE_UNIT", 1);
			AnalyticsHelper.trackEvent(this, "Units Preference",
					"Metric");
		}

		if (mFbSaveShare.isChecked()) {
			PreferenceHelper.set(getApplicationContext(),
					PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, true);
			AnalyticsHelper.trackEvent(this, "ShareMySavesPreference",
					"FBShareON");
		} else {
			PreferenceHelper.set(getApplicationContext(),
					PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, false);
			AnalyticsHelper.trackEvent(this, "ShareMySavesPreference",
					"FBShareOFF");
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses the logout dialog if one was ever created, so it is not left showing over a
		// destroyed activity.
		if (mLogOutAlertDialog != null) {
			mLogOutAlertDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initHeader() {
		final HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
		header.showHomeButton(this);
		header.setTitle(getString(R.string.mobile_settings_8e0));

		// Tapping the header 3 times shows hidden settings
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each tap from the third onward calls showHiddenSettings again, which
				// re-registers the hidden listeners and reloads their views from preferences.
				mSettingsEasterEggCount++;
				if (mSettingsEasterEggCount >= 3) {
					showHiddenSettings();
				}
			}
		});
	}

	private void showHiddenSettings() {
		// these are hidden settings for debugging
		showLocationSpoofer();
		showABTesting();
		showMealTypeAndHourTesting();
		showMobileCountryCode();
	}

	private void initDistanceLayout() {
		mUnitPreference = (ToggleButton) findViewById(R.id.unitToggleButton);
		// The cast assumes an Integer is stored; onPause only ever stores 0 or 1 under this key.
		final Integer value = (Integer) PreferenceHelper.get(getApplicationContext(),
				"DISTANCE_UNIT");
		// DISTANCE_UNIT is absent until the screen is first left; absent or non-zero shows as Metric.
		if (value != null && value == 0) {
			mUnitPreference.setChecked(true);
		} else // defaults
		{
			mUnitPreference.setChecked(false);
		}
	}

	private void initSaveShareLayout() {
		mFbSaveShare = (ToggleButton) findViewById(R.id.fbSaveShare);

		// Read before the login check but used only on the Facebook branch.
		Boolean shareSaves = (Boolean) PreferenceHelper.get(getApplicationContext(),
				PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE);

		// Not logged in with Facebook: the toggle starts unchecked and FACEBOOK_SHARE_PREFERENCE,
		// a separate key from the save-share one, is forced to false.
		if (!UserLoginHelper.isUserLoggedInWithFacebook()) {
			// FB share preference will only be set when user has logged in with FB
			PreferenceHelper.set(getApplicationContext(), PreferenceConst.FACEBOOK_SHARE_PREFERENCE,
					false);

			mFbSaveShare.setChecked(false);

			mFbSaveShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The ToggleButton flips its own checked state before this runs. With a
					// network the sign-in popup opens, and its result decides the final state in
					// onActivityResult. Without one the flip is undone here.
					if (NetworkInfoUtils.isNetworkConnectivityAvailable(getApplicationContext())) {
						if (!UserLoginHelper.isUserLoggedIn()
								|| !UserLoginHelper.isUserLoggedInWithFacebook()) {
							UserLoginHelper.showShareSavesUserLoginPopUp(SettingActivity.this,
									RESULT_SIGNIN_POPUP_REQUEST_CODE);
						}
					}
					else {
						OnlineAccessHelper.showAlertDialogNoInternetConnection(SettingActivity.this);
						mFbSaveShare.setChecked(false);
					}
				}
			});

		}
		else {
			// On the Facebook branch the stored value is shown and written back, so an absent
			// value becomes an explicit false.
			if (shareSaves == null) { // Default state for the tool button
				shareSaves = false;
				mFbSaveShare.setChecked(shareSaves);
				PreferenceHelper.set(getApplicationContext(),
						PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, shareSaves);
			}
			else {
				mFbSaveShare.setChecked(shareSaves);
				PreferenceHelper.set(getApplicationContext(),
						PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, shareSaves);
			}
		}
	}

	private void initCurrencyLayout() {
		mSelectedCurrency = (TextView) findViewById(R.id.selectedCurrency);

		// Shows the name of the user's preferred currency as held by the currency helper.
		final MCurrency c = CurrencyHelper.getInstance(getApplicationContext())
				.getUserPrefCurrency();
		mSelectedCurrency.setText(c.name);

		final View currencyLayout = findViewById(R.id.currencyLayout);
		currencyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Re-reads the preference on each tap, not the label, to tell the selector which
				// currency is current.
				final MCurrency c = CurrencyHelper.getInstance(getApplicationContext())
						.getUserPrefCurrency();
				final Intent intent = new Intent(SettingActivity.this,
						CurrencySelectorActivity.class);
				intent.putExtra("selected_currency", c.name);
				startActivityForResult(intent, RESULT_CURRENCY_REQUEST_CODE);
			}
		});
	}

	private void initHomeBaseLayout() {
		final View homeBaseLayout = findViewById(R.id.homebaseLayout);
		homeBaseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(SettingActivity.this,
						HomeBaseSuggestionListActivity.class);
				// Passes this class's full name so the suggestion list can tell which screen
				// opened it.
				intent.putExtra("intent_parent", SettingActivity.this.getClass().getName());
				startActivityForResult(intent, RESULT_HOME_BASE_REQUEST_CODE);
			}
		});
		setHomeBaseText();
	}

	private void setHomeBaseText() {
		// Runs at setup and again whenever the home base screen returns, so both branches set
		// text, style and icon fully.
		final TextView homeBaseText = (TextView) findViewById(R.id.selectedHomeBase);

		final ILocationObject poiSortableObject = HomeBaseHelper.getHomeBase(this);
		if (poiSortableObject != null) {
			homeBaseText.setTypeface(null, Typeface.ITALIC);
			// A search entity type equal to 1585167L is cast to MPointOfInterest; any other value
			// is cast to MUserPointOfInterest. Both show their name in italics with a home icon.
			if (poiSortableObject.getSearchEntityType() == 1585167L) {
				final MPointOfInterest poi = (MPointOfInterest) poiSortableObject;
				homeBaseText.setText(poi.name);
			} else {
				final MUserPointOfInterest poi = (MUserPointOfInterest) poiSortableObject;
				homeBaseText.setText(poi.name);
			}
			homeBaseText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_home_location_setting, 0, 0, 0);
		} else {
			// None
			homeBaseText.setText("None");
			// Resets style and icon because a previous call may have shown a home base that has
			// since been cleared.
			homeBaseText.setTypeface(null, Typeface.NORMAL);
			homeBaseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	private void initAccountLayout() {
		final ViewGroup accountLayout = (ViewGroup) findViewById(R.id.accountLayout);
		accountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Logged in: ask to confirm sign-out. Logged out with a network: open the Facebook
				// login screen, whose RESULT_LOGIN return refreshes the account row. Offline: show
				// the no-connection alert.
				if (UserLoginHelper.isUserLoggedIn()) {
					showLogoutPopUp();
				} else if (NetworkInfoUtils.isNetworkConnectivityAvailable(getApplicationContext())){
					final Intent intent = new Intent(SettingActivity.this, LoginFacebookActivity.class);
					intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY, GoogleAnalyticsHelper.getActivityName(SettingActivity.this));
					startActivityForResult(intent, RESULT_LOGIN);
					AnalyticsHelper.trackEvent(SettingActivity.this, "Login", "SettingsView");
				}
				else {
					OnlineAccessHelper.showAlertDialogNoInternetConnection(SettingActivity.this);
				}
			}
		});

		showAccountStatus();
	}

	private void showLogoutPopUp() {
		// Builds a dialog from a custom two-button layout. The button listeners dismiss it through
		// mLogOutAlertDialog, which is assigned before show, so it is set before either button can
		// be tapped.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.common_Signup));
		final ViewGroup customDialog = (ViewGroup) getLayoutInflater().inflate(
				R.layout.custom_dialog_vertical_buttons, null);
		final Button signOutButton = (Button) customDialog.findViewById(R.id.button1);
		final Button cancelButton = (Button) customDialog.findViewById(R.id.button2);

		// red & grey buttons
		signOutButton.setBackgroundResource(R.drawable.button_red_selector);
		cancelButton.setBackgroundResource(R.drawable.button_dark_grey_selector);

		// If the user is signed in and there are items to sync, show this popup.
		if (ContentSyncHelper.getItemsToSyncCount() > 0) {
			builder.setMessage(getString(R.string.mobile_cg54_1ad3));
			signOutButton.setText(getString(R.string.mobile_cg64_1ad3));
			cancelButton.setText(getString(R.string.SO_recat_cancel_e1f));
		} else {
			builder.setMessage(getString(R.string.mobile_cgg174_1ad3));
			signOutButton.setText(getString(R.string.common_Yes));
			cancelButton.setText(getString(R.string.common_No));
		}

		signOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The steps run in order inside one try: log out, reset the account row and
				// save-share toggle, delete on-device user content, log the event, then dismiss.
				// If any step throws, the rest are skipped and the dialog stays open.
				try {
					UserLoginHelper.logout();
					userLoggedOut();
					deleteUserContent();
					AnalyticsHelper.trackEvent(SettingActivity.this, "Logout",
							"SettingsView");
					mLogOutAlertDialog.dismiss();

				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					mLogOutAlertDialog.dismiss();

				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setView(customDialog);
		mLogOutAlertDialog = builder.create();
		mLogOutAlertDialog.show();
	}

	private void showAccountStatus() {
		if (UserLoginHelper.isUserLoggedIn()) {
			userLoggedIn();
		} else {
			userLoggedOut();
		}
	}

	/** Delete the user's content stored on the device */
	private void deleteUserContent() {
		// All deletes share one try, so an exception from one skips those after it. Reviews are
		// handled differently: only queued ones are deleted.
		try {
			MBookmark.deleteAll();
			MCheckIn.deleteAll();
			MUserPointOfInterest.deleteAll();
			MShare.deleteAll();
			MUserReview.deleteQueued();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void userLoggedOut() {
		final TextView username = (TextView) findViewById(R.id.username);
		final ImageView fbIcon = (ImageView) findViewById(R.id.fbIcon);
		// Centers the sign-in prompt and hides the Facebook icon, the reverse of the layout
		// userLoggedIn applies.
		username.setGravity(Gravity.CENTER);
		username.setText(getString(R.string.forums_alt_003));
		username.setTextColor(getResources().getColor(R.color.black));
		fbIcon.setVisibility(View.GONE);

		// Null only when called before initSaveShareLayout has first run, as during onCreate's
		// account setup.
		if (mFbSaveShare != null) {
			mFbSaveShare.setChecked(false);
			PreferenceHelper.set(getApplicationContext(),
					PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, false);
		}

		// If a user is logged out change the state of the save share tool button (check or uncheck)
		initSaveShareLayout();

	}

	private void userLoggedIn() {
		final TextView username = (TextView) findViewById(R.id.username);
		final ImageView fbIcon = (ImageView) findViewById(R.id.fbIcon);
		username.setVisibility(View.VISIBLE);
		fbIcon.setVisibility(View.VISIBLE);

		// Prefers the formatted first and last name, then the user name. If neither is non-empty,
		// a fixed string indented with three spaces is shown instead.
		final String userNameFormatted = getFormattedUsername();
		if (userNameFormatted != null) {
			username.setText(Html.fromHtml(userNameFormatted));
			username.setTextColor(getResources().getColor(R.color.default_text_view));
			username.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		} else {
			username.setText("   " + getString(R.string.mobile_cgGK_45_fffff8e2));
			username.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}

		// User logged in with Facebook - display FB icon
		if (UserLoginHelper.isUserLoggedInWithFacebook()) {
			// Sets FACEBOOK_SHARE_PREFERENCE to true, the counterpart of initSaveShareLayout
			// forcing it false when not logged in with Facebook.
			PreferenceHelper.set(getApplicationContext(), PreferenceConst.FACEBOOK_SHARE_PREFERENCE,
					true);
			fbIcon.setImageResource(R.drawable.facebook_icon);
		}
		// User not logged in with Facebook - hide FB icon
		else {
			fbIcon.setVisibility(View.GONE);
		}

	}

	/* Formats username based on the state of the current user */
	private String getFormattedUsername() {
		// Returns an HTML fragment for Html.fromHtml, or null when both names are null or empty.
		// The name is HTML-escaped first, so "Ann & Bo" becomes " <b>Ann &amp; Bo</b>".
		final String firstNameLastNameFormatted = UserLoginHelper.getFirstNameLastNameFormatted();
		final String userName = UserLoginHelper.getUserName();

		String userNameFormatted = null;

		if ((firstNameLastNameFormatted != null) && (firstNameLastNameFormatted.length() > 0)) {
			userNameFormatted = " <b>" + TextUtils.htmlEncode(firstNameLastNameFormatted) + "</b>";
		} else if ((userName != null) && (userName.length() > 0)) {
			userNameFormatted = " <b>" + TextUtils.htmlEncode(userName) + "</b>";
		}

		return userNameFormatted;
	}
	
	private void showLocationSpoofer() {
		// Also runs when the spoofer map returns, which re-registers the button listener and
		// refreshes the coordinate text.
		final ViewGroup spoofLocationLayout = (ViewGroup) findViewById(R.id.spoofLocationLayout);
		final Button spoofLocationButton = (Button) findViewById(R.id.setSpoofLocationButton);
		final TextView spoofLocationText = (TextView) findViewById(R.id.spoofLocation);
		
		spoofLocationLayout.setVisibility(View.VISIBLE);
		spoofLocationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(SettingActivity.this,  LocationSpooferMapActivity.class);
				startActivityForResult(intent, RESULT_LOCATION_SPOOFER);
			}});
		
		// With no spoofed location a placeholder is shown. Otherwise the text is "latitude,
		// longitude"; for example, 40.5 and -73.9 give "40.5, -73.9".
		final Location spoofedLocation = mAppContext.mLocationListener.getSpoofedLocation();
		
		if(spoofedLocation == null) {
			spoofLocationText.setText("No location set");			
		} else {
			spoofLocationText.setText(spoofedLocation.getLatitude() + ", " + spoofedLocation.getLongitude());
		}
	}

	private void showABTesting() {
		final View abTestingGroup = findViewById(R.id.abTestingGroup);
		abTestingGroup.setVisibility(View.VISIBLE);
		final RadioGroup radioGroup = (RadioGroup) abTestingGroup.findViewById(R.id.abTestingRadioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
			    // Each radio id stores group 1, 2 or 3; any other id is ignored.
			    if (checkedId == R.id.abTestingGroup1) {
			    	 ABTesting.setGroupInPreference(SettingActivity.this, 1);
			    } else if (checkedId == R.id.abTestingGroup2) {
			    	ABTesting.setGroupInPreference(SettingActivity.this, 2);   	
			    } else if (checkedId == R.id.abTestingGroup3) {
			    	ABTesting.setGroupInPreference(SettingActivity.this, 3);   	
			    }
			}
		});
		// The listener is attached before check(), so selecting the stored group fires it and
		// writes the same group back. A stored group outside 1 to 3 leaves no button selected.
		Integer group = ABTesting.getGroupInPreference(this);
		if (group == 1) {
			radioGroup.check(R.id.abTestingGroup1);
		}
		else if (group == 2) {
			radioGroup.check(R.id.abTestingGroup2);
		}
		else if (group == 3) {
			radioGroup.check(R.id.abTestingGroup3);
		}

	}

	private void showMealTypeAndHourTesting() {
		final View mealtypeTestingLayout = findViewById(R.id.mealtypeTestingLayout);
		mealtypeTestingLayout.setVisibility(View.VISIBLE);
		final RadioGroup radioGroup = (RadioGroup) mealtypeTestingLayout.findViewById(R.id.mealtypeRadioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
			    // Both filters are stored as the strings "1" for on and "0" for off.
			    if (checkedId == R.id.mealtypeOn) {
			    	 PreferenceHelper.set(getApplicationContext(), PreferenceConst.SHOW_MEALTYPES_FILTER, "1"); 
			    } else if (checkedId == R.id.mealtypeOff) {
			    	PreferenceHelper.set(getApplicationContext(), PreferenceConst.SHOW_MEALTYPES_FILTER, "0");   	
			    } 
			}
		});
		String mealTypeFilterConfig = (String) PreferenceHelper.get(getApplicationContext(), PreferenceConst.SHOW_MEALTYPES_FILTER);
		String hourFilterConfig = (String) PreferenceHelper.get(getApplicationContext(), PreferenceConst.SHOW_HOURS_FILTER);
		// Anything but "1", including an absent value, shows as off. Because the listener is
		// already attached, that check() then stores "0".
		if (mealTypeFilterConfig != null && mealTypeFilterConfig.equals("1")) {
			radioGroup.check(R.id.mealtypeOn);
		}
		else {
			radioGroup.check(R.id.mealtypeOff);
		}
		
		final View hourTestingLayout = findViewById(R.id.hourTestingLayout);
		hourTestingLayout.setVisibility(View.VISIBLE);
		final RadioGroup hourRadioGroup = (RadioGroup) hourTestingLayout.findViewById(R.id.hourRadioGroup);
		hourRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
			    if (checkedId == R.id.hourOn) {
			    	 PreferenceHelper.set(getApplicationContext(), PreferenceConst.SHOW_HOURS_FILTER, "1"); 
			    } else if (checkedId == R.id.hourOff) {
			    	PreferenceHelper.set(getApplicationContext(), PreferenceConst.SHOW_HOURS_FILTER, "0");   	
			    } 
			}
		});
		// Same rule as the meal-type filter, using the value read before this group's listener was
		// attached.
		if (hourFilterConfig != null && hourFilterConfig.equals("1")) {
			hourRadioGroup.check(R.id.hourOn);
		}
		else {
			hourRadioGroup.check(R.id.hourOff);
		}
	}

	private void showMobileCountryCode() {
		// An override saved in OVERRIDE_MCC takes precedence over the code reported by telephony.
		String mcc = (String) PreferenceHelper.get(this, PreferenceConst.OVERRIDE_MCC);
		if (mcc == null) {
			mcc = TelephonyUtils.getMobileCountryCode(this);
		}

		final EditText editText = (EditText) findViewById(R.id.mobileCountryCode);
		editText.setText(mcc);
		final View saveMobileCountryCode = findViewById(R.id.saveMobileCountryCode);
		saveMobileCountryCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field clears the override and reloads the telephony code. The field is
				// filled before the null substitution, so with no code it stays empty and only the
				// toast shows "No SIM card".
				if (TextUtils.isEmpty(editText.getText())) {
					PreferenceHelper.set(SettingActivity.this, PreferenceConst.OVERRIDE_MCC, null);
					String newMcc = TelephonyUtils.getMobileCountryCode(SettingActivity.this);
					editText.setText(newMcc);
					if (newMcc == null) {
						newMcc = "No SIM card";
					}
					Toast.makeText(SettingActivity.this, "Reset MCC to \"" + newMcc + "\"", Toast.LENGTH_LONG).show();
				} else {
					// Any non-empty text is saved exactly as typed.
					PreferenceHelper.set(SettingActivity.this, PreferenceConst.OVERRIDE_MCC,
							editText.getText().toString());
					Toast.makeText(SettingActivity.this,
							"Saved as \"" + editText.getText().toString() + "\"", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.mobileCountryCodeLayout).setVisibility(View.VISIBLE);
	}

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Cases that break fall through to setHomeBaseText after the switch; cases that return
        // skip it.
        switch (requestCode) {
            case RESULT_LOGIN:
                showAccountStatus();
                return;

            case RESULT_LOCATION_SPOOFER:
                showLocationSpoofer();
                return;
            case RESULT_SIGNIN_POPUP_REQUEST_CODE:
                // OK from the sign-in popup opens Facebook login with no header, footer or
                // transition animation. Any other result unchecks the toggle and stores false.
                if (resultCode == Activity.RESULT_OK) {
                    final Intent intent = new Intent(SettingActivity.this, LoginFacebookActivity.class);
                    intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY, GoogleAnalyticsHelper.getActivityName(SettingActivity.this));
                    intent.putExtra(LoginFacebookActivity.INTENT_HIDE_HEADER, true); // hide header
                    intent.putExtra(LoginFacebookActivity.INTENT_HIDE_FOOTER, true); // hide footer
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, RESULT_LOGIN_REQUEST_CODE);
                }
                else {
                    mFbSaveShare.setChecked(false);
                    PreferenceHelper.set(getApplicationContext(),
                            PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, false);
                }
                return;
            case RESULT_LOGIN_REQUEST_CODE:
                // A successful login shows the account as logged in and turns save-sharing on; any
                // other result turns it off.
                if (resultCode == Activity.RESULT_OK) {
                    userLoggedIn();
                    mFbSaveShare.setChecked(true);
                    PreferenceHelper.set(getApplicationContext(),
                            PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, true);
                    mFbSaveShare.invalidate();
                }
                else {
                    mFbSaveShare.setChecked(false);
                    PreferenceHelper.set(getApplicationContext(),
                            PreferenceConst.FACEBOOK_SAVE_SHARE_PREFERENCE, false);
                    mFbSaveShare.invalidate();
                }
                break;
            case RESULT_CURRENCY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Only an OK result updates the label. A null data intent throws a
                        // NullPointerException here, which the catch prints, leaving the label
                        // unchanged.
                        mSelectedCurrency.setText(data.getStringExtra("select_currency_name"));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RESULT_HOME_BASE_REQUEST_CODE:
                setHomeBaseText();
                return;
            default:
                return;
        }
        // Reached only from the login-request and currency cases, the two that break instead of
        // returning.
        setHomeBaseText();
	}
}
