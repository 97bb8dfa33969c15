/*
 * Shows every stored currency as a single-choice list. onCreate checks the row whose name matches
 * the incoming extra. A tap stores that currency's code in preferences, hands the currency to
 * CurrencyHelper and returns its name to the caller.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.models.MCurrency;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The currencies to show prices in, the one named "selected_currency" checked. A pick becomes the
 * user's currency (CURRENCY_SELECT_PREFERENCE) and its name comes back as "select_currency_name".
 */
public class CurrencySelectorActivity extends CGListActivity {

    /**
     * Same order as the list rows, so a position maps straight to its currency.
     */
    private List<MCurrency> mCurrencies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currency_selector);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
        header.setTitle(getString(R.string.settings_currency));

        mCurrencies = MCurrency.getAll();
        // Matched by currency name, not code. A null or unknown name leaves every row unchecked.
        String selected = getIntent().getStringExtra("selected_currency");
        List<String> names = new ArrayList<String>();
        for (MCurrency currency : mCurrencies) {
            names.add(currency.name + " (" + currency.currencyCode + ")");
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Every row with a matching name gets checked. In single-choice mode each new check clears
        // the previous one, so the last match stays checked.
        for (int i = 0; i < mCurrencies.size(); i++) {
            if (mCurrencies.get(i).name.equals(selected)) {
                getListView().setItemChecked(i, true);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        MCurrency currency = mCurrencies.get(position);
        // The preference stores the code, while the caller receives the name below.
        PreferenceHelper.set(getApplicationContext(), PreferenceConst.CURRENCY_SELECT_PREFERENCE, currency.currencyCode);
        CurrencyHelper.getInstance(getApplicationContext()).setUserPrefCurrency(currency);

        Intent data = new Intent();
        data.putExtra("select_currency_name", currency.name);
        setResult(RESULT_OK, data);
        finish();
    }
}
