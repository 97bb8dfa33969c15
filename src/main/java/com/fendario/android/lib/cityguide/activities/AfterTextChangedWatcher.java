package com.fendario.android.lib.cityguide.activities;

import android.text.TextWatcher;

/**
 * A TextWatcher for search boxes that only act on the text once it has changed.
 */
abstract class AfterTextChangedWatcher implements TextWatcher {

    /**
     * Left empty so that subclasses implement only afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
