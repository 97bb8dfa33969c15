/*
 * Builds the dialog from intent extras: the title and message texts, a title and icon for each
 * button keyed by "POSITIVE" or "NEGATIVE", and a flag that stacks the buttons when the screen is
 * in portrait. The result is set before any input. Each button's click listener then overwrites it
 * and closes the screen, so exactly one result code reaches the caller.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;

/**
 * A dialog screen: a title, a message and two buttons, each with an optional icon. The positive
 * button answers RESULT_OK, the negative one RESULT_CANCELED; leaving without a choice (back)
 * answers RESULT_LATER, which the prompts take as "remind me later".
 */
public class CustomDialogActivity extends CGActivity {

    /**
     * Android's RESULT_FIRST_USER is the first code left free for app use, so this value never
     * clashes with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_LATER = RESULT_FIRST_USER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // This is set first because leaving by back sets no result of its own, so the caller then
        // gets RESULT_LATER.
        setResult(RESULT_LATER);

        Intent intent = getIntent();
        setText(R.id.dialogTitle, intent.getStringExtra("DIALOG_TITLE"));
        setText(R.id.dialogMessage, intent.getStringExtra("DIALOG_MESSAGE_1"));
        initButton(R.id.dialogPositiveButton, "POSITIVE", RESULT_OK);
        initButton(R.id.dialogNegativeButton, "NEGATIVE", RESULT_CANCELED);

        if (intent.getBooleanExtra("INTENT_DIALOG_BUTTON_STACKABLE_IN_PORTRAIT_MODE", false)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout) findViewById(R.id.dialogButtons)).setOrientation(LinearLayout.VERTICAL);
        }
    }

    private void setText(int id, String text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
        // A missing extra gives null, and GONE removes the view from the layout instead of leaving
        // an empty gap.
        textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    private void initButton(int id, String which, final int resultCode) {
        Button button = (Button) findViewById(id);
        button.setText(getIntent().getStringExtra("INTENT_DIALOG_BUTTON_TITLE_" + which));
        // The icon extra defaults to 0, which puts no drawable on the button's left side.
        button.setCompoundDrawablesWithIntrinsicBounds(
                getIntent().getIntExtra("INTENT_DIALOG_BUTTON_ICON_" + which, 0), 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
    }
}
