/*
 * Keeps a stack of fragments shown one over another in a container, next to a fixed map fragment
 * and list fragment that hold a shared sliding drawer. Each added fragment gets a time-stamped tag
 * that is pushed on add and dropped on remove, and adding trims the stack to the two newest
 * entries. The tag stack is written to the Bundle in onSaveInstanceState and read back in the
 * constructor. The container is shown while the stack holds tags and is hidden shortly after it
 * empties. One fragment can be parked with saveFragment and re-added by onBackButtonClicked.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.common.helpers.DebugHelper;
import com.fendario.android.lib.common.views.SlidingDrawerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class SearchFragmentManager {
  private static final String FRAGMENT_MAP_TAG = "fragment_map_tag";
  private static final String FRAGMENT_LIST_TAG = "fragment_list_tag";
  private static final String BUNDLE_KEY_FRAGMENT_STACK = "fragment_stack_key";
  /**
   * Applies to every tag in mFragmentStack, whatever kind of fragment it names.
   */
  private static final int MAX_POI_DETAIL_FRAGMENT_IN_STACK = 2;
  private int mFragmentResourceLayoutId = R.id.fragmentContainer;
  /**
   * Tags in the order they were added, with the newest on top; getFragmentAtTopOfStack resolves
   * the top tag through the FragmentManager.
   */
  private Stack<String> mFragmentStack;
  private FragmentManager mFragmentManager;
  public SearchListFragment mSearchListFragment;
  public SearchMapFragment mSearchMapFragment;
  /**
   * At most one parked fragment; onBackButtonClicked re-adds it and then clears it.
   */
  private Fragment mSavedFragment;
  private View mFragmentContainerView;

  @SuppressWarnings("unchecked")
  public SearchFragmentManager(FragmentActivity fragmentActivity, Bundle bundle) {
    mFragmentManager = fragmentActivity.getSupportFragmentManager();
    mFragmentContainerView = fragmentActivity.findViewById(mFragmentResourceLayoutId);
    // Hidden by default; shown again below when a restored stack is not empty.
    mFragmentContainerView.setVisibility(View.GONE);
    if (bundle != null) {
      Serializable object = bundle.getSerializable(BUNDLE_KEY_FRAGMENT_STACK);
      if (object != null) {
        // Only the outer type is checked, so the element type is taken on trust through the
        // unchecked cast.
        if (object instanceof Stack<?>) {
          mFragmentStack = (Stack<String>) object;
        }
      }
    }

    if (mFragmentStack == null) {
      mFragmentStack = new Stack<String>();
    }

    if (mFragmentStack.size() > 0) {
      mFragmentContainerView.setVisibility(View.VISIBLE);
    }

  }

  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(BUNDLE_KEY_FRAGMENT_STACK, mFragmentStack);
  }

  private String createFragmentTag(Fragment fragment) {
    // Appending the current time in milliseconds gives each add its own tag for pushing and for
    // later lookup.
    return fragment.toString() + "_" + System.currentTimeMillis();
  }

  public void addFragment(final Fragment fragment, boolean enterAnim) {
    try {
      mFragmentContainerView.setVisibility(View.VISIBLE);
      FragmentTransaction transaction = mFragmentManager.beginTransaction();
      if (enterAnim) {
        // Exit animation 0 means none is set; only the slide_up entry animates.
        transaction.setCustomAnimations(R.anim.slide_up, 0);
      }

      String fragmentTag = createFragmentTag(fragment);
      transaction.add(mFragmentResourceLayoutId, fragment, fragmentTag);

      // Add fragment tag to stack
      mFragmentStack.push(fragmentTag);

      // Limit the fragment display in stack.
      this.limitPOIDetailFragmentInstanceInStack(transaction, MAX_POI_DETAIL_FRAGMENT_IN_STACK);

      // The add and any removals from the limit are applied by this one commit. The limit ran
      // after the push, so the new fragment counts toward it.
      transaction.commit();
      DebugHelper.LogMemoryUsed();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void removeFragment(Fragment fragment, boolean exitAnim) {
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    if (exitAnim) {
      transaction.setCustomAnimations(0, R.anim.slide_down);
    }

    // Removes by the fragment's tag; a fragment whose tag is not in the stack leaves the stack
    // unchanged.
    mFragmentStack.remove(fragment.getTag());
    transaction.remove(fragment).commit();

    if (mFragmentStack.size() == 0) {
      // The container is hidden 550 ms later rather than at once, so a slide_down exit animation
      // started above can play while the container is still visible.
      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        public void run() {
          try {
            // A fragment added meanwhile keeps the container shown.
            if (mFragmentStack.size() == 0) {
              mFragmentContainerView.setVisibility(View.GONE);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }, 550);
    }

    // Report as map fragment is being viewed.
    try {
      // Counts as a view of the map only when no stacked fragment remains and the drawer is
      // closed; any exception here, including a null map fragment, is printed and swallowed.
      if (mFragmentStack.size() == 0 && !mSearchMapFragment.mSlidingDrawer.isOpened()) {
        AnalyticsHelper.trackFragmentView(mSearchMapFragment, null);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void limitPOIDetailFragmentInstanceInStack(FragmentTransaction transaction, int limit) {
    // A copy is iterated because mFragmentStack is modified inside the loop.
    List<String> poiDetailFragmentsInStack = new ArrayList<String>();

    // Copy the fragment tags in stack
    Iterator<String> iterator = mFragmentStack.iterator();
    while (iterator.hasNext()) {
      String fragmentName = iterator.next();
      poiDetailFragmentsInStack.add(fragmentName);
    }

    if (poiDetailFragmentsInStack.size() > limit) {
      // Remove the oldest fragments, keeping only the last `limit` ones.
      int pos = 0;
      iterator = poiDetailFragmentsInStack.iterator();
      while (iterator.hasNext()) {
        String fragmentName = iterator.next();

        // Example: stack [A, B, C] with limit 2. At pos 0, 0+2 >= 3 is false, so A is removed; at
        // pos 1, 1+2 >= 3, so the loop stops and [B, C] remains. A tag whose fragment is not found
        // stays in the stack but still advances pos.
        if (pos + limit >= poiDetailFragmentsInStack.size())
          break;

        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentName);
        if (fragment != null) {
          transaction.remove(fragment);
          mFragmentStack.remove(fragmentName);
        }

        pos++;
      }
    }
  }

  public void initMapListFragments(SlidingDrawerView slidingDrawer) {
    // Init map and list fragment
    SearchMapFragment mapFragment = (SearchMapFragment) mFragmentManager.findFragmentByTag(FRAGMENT_MAP_TAG);
    SearchListFragment listFragment = (SearchListFragment) mFragmentManager.findFragmentByTag(FRAGMENT_LIST_TAG);

    // Fragments restored by the FragmentManager under their fixed tags are reused only if both are
    // found; otherwise both are created and added. The drawer is assigned in both branches because
    // it is a plain field set here.
    if (mapFragment != null && listFragment != null) {
      mSearchMapFragment = mapFragment;
      mSearchListFragment = listFragment;
      mSearchMapFragment.mSlidingDrawer = slidingDrawer;
      mSearchListFragment.mSlidingDrawer = slidingDrawer;
    } else {
      mSearchMapFragment = new SearchMapFragment();
      mSearchListFragment = new SearchListFragment();
      mSearchMapFragment.mSlidingDrawer = slidingDrawer;
      mSearchListFragment.mSlidingDrawer = slidingDrawer;
      FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.mapContainer, mSearchMapFragment, FRAGMENT_MAP_TAG);
      fragmentTransaction.add(R.id.listContainer, mSearchListFragment, FRAGMENT_LIST_TAG);
      fragmentTransaction.commit();
    }
  }

  /**
   * Returns true only when a parked fragment was re-added with the entry animation.
   */
  public boolean onBackButtonClicked() {
    boolean bReturn = false;
    if (mSavedFragment != null) {
      this.addFragment(mSavedFragment, true);
      mSavedFragment = null;
      bReturn = true;
    }
    return bReturn;
  }

  public void saveFragment(Fragment fragment) {
    mSavedFragment = fragment;
  }

  public void removeAllFragments(boolean exitAnim) {
    if (mFragmentStack.size() == 0) {
      return;
    }

    // Lower fragments are removed in one transaction without animation. The top one goes through
    // removeFragment, so it gets the exit animation, the delayed hide and the analytics call.
    List<String> fragmentsToRemove = new ArrayList<String>();
    Fragment fragment;
    FragmentTransaction transaction = mFragmentManager.beginTransaction();
    String topFragment = mFragmentStack.peek();

    // Clean the underline fragments
    Iterator<String> iterator = mFragmentStack.iterator();
    while (iterator.hasNext()) {
      String fragmentTag = iterator.next();
      if (!topFragment.equals(fragmentTag)) {
        fragmentsToRemove.add(fragmentTag);
      }
    }

    iterator = fragmentsToRemove.iterator();
    while (iterator.hasNext()) {
      String fragmentTag = iterator.next();
      fragment = mFragmentManager.findFragmentByTag(fragmentTag);
      if (fragment != null) {
        transaction.remove(fragment);
      }
    }

    // Skips the commit when no lower fragment was found, leaving the transaction empty.
    if (!transaction.isEmpty()) {
      transaction.commit();
    }
    // Only the top tag remains after this, so removeFragment then sees an empty stack and
    // schedules the hide. clear() afterward also drops the top tag if its fragment was not found.
    mFragmentStack.removeAll(fragmentsToRemove);

    // remove the top fragment
    fragment = mFragmentManager.findFragmentByTag(topFragment);
    if (fragment != null) {
      removeFragment(fragment, exitAnim);
    }

    mFragmentStack.clear();
  }

  public int getFragmentStackCount() {
    return mFragmentStack.size();
  }

  public Fragment getFragmentAtTopOfStack() {
    // Returns null for an empty stack, and also when the top tag has no matching fragment.
    return mFragmentStack.size() == 0 ? null : mFragmentManager.findFragmentByTag(mFragmentStack.peek());
  }
}
