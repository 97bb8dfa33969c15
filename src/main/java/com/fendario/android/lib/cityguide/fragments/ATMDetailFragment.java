/*
 * Shows one ATM's detail in the shared detail layout. The ATM is loaded by the id stored in the
 * fragment arguments, and its kind, title and two text lines are filled in.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MAtm;

/**
 * The detail panel of an ATM: its name, address, number of machines and distance.
 */
public class ATMDetailFragment extends SimpleDetailFragment<MAtm> {
    public static final String ARG_ID = "atm_id";

    public static ATMDetailFragment newInstance(int id) {
        return withId(new ATMDetailFragment(), ARG_ID, id);
    }

    @Override
    protected MAtm loadItem(Bundle arguments) {
        return MAtm.getById(arguments.getInt(ARG_ID));
    }

    @Override
    protected void showDetails(View view, MAtm atm) {
        ((TextView) view.findViewById(R.id.detailKind)).setText(R.string.detail_kind_atm);
        setText(view, R.id.detailTitle, atm.name);
        setText(view, R.id.detailLine1, atm.address);
        // The machine line appears only for two or more machines. A null count or a count of 1
        // passes null, while a count of 3 passes the formatted machines string.
        setText(view, R.id.detailLine2, atm.atmCount == null || atm.atmCount < 2 ? null
                : getString(R.string.atm_machines, atm.atmCount));
    }
}
