package com.fendario.android.lib.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of titled sections, each backed by its own adapter. A position counts the
 * section headers too: getItem returns the header title for a header and the section
 * adapter's item otherwise. Headers use the given layout, whose root is a TextView.
 */
public class SeparatedListAdapter<T extends Adapter> extends BaseAdapter {
    private static final int TYPE_HEADER = 0;

    private final ArrayAdapter<String> mHeaders;
    private final List<T> mSections = new ArrayList<T>();

    public SeparatedListAdapter(Context context, int headerLayoutId) {
        mHeaders = new ArrayAdapter<String>(context, headerLayoutId);
    }

    public void addSection(String title, T adapter) {
        // Titles and adapters are added in step, so index i in each list belongs to the same
        // section.
        mHeaders.add(title);
        mSections.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (T section : mSections) {
            // Each section adds one header row, even when empty: sections of 3 and 0 items give 5
            // rows.
            count += 1 + section.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        if (at == null) {
            return null;
        }
        return at[1] < 0 ? mHeaders.getItem(at[0]) : mSections.get(at[0]).getItem(at[1]);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change when a section is added.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the header type that all sections share.
        int count = 1;
        for (T section : mSections) {
            count += section.getViewTypeCount();
        }
        return count;
    }

    /**
     * Headers are type 0; each section's own types follow those of the sections before it.
     */
    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        } else if (at[1] < 0) {
            return TYPE_HEADER;
        }
        int type = mSections.get(at[0]).getItemViewType(at[1]);
        // Negative types, such as IGNORE_ITEM_VIEW_TYPE, are passed on without an offset.
        if (type < 0) {
            return type;
        }
        int typeOffset = 1;
        for (int i = 0; i < at[0]; i++) {
            typeOffset += mSections.get(i).getViewTypeCount();
        }
        // Example: with sections of 2 and 1 view types, the second section's type 0 becomes 1 + 2
        // + 0 = 3.
        return typeOffset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are disabled, so not every row can be tapped.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        return at != null && at[1] >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        // Position must be below getCount(); locate returns null only past the end.
        return at[1] < 0 ? mHeaders.getView(at[0], convertView, parent)
                : mSections.get(at[0]).getView(at[1], convertView, parent);
    }

    /**
     * Returns {section index, position in that section}, the latter -1 for the section's header;
     * null past the end.
     */
    private int[] locate(int position) {
        for (int i = 0; i < mSections.size(); i++) {
            int size = 1 + mSections.get(i).getCount();
            if (position < size) {
                // Example: for sections of 2 and 3 items, position 0 is section 0's header and
                // position 3 is section 1's header.
                return new int[] {i, position - 1};
            }
            position -= size;
        }
        return null;
    }
}
