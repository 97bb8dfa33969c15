/*
 * Creates the adapter with an empty list when the view is built, and update later refills it from
 * a SearchResultContainerIO; results passed before the view exists are dropped. update groups six
 * result lists, moves any list whose kind bit is set in the shared search filter's priority mask
 * to the front, and flattens the groups for the adapter. A tap hands the tapped object to the
 * hosting activity.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.SearchFragmentActivity;
import com.fendario.android.lib.cityguide.adapters.SearchListItemAdapter;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.SearchResultContainerIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.common.views.SlidingDrawerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results as a list, in the drawer over the map: the kind the search was started for
 * first, then the other kinds, each in the order the search ranked it. A tap opens the detail.
 */
public class SearchListFragment extends CGFragment {
    public SlidingDrawerView mSlidingDrawer;
    private SearchListItemAdapter mAdapter;

    public SearchListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.searchList);
        listView.setEmptyView(view.findViewById(R.id.searchEmpty));
        // The list starts empty, so the empty view set above shows until update supplies results.
        mAdapter = new SearchListItemAdapter(getActivity(), 0, new ArrayList<ILocationObject>(), listView);
        mAdapter.setParentActivity(getActivity());
        listView.setAdapter(mAdapter);
        // The hosting activity must be a SearchFragmentActivity; any other host fails the cast on
        // the first tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                ((SearchFragmentActivity) getActivity()).showLocationDetail(mAdapter.getItem(position));
            }
        });
        return view;
    }

    public void update(SearchResultContainerIO result) {
        if (mAdapter == null) {
            return;
        }
        // Read on every call from the shared SearchContextHelper, so it reflects the filter at
        // update time; null leaves the sections in array order.
        Long priority = SearchContextHelper.getInstance().mSearchFilter.prioritySearchEntityType;
        List<List<ILocationObject>> sections = new ArrayList<List<ILocationObject>>();
        // Parallel to lists: kinds[i] is the bit for lists[i]. The first kind is 0, so the place
        // list never tests true and is never moved.
        long[] kinds = { 0L, 32768L, 65536L, 131072L, 256L, 2097152L };
        List<?>[] lists = { result.mPlaceResult, result.mSavedResult, result.mCheckInResult,
                result.mCustomLocationResult, result.mTransitResult, result.mAtmResult };
        for (int i = 0; i < kinds.length; i++) {
            @SuppressWarnings("unchecked")
            List<ILocationObject> section = (List<ILocationObject>) lists[i];
            // Places go first unless the search was started for one of the other kinds.
            boolean first = priority != null && (priority & kinds[i]) != 0;
            // Each match is inserted at index 0. If the mask matches only the fourth kind, the
            // order becomes custom, place, saved, check-in, then transit and ATM are appended. If
            // it matches the second and fourth kinds, the fourth ends up ahead of the second.
            sections.add(first ? 0 : sections.size(), section);
        }
        List<ILocationObject> items = new ArrayList<ILocationObject>();
        for (List<ILocationObject> section : sections) {
            items.addAll(section);
        }
        mAdapter.update(items);
    }
}
