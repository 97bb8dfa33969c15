/*
 * Builds a list with separate sections: tours that match the shared search filter, sorted by
 * ranking, then all trip ideas, and each section is added only when it has items. Tapping a tour
 * opens TourMapActivity for a result that carries the list position. onActivityResult uses that
 * position to update the tour's bookmark flag. Tapping a trip idea opens TripIdeaActivity.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.SearchListItemAdapter;
import com.fendario.android.lib.cityguide.adapters.TripIdeaItemAdapter;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTripIdea;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.adapters.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TourListActivity extends CGListActivity {

  /**
   * Request code that marks results coming back from TourMapActivity.
   */
  private static final int RESULT_SHOW_TOUR_DETAILS = 1;
  private SeparatedListAdapter mSeparatedListAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.list);

    initHeader();
    initView();
  }

  private void initHeader() {

    HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);

    header.showHomeButton(this);
    header.setTitle(getString(R.string.local_guides_suggested_itineraries_fffff266));
  }

  @SuppressWarnings("unchecked")
  private void initView() {
    // Positions in this adapter include the section separator rows, so list positions are mapped
    // to items through this adapter and never through the source lists.
    mSeparatedListAdapter = new SeparatedListAdapter<>(this, R.layout.list_separator);
    List<ILocationObject> tmpTourList = new ArrayList<ILocationObject>();

    // sortable tours
    List<MTour> tourList = MTour.search(SearchContextHelper.getInstance().mSearchFilter);

    if (tourList != null && tourList.size() > 0) {
      // Pictures and bookmark flags are filled in before the adapter shows the tours.
      MTour.fetchPictureOverview(tourList);
      MTour.fetchBookmarks(tourList);

      // Copies the tours into an ILocationObject list so the ranking sort can take it; the
      // tourList order is left unchanged.
      for (MTour tour : tourList) {
        tmpTourList.add(tour);
      }

      SearchContextHelper.sortSortableModelObjectByRanking(tmpTourList);

      if (tourList != null && tourList.size() > 0) {
        SearchListItemAdapter tourAdapter = new SearchListItemAdapter(this, R.layout.tour_list_item, tmpTourList, getListView());
        mSeparatedListAdapter.addSection(getString(R.string.mobile_cgg216_1ad3), tourAdapter);
      }
    }

    // trip ideas
    List<MTripIdea> tripIdeaList = new MTripIdea().fetchAll();
    MTripIdea.fetchPictureOverview(tripIdeaList);

    if (tripIdeaList != null && tripIdeaList.size() > 0) {
      TripIdeaItemAdapter tripIdeaAdapter = new TripIdeaItemAdapter(this, R.layout.trip_idea_list_item, tripIdeaList);
      mSeparatedListAdapter.addSection(getString(R.string.tripideas_caps_globalnav_ffffe7b1), tripIdeaAdapter);
    }

    /** Apply Adapters to list **/
    setListAdapter(mSeparatedListAdapter);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);
    // Separator rows match neither type and are ignored.
    Object itemClicked = mSeparatedListAdapter.getItem(position);

    if (itemClicked instanceof MTour) {
      MTour tour = (MTour) itemClicked;
      Intent intent = new Intent(this, TourMapActivity.class);
      intent.putExtra(TourMapActivity.INTENT_TOUR_ID, tour.tourId);
      // The adapter position travels to TourMapActivity and back, so the result can find the same
      // row.
      intent.putExtra(TourMapActivity.INTENT_POI_LIST_POSITION, position);
      startActivityForResult(intent, RESULT_SHOW_TOUR_DETAILS);
    } else if (itemClicked instanceof MTripIdea) {
      MTripIdea tripIdea = (MTripIdea) itemClicked;
      Intent intent = new Intent(this, TripIdeaActivity.class);
      intent.putExtra(TripIdeaActivity.INTENT_TRIP_IDEA_ID, tripIdea.tripIdeaId);
      startActivity(intent);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == RESULT_SHOW_TOUR_DETAILS) {

      try {
        // A null data or missing extras throws here; the catch skips the update.
        int position = data.getExtras().getInt(TourMapActivity.INTENT_POI_LIST_POSITION);
        // The cast assumes the list has not changed since the click; a non-tour item throws, and
        // the catch skips the update.
        MTour tour = (MTour) mSeparatedListAdapter.getItem(position);

        // Defaults to not bookmarked when the extra is absent.
        tour.mIsBookmarked = data.getExtras().getBoolean(TourMapActivity.INTENT_BOOKMARK_FLAG, false);

        mSeparatedListAdapter.notifyDataSetChanged();

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
