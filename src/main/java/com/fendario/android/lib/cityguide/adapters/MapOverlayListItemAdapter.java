/*
 * Rows read and change the SearchFilterIO held by the SearchContextHelper singleton, not a copy of
 * it. Each bind rebuilds the row's pressed and normal backgrounds and sets the checkbox from the
 * filter. The click listener replaces the listener on the recycled row, so a tap always toggles
 * the item the row currently shows.
 */
package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.MapOverlayListItemIO;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;

import java.util.List;

/**
 * Rows of the map layers dialog. Each row shows whether its search entity type is on the map, and
 * a tap turns that bit of the search filter on or off.
 */
public class MapOverlayListItemAdapter extends ListItemAdapter<MapOverlayListItemIO> {
    /**
     * Kept because getView inflates this layout itself.
     */
    private final int mLayoutResId;

    public MapOverlayListItemAdapter(Context context, int layoutResId, List<MapOverlayListItemIO> items) {
        super(context, layoutResId, items);
        mLayoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
        }
        final MapOverlayListItemIO item = getItem(position);
        ((TextView) convertView.findViewById(R.id.overlayTitle)).setText(item.mTitle);
        ((ImageView) convertView.findViewById(R.id.overlayIcon)).setImageDrawable(item.mImage);

        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first. A StateListDrawable uses the first matching entry, and
        // the empty state set below matches every state, so adding it first would hide the pressed
        // look.
        background.addState(new int[] { android.R.attr.state_pressed },
                getContext().getResources().getDrawable(item.mBackgroundPressedResId));
        background.addState(new int[0], getContext().getResources().getDrawable(item.mBackgroundResId));
        convertView.setBackgroundDrawable(background);

        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxButton);
        // Checked when the filter's entity type includes all of the item's bits.
        checkBox.setChecked(getSearchFilter().isSearchEntityTypeContains(item.mSearchEntityType));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFilterIO filter = getSearchFilter();
                // XOR flips just this item's bits. With filter 0b0101 and item 0b0100, the result
                // is 0b0001, turning it off. A second tap gives 0b0101 again.
                filter.setSearchEntityType(filter.getSearchEntityType() ^ item.mSearchEntityType);
                // The checkbox is set from the filter after the change, instead of being toggled,
                // so it always shows the filter's real state.
                checkBox.setChecked(filter.isSearchEntityTypeContains(item.mSearchEntityType));
            }
        });
        return convertView;
    }

    /**
     * Read on every call, so rows always use the filter the singleton currently holds.
     */
    private static SearchFilterIO getSearchFilter() {
        return SearchContextHelper.getInstance().mSearchFilter;
    }
}
