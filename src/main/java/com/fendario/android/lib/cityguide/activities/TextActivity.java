/*
 * Displays a header title, a title and a body text, each read from a string extra of the launching
 * intent, with a close button in the header.
 */
package com.fendario.android.lib.cityguide.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

public class TextActivity extends CGActivity {

  public static final String INTENT_TITLE = "INTENT_TITLE";
  public static final String INTENT_TEXT = "INTENT_TEXT";
  public static final String INTENT_HEADER_TITLE = "INTENT_HEADER_TITLE";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.text);

    initHeader();
    initView();
  }

  private void initHeader() {
    String title = getIntent().getStringExtra(INTENT_HEADER_TITLE);

    HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
    header.setTitle(title);

    header.showRightButton();
    final Button rightButton = header.getRightButton();
    rightButton.setText(getString(R.string.mob_close_header_button_147b));
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing always reports RESULT_CANCELED to a caller that used startActivityForResult.
        setResult(RESULT_CANCELED);
        finish();
      }
    });
  }

  private void initView() {
    // A missing extra yields null, which the TextView shows as empty text.
    String title = getIntent().getStringExtra(INTENT_TITLE);
    String text = getIntent().getStringExtra(INTENT_TEXT);

    TextView titleTextView = (TextView) findViewById(R.id.title);
    TextView textTextView = (TextView) findViewById(R.id.text);

    titleTextView.setText(title);
    textTextView.setText(text);
  }
}
