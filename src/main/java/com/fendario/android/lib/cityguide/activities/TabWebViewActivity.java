/*
 * Shows a row of tab buttons above one WebView, where each tab loads the URL at the same index in
 * mUrls. The title and URL lists start empty and are filled in onCreate only from the object that
 * onRetainNonConfigurationInstance hands over across a configuration change. Both lists are
 * protected and loadContent reads them. loadContent builds a button for each title and loads the
 * selected tab's URL. A tab click rebuilds the WebView, loads that tab's URL and scrolls the tab
 * row so the tab is visible. The back key steps through WebView history before it leaves the
 * activity.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.cityguide.views.TabButtonView;

import java.util.ArrayList;
import java.util.List;

public class TabWebViewActivity extends CGActivity {

  /**
   * Intent extra key that holds the header title.
   */
  public static final String INTENT_TAB_WEBVIEW_TITLE = "tab_webview_title";
  /**
   * Parallel to mUrls: loadContent reads mUrls.get(i) for each title, so mUrls needs at least as
   * many entries as this list.
   */
  protected List<String> mTabTitles;
  protected List<String> mUrls;
  private HorizontalScrollView mHorizontalScrollView;
  private WebView mWebView;
  /**
   * Index into mTabButtons and the parallel lists; it is carried across configuration changes by
   * the retained object.
   */
  private int mTabSelected = 0;
  private List<TabButtonView> mTabButtons;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tab_webview);

    mUrls = new ArrayList<String>();
    mTabTitles = new ArrayList<String>();
    mTabButtons = new ArrayList<TabButtonView>();

    try {
      // Returns whatever onRetainNonConfigurationInstance gave before a configuration change, so
      // after a rotation the same lists and selected tab are reused.
      MyRetainInstanceObject myRetainInstanceObject = (MyRetainInstanceObject) getLastNonConfigurationInstance();
      if (myRetainInstanceObject != null) {
        mTabTitles = myRetainInstanceObject.mTabTitles;
        mUrls = myRetainInstanceObject.mUrls;
        mTabSelected = myRetainInstanceObject.mTabPosition;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    String title = getIntent().getStringExtra(INTENT_TAB_WEBVIEW_TITLE);
    initHeader(title);

    // The order matters: loadContent calls mWebView.loadUrl and the click handlers use
    // mHorizontalScrollView, so both views must exist before it runs.
    initWebView();
    initView();

    loadContent();
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Passes the list references themselves, not copies, so the next instance shares them.
    final MyRetainInstanceObject o = new MyRetainInstanceObject();
    o.mTabTitles = mTabTitles;
    o.mUrls = mUrls;
    o.mTabPosition = mTabSelected;
    return o;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      try {
        if (mTabButtons != null && mTabButtons.size() != 0) {
          // get throws when mTabSelected is out of range; the catch below absorbs that.
          TabButtonView tabButton = mTabButtons.get(mTabSelected);
          // Approximates the right edge of the visible tab row as the WebView's width plus the
          // current scroll offset.
          int width = mWebView.getWidth() + mHorizontalScrollView.getScrollX();
          if ((tabButton.getLeft() > width) || (mHorizontalScrollView.getScrollX() > tabButton.getRight())) {
            // Scrolls the selected tab into view with a 100 px gap on its left when it is fully
            // off-screen on either side.
            mHorizontalScrollView.scrollTo(tabButton.getLeft() - 100, 0);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void initHeader(String title) {
    HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
    header.setTitle(title);
    header.showRightButton();

    final Button rightButton = header.getRightButton();
    rightButton.setText(getString(R.string.mob_close_header_button_147b));
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
      }
    });
  }

  /**
   * Called again on every tab click: it removes the previous WebView from the layout, builds a new
   * one and resets the progress bar to 0 and visible.
   */
  private void initWebView() {
    LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.webviewLayout);
    webViewLayout.removeAllViews();

    mWebView = new WebView(this);
    webViewLayout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    mWebView.setWebViewClient(new MyWebViewClient());

    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
    progressBar.setVisibility(View.VISIBLE);
    progressBar.setMax(100);
    progressBar.setProgress(0);

    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        progressBar.setProgress(progress);
        // The bar hides only when progress reaches 100 and reappears for any lower value.
        if (progress == 100) {
          progressBar.setVisibility(View.GONE);
        } else {
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    });

    System.out.println("----> User Agent : " + mWebView.getSettings().getUserAgentString() + " " + System.getProperty("http.agent"));
  }

  private void initView() {
    mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollViewTabs);
  }

  protected void loadContent() {
    LinearLayout tabsLayout = (LinearLayout) findViewById(R.id.tabsLayout);
    tabsLayout.removeAllViews();
    mTabButtons.clear();
    int position = 0;

    // position counts titles and indexes the parallel mUrls list; each button stores its URL as
    // its tag.
    for (final String title : mTabTitles) {
      TabButtonView tabButton = (TabButtonView) this.getLayoutInflater().inflate(R.layout.tab_button, null);

      tabButton.setTabText(title);
      tabButton.setTag(mUrls.get(position));

      tabButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Clicking the tab that is already selected does nothing; indexOf works because buttons
          // are added to mTabButtons in the same order as their titles.
          if (mTabSelected != mTabButtons.indexOf(v)) {
            mTabSelected = mTabButtons.indexOf(v);
            String url = (String) v.getTag();

            unselectTabs();
            ((TabButtonView) v).setSelected(true);

            // Example: tab right edge 900, scrollX 200 and WebView width 600 give rightScrollX 800
            // and offset 100, so the row scrolls by 200 to leave a 100 px margin.
            int margin = 100;

            int rightPositionView = v.getRight();
            int rightScrollX = mHorizontalScrollView.getScrollX() + mWebView.getWidth();
            if (rightPositionView > rightScrollX) {
              int offset = rightPositionView - rightScrollX;
              mHorizontalScrollView.smoothScrollBy(offset + margin, 0);
            }

            int leftPositionView = v.getLeft();
            if (leftPositionView < mHorizontalScrollView.getScrollX()) {
              int offset = mHorizontalScrollView.getScrollX() - leftPositionView;
              mHorizontalScrollView.smoothScrollBy(-(offset + margin), 0);
            }
            // A new WebView replaces the old one, so history does not carry across tabs and back
            // then leaves the activity rather than returning to the previous tab.
            mWebView.clearView();
            mWebView.clearHistory();
            initWebView();
            mWebView.loadUrl(url);

            try {
              AnalyticsHelper.trackEvent(TabWebViewActivity.this, "TabClick", mTabTitles.get(mTabSelected));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });

      // Only the selected tab's URL is loaded while the tabs are built; "FirstTabLoad" is tracked
      // only when that tab is index 0.
      if (position == mTabSelected) {
        mWebView.loadUrl(mUrls.get(position));
        tabButton.setSelected(true);
        if (position == 0) {
          try {
            AnalyticsHelper.trackEvent(TabWebViewActivity.this, "FirstTabLoad", mTabTitles.get(position));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        tabButton.setSelected(false);
      }
      mTabButtons.add(tabButton);
      tabsLayout.addView(tabButton);
      position += 1;
    }
  }

  private void unselectTabs() {
    for (TabButtonView btn : mTabButtons) {
      btn.setSelected(false);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
    // Back is consumed by the WebView while it has pages to go back to; otherwise the activity
    // handles it normally.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
      mWebView.goBack();
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  private class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      try {
        if (url.startsWith("market://")) {
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          // NO_HISTORY keeps the launched store activity off the back stack once the user leaves
          // it.
          i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          startActivity(i);
          return true;
        }

        if (url.startsWith("tel:")) {
          final Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          startActivity(intent);
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }
  }

  /**
   * Holds the tab lists and selected index across a configuration change.
   */
  private class MyRetainInstanceObject {
    List<String> mTabTitles;
    List<String> mUrls;
    int mTabPosition;
  }

}
