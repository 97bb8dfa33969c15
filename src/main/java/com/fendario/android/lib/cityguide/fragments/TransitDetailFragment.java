/*
 * Supplies the stop-specific parts of SimpleDetailFragment: newInstance stores the stop id in the
 * arguments, loadItem reads the stop back by that id, and showDetails fills in the kind, title,
 * local name and the list of lines.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MTransitLine;
import com.fendario.android.lib.cityguide.models.MTransitStop;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail panel of a transit stop: its name and local name, the lines that call there and its
 * distance.
 */
public class TransitDetailFragment extends SimpleDetailFragment<MTransitStop> {
    public static final String ARG_ID = "stop_id";

    public static TransitDetailFragment newInstance(int id) {
        return withId(new TransitDetailFragment(), ARG_ID, id);
    }

    @Override
    protected MTransitStop loadItem(Bundle arguments) {
        return MTransitStop.getById(arguments.getInt(ARG_ID));
    }

    @Override
    protected void showDetails(View view, MTransitStop stop) {
        ((TextView) view.findViewById(R.id.detailKind)).setText(R.string.mobile_cg7_1ad3);
        setText(view, R.id.detailTitle, stop.name);
        setText(view, R.id.detailLine1, stop.localName);
        // Loads mTransitLines, which the loop below reads.
        stop.fetchTransitLines();
        List<String> lines = new ArrayList<String>();
        for (MTransitLine line : stop.mTransitLines) {
            lines.add(line.name);
        }
        // For lines "A" and "B" the resource is formatted with "A, B". With no lines, null is
        // passed and setText hides the row.
        setText(view, R.id.detailLine2, lines.isEmpty() ? null
                : getString(R.string.detail_transit_lines, TextUtils.join(", ", lines)));
    }
}
