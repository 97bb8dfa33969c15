/*
 * Turns a price held in US dollars into a display string in either the local currency or the
 * user's preferred currency, through a lazily created singleton. Each currency is picked once and
 * cached, so the static local code and the stored preference must be in place before the first
 * lookup. A conversion divides the dollar amount by the currency's exchangeRate, truncates to int
 * and formats it with thousands grouping after the symbol, or after the code when there is no
 * symbol. toggleUserPrefAndLocal flips which of the two is shown and returns the price in the
 * newly chosen one.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;

import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.models.MCurrency;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyHelper {
	/**
	 * Read only on the first getLocalCurrency call; changing it afterwards does not replace the
	 * cached currency.
	 */
	public static String localCurrencyCode;
	private static DecimalFormat formatter;
	private static CurrencyHelper mCurrencyHelper;
	private MCurrency localCurrency;
	private MCurrency userPrefCurrency;
	private boolean isLocalCurrency = false;
	private Context mContext;
	
	static {
		// No fraction digits, so 1234567 prints as 1,234,567 with the default locale's grouping
		// separator.
		final String decimalPattern = "###,###,###"; 
		formatter = new DecimalFormat(decimalPattern);
	}

	private CurrencyHelper(Context c) {
		mContext = c;
	}
	
	/**
	 * Only the Context from the first call is stored; later arguments are ignored.
	 */
	public static CurrencyHelper getInstance(Context c) {
		if(mCurrencyHelper == null) {
			mCurrencyHelper = new CurrencyHelper(c);
		}
		return mCurrencyHelper;
	}
	
	public void setIsLocalCurrency(boolean isLocal) {
		isLocalCurrency = isLocal;
	}
	
	/**
	 * The flag starts false, so the first call switches to the local currency. Both analytics
	 * blocks swallow any exception, so a failed lookup or tracking call does not stop the
	 * conversion that follows.
	 */
	public String toggleUserPrefAndLocal(int priceRange) {
		String result = null;
		if(isLocalCurrency) {
			isLocalCurrency = false;
			try {
				String currencyCode = getUserPrefCurrency().currencyCode;
				String currencyDetail = "Other";
				// Tags the event "Default" when the chosen code equals the device locale's
				// currency.
				if(currencyCode.equals(Currency.getInstance(Locale.getDefault()).getCurrencyCode())) {
					currencyDetail = "Default";
				}
				AnalyticsHelper.trackEvent("POIDetailActivity", "Currency Change", currencyDetail + "_" + currencyCode);
			} catch(Exception e) {}
			result = convertToUserPrefCurrency(priceRange);
		} else {
			isLocalCurrency = true;
			try {
				String currencyCode = getLocalCurrency().currencyCode;
				AnalyticsHelper.trackEvent("POIDetailActivity", "Currency Change", "Local_" + currencyCode);
			} catch(Exception e) {}
			result = convertToLocalCurrency(priceRange);
		}
		return result;
	}
	
	public String convertToLocalCurrency(int priceRange) {
		StringBuilder sb = new StringBuilder();
		sb.append(getLocalCurrencySymbol()).append(" ").append(formatter.format(getLocalCurrencyPrice(priceRange)));
		return sb.toString();
	}

	public String convertToUserPrefCurrency(int priceRange) {
		StringBuilder sb = new StringBuilder();
		sb.append(getUserPrefCurrencySymbol()).append(" ").append(formatter.format(getUserPrefCurrencyPrice(priceRange)));
		return sb.toString();
	}
	
	public String convertToRoundedUserPrefCurrency(int priceRange) {
		StringBuilder sb = new StringBuilder();
		sb.append(getUserPrefCurrencySymbol()).append(" ").append(formatter.format(getRoundedUserPrefCurrencyPrice(priceRange)));
		return sb.toString();
	}
	
	private String getLocalCurrencySymbol() {
		return getLocalCurrency().symbol == null ? getLocalCurrency().currencyCode : getLocalCurrency().symbol;
	}
	
	private String getUserPrefCurrencySymbol() {
		return getUserPrefCurrency().symbol == null ? getUserPrefCurrency().currencyCode : getUserPrefCurrency().symbol;
	}
	
	/**
	 * exchangeRate works as dollars per unit, so 50 dollars at a rate of 0.25 gives 200.
	 */
	private int getLocalCurrencyPrice(int priceRange) {
		double priceUSD = priceRange;
		return (int)(priceUSD / getLocalCurrency().exchangeRate);
	}

	private int getUserPrefCurrencyPrice(int priceRange) {
		double priceUSD = priceRange;
		return (int)(priceUSD / getUserPrefCurrency().exchangeRate);
	}
	
	/**
	 * Truncates downward: 987 becomes 980 and 1234 becomes 1200.
	 */
	private int getRoundedUserPrefCurrencyPrice(int priceRange) {
		int userPref = getUserPrefCurrencyPrice(priceRange);
		if(userPref < 1000) {
			userPref = (userPref/10)*10;
		} else {
			userPref = (userPref/100)*100;
		}
		return userPref;
	}

	/**
	 * Converts the rounded amount back, e.g. 50 dollars at 0.03 gives 1666, rounded to 1600, times
	 * 0.03 gives 48.
	 */
	public int getRoundedUserPrefCurrencyPriceInUSDollars(int priceRange) {
		return (int)(getRoundedUserPrefCurrencyPrice(priceRange)*getUserPrefCurrency().exchangeRate);
	}
	
	public void setUserPrefCurrency(MCurrency mc) {
		this.userPrefCurrency = mc;
	}
	
	public static void setLocalCurrencyCode(String code) {
		localCurrencyCode = code;
	}

	/**
	 * Falls back first to the USD entry from the list, then to a built-in USD with rate 1 that
	 * leaves amounts unchanged. When several entries share a code, the last one wins.
	 */
	public MCurrency getLocalCurrency() {
		if (localCurrency == null) {
			MCurrency usdCurrency = null;
			for(MCurrency mc : MCurrency.getAll()) {
				if(mc.currencyCode.equalsIgnoreCase("USD")) {
					usdCurrency = mc;
				}
				if(mc.currencyCode.equalsIgnoreCase(localCurrencyCode)) {
					localCurrency = mc;
				}
			}
			if(localCurrency == null) {
				localCurrency = usdCurrency;
			}
			if(localCurrency == null) {
				// our default currency, USD
				localCurrency = new MCurrency();
				localCurrency.currencyCode = "USD";
				localCurrency.name = "US Dollar";
				localCurrency.symbol = "$";
				localCurrency.exchangeRate = 1;
			}				
		}
		return localCurrency;
	}
	
	/**
	 * When a preference is stored but no MCurrency matches it, the field stays null and the search
	 * repeats on the next call.
	 */
	public MCurrency getUserPrefCurrency() {
		if (userPrefCurrency == null) {
			String currencySelected = (String)PreferenceHelper.get(mContext, PreferenceConst.CURRENCY_SELECT_PREFERENCE);
			if(currencySelected == null) { // no currency selected yet
				userPrefCurrency = getDeviceLocaleCurrency();
			} else {
				for(MCurrency mc : MCurrency.getAll()) {
					if(mc.currencyCode.equalsIgnoreCase(currencySelected)) {
						userPrefCurrency = mc;
					}
				}
			}
		}
		return userPrefCurrency;
	}

	/**
	 * Return the default device locale currency object. If we don't have that currency, USD.
	 */
	public static MCurrency getDeviceLocaleCurrency() {
		MCurrency usdCurrency = null;
		Currency c;
		// Currency.getInstance throws for a locale without a supported country, in which case the
		// US currency is used. The loop returns the first match, and the USD entry it records is
		// used only when nothing matches.
		try {
			c = Currency.getInstance(Locale.getDefault());
		} catch (Exception e) {
			c = Currency.getInstance(Locale.US);
		}
		String current = c.getCurrencyCode();
		for (MCurrency currency : MCurrency.getAll()) {
			if(currency.currencyCode.equalsIgnoreCase("USD")) {
				usdCurrency = currency;
			}
			if(currency.currencyCode.equalsIgnoreCase(current)) {
				return currency;
			}
		}
		if(usdCurrency == null) {
			usdCurrency = new MCurrency();
			usdCurrency.currencyCode = "USD";
			usdCurrency.name = "US Dollar";
			usdCurrency.symbol = "$";
			usdCurrency.exchangeRate = 1;
		}
		return usdCurrency;
	}
}
