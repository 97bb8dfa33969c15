package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.CustomDialogActivity;
import com.fendario.android.lib.cityguide.activities.HaveBeenThereActivity;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

/**
 * Asks the user, after enough page views, to review a place they have been to. The count is kept
 * in COUNT_PAGE_VIEW_FOR_WRITE_REVIEW; -1 means the user answered and the prompt stops for good.
 */
public class WriteReviewPromptHelper {

    public static final int INTENT_REQUEST_CODE = 66668;
    public static final int SHOW_WRITE_REVIEW_PAGE_VIEW = 30;

    /** Page views counted so far; GoogleAnalyticsHelper.trackPageView adds them. */
    private int mPageViewCount;

    public WriteReviewPromptHelper(Context context) {
        // No stored count starts at 0.
        Integer count = (Integer) PreferenceHelper.get(context, PreferenceConst.COUNT_PAGE_VIEW_FOR_WRITE_REVIEW);
        mPageViewCount = count != null ? count : 0;
    }

    public void showWriteReviewPromptDialogIfNeeded(Activity activity) {
        // Once reached, the prompt shows on every call until the user answers; -1 is below the
        // threshold, so an answered prompt never shows again.
        if (mPageViewCount >= SHOW_WRITE_REVIEW_PAGE_VIEW) {
            Intent dialogIntent = new Intent(activity, CustomDialogActivity.class);
            dialogIntent.putExtra("DIALOG_TITLE", activity.getString(R.string.write_review_prompt_title));
            dialogIntent.putExtra("DIALOG_MESSAGE_1", activity.getString(R.string.write_review_prompt_message));
            dialogIntent.putExtra("INTENT_DIALOG_BUTTON_TITLE_POSITIVE", activity.getString(R.string.write_review_prompt_ok));
            dialogIntent.putExtra("INTENT_DIALOG_BUTTON_TITLE_NEGATIVE", activity.getString(R.string.write_review_prompt_no));
            dialogIntent.putExtra("INTENT_DIALOG_BUTTON_STACKABLE_IN_PORTRAIT_MODE", true);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivityForResult(dialogIntent, INTENT_REQUEST_CODE);
        }
    }

    public void countPageView() {
        // -1 stays -1, so counting stays off after an answer.
        if (mPageViewCount >= 0) {
            mPageViewCount++;
        }
    }

    /**
     * The count persists only here and in handleActivityResult; page views counted after the last
     * save are lost on restart.
     */
    public void saveCount(Activity activity) {
        PreferenceHelper.set(activity.getApplicationContext(), PreferenceConst.COUNT_PAGE_VIEW_FOR_WRITE_REVIEW, mPageViewCount);
    }

    /**
     * OK opens the places the user has been to, to pick one to review; 0 (no thanks) stops the
     * prompt, 1 (later) starts the count again.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode) {
        if (requestCode != INTENT_REQUEST_CODE) {
            return;
        }
        // Every result except RESULT_LATER, OK included, sets -1. It is saved at once so the
        // answer lasts across restarts.
        mPageViewCount = resultCode == CustomDialogActivity.RESULT_LATER ? 0 : -1;
        saveCount(activity);
        if (resultCode == Activity.RESULT_OK) {
            activity.startActivity(new Intent(activity, HaveBeenThereActivity.class));
        }
    }
}
