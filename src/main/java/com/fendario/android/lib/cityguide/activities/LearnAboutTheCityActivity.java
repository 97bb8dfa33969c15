/*
 * On create, an AsyncTask fetches the information categories through CityGuideCacheService off the
 * main thread. Its onPostExecute runs back on the main thread and either shows the no-connection
 * alert or builds a SeparatedListAdapter with one titled section per non-empty category. A row
 * click recovers its category title by walking back to the header row. It then passes the header,
 * the title and the text to TextActivity.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.services.thrift.CityGuideCacheService;
import com.fendario.android.lib.cityguide.services.thrift.gen.CategoryType;
import com.fendario.android.lib.cityguide.services.thrift.gen.InformationCategory;
import com.fendario.android.lib.cityguide.services.thrift.gen.InformationSection;
import com.fendario.android.lib.cityguide.services.thrift.gen.Options;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.adapters.SeparatedListAdapter;

import java.util.List;
import java.util.Locale;

/**
 * The city's background information from the guide's server (kept in a cache file once fetched):
 * one list section per information category, one row per text; a row opens its text.
 */
public class LearnAboutTheCityActivity extends CGListActivity {

    /**
     * This adapter holds both the header strings and the InformationSection rows; positions count
     * the headers too, which the walk in onListItemClick relies on.
     */
    private SeparatedListAdapter<ArrayAdapter<InformationSection>> mSeparatedListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        header.showHomeButton(this);
        header.setTitle(getString(R.string.mobile_cgg180_1ad3));

        new LoadInformationTask().execute();
    }

    private void showInformation(List<InformationCategory> categories) {
        mSeparatedListAdapter = new SeparatedListAdapter<ArrayAdapter<InformationSection>>(this, R.layout.list_separator);
        for (InformationCategory category : categories) {
            // Categories with null or no sections are skipped, so every header has at least one
            // row under it.
            if (category.sections != null && category.sections.size() > 0) {
                mSeparatedListAdapter.addSection(getCategoryName(category.categoryType), new SectionAdapter(category.sections));
            }
        }
        setListAdapter(mSeparatedListAdapter);
    }

    private String getCategoryName(CategoryType type) {
        if (type == CategoryType.GETTING_AROUND) {
            return getString(R.string.learn_about_city_getting_around);
        } else if (type == CategoryType.PRACTICAL_INFO) {
            return getString(R.string.learn_about_city_practical_info);
        }
        // Any other type, null included, is titled as the overview.
        return getString(R.string.learn_about_city_overview);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        InformationSection section = (InformationSection) mSeparatedListAdapter.getItem(position);
        // The category title is the nearest header above the row.
        int headerPosition = position;
        // Headers are the adapter's String items, and every section row has its header somewhere
        // above it, so the loop stops at or before that header. Example: with rows header A, a1,
        // a2, header B, b1, tapping b1 at position 4 stops at position 3 and titles the text with
        // B.
        while (!(mSeparatedListAdapter.getItem(headerPosition) instanceof String)) {
            headerPosition--;
        }
        Intent intent = new Intent(this, TextActivity.class);
        intent.putExtra(TextActivity.INTENT_HEADER_TITLE, (String) mSeparatedListAdapter.getItem(headerPosition));
        intent.putExtra(TextActivity.INTENT_TITLE, section.title);
        intent.putExtra(TextActivity.INTENT_TEXT, section.text);
        startActivity(intent);
    }

    private class SectionAdapter extends ArrayAdapter<InformationSection> {

        SectionAdapter(List<InformationSection> sections) {
            super(LearnAboutTheCityActivity.this, R.layout.learn_about_city_item, sections);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item layout must have a TextView as its root for this cast; its text is replaced
            // by the section title rather than the item's toString.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).title);
            return view;
        }
    }

    private class LoadInformationTask extends AsyncTask<Void, Void, List<InformationCategory>> {

        @Override
        protected List<InformationCategory> doInBackground(Void... params) {
            try {
                // The service is built with the app's file directory, the configured service URL
                // and the device language.
                CityGuideCacheService service = new CityGuideCacheService(
                        mAppContext.mStorageManager.getFileDir().getAbsolutePath(),
                        mAppContext.mConfig.getProperty("API_THRIFT_URL"), Locale.getDefault().getLanguage());
                return service.getInformation(mAppContext.mCityGuideEverytrailId, new Options());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<InformationCategory> categories) {
            // The fetch may end after the user has left the screen; in that case nothing is shown.
            if (isFinishing()) {
                return;
            }
            if (categories == null) {
                OnlineAccessHelper.showAlertDialogNoInternetConnection(LearnAboutTheCityActivity.this);
            } else {
                showInformation(categories);
            }
        }
    }
}
