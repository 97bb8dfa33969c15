/*
 * Shares the user's latest trip journal for the current city, either as a Facebook feed post
 * through a web dialog or by email. shareTripJournal starts an AsyncTask that shows a progress
 * dialog, fetches the user's journals from the Thrift service in the background, and takes the
 * first one's id. Back on the main thread, the task dismisses the dialog and, depending on the
 * mode, hands the id to the Facebook dialog or to the email chooser. Failures end in a short error
 * toast. Journal links point to a staging or production site depending on whether the app is
 * debuggable.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.services.thrift.TProtocolService;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.fendario.android.lib.cityguide.services.thrift.gen.TaApiException;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournal;
import com.fendario.android.lib.cityguide.services.thrift.gen.TripJournalException;
import com.fendario.android.lib.common.helpers.DebugHelper;

import java.util.List;

import org.apache.thrift.TException;

public class TripJournalHelper
{

    /**
     * Supplies the Facebook object whose dialog method posts to the wall.
     */
    private FacebookHelper mFacebookHelper = new FacebookHelper();

    public TripJournalHelper()
    {

    }

    /**
     * Mode 1 selects the Facebook post, and any other value selects email. The activity is set
     * before execute because onPreExecute uses it to show the progress dialog.
     */
    public void shareTripJournal(Activity activity, int mode)
    {
        FBPostToWallAsyncTask fbPostToWallTask = new FBPostToWallAsyncTask();
        fbPostToWallTask.setActivity(activity);
        fbPostToWallTask.setMode(mode);
        // execute the composed task
        fbPostToWallTask.execute();
    }

    private void postTripJournalToWallWithWebDialog(final Activity activity,
            Integer tripjournalId)
    {

        // A null or non-positive id, such as when no journal was found, shows the error toast
        // instead of the dialog.
        if (tripjournalId != null && tripjournalId > 0)
        {
            Bundle params = new Bundle();

            // Both texts are format strings filled in with the app name.
            params.putString("name", activity.getString(
                    R.string.mobile_cg2_146_fffff8e2,
                    activity.getString(R.string.app_name)));
            params.putString("description", activity.getString(
                    R.string.mobile_cg2_145_fffff8e2,
                    activity.getString(R.string.app_name)));
            // The preview image is chosen by the normalized city name of the current guide.
            params.putString("picture",
                    "http://cdn.maps.example/cityapps/maps/overview/"
                            + CGContext.getInstance().mCityNameNormalized
                            + ".png");
            // staging
            if (DebugHelper.isApplicationDebuggable(activity))
            {
                params.putString("link",
                                 "http://staging.journals.example/journals/"
                                         + tripjournalId
                                         + "?origin=cg_android");

            }
            else
            // production
            {
                params.putString("link",
                                 "http://www.journals.example/journals/"
                                         + tripjournalId
                                         + "?origin=cg_android");
            }

            // The outcome is reported only through toasts: success on completion, the shared error
            // message on either error callback, and nothing on cancel.
            mFacebookHelper.mFacebook.dialog(activity,
                                             "stream.publish",
                                             params,
                                             new Facebook.DialogListener() {
                                                 @Override
                                                 public void onComplete(
                                                         Bundle values)
                                                 {
                                                     Toast.makeText(activity,
                                                                    R.string.mobile_cg2_147_fffff8e2,
                                                                    Toast.LENGTH_SHORT)
                                                             .show();
                                                 }

                                                 @Override
                                                 public void onFacebookError(
                                                         FacebookError e)
                                                 {
                                                     Toast.makeText(activity.getApplicationContext(),
                                                                    R.string.mobile_cg63_1ad3,
                                                                    Toast.LENGTH_SHORT)
                                                             .show();

                                                 }

                                                 @Override
                                                 public void onError(
                                                         DialogError e)
                                                 {
                                                     Toast.makeText(activity.getApplicationContext(),
                                                                    R.string.mobile_cg63_1ad3,
                                                                    Toast.LENGTH_SHORT)
                                                             .show();

                                                 }

                                                 @Override
                                                 public void onCancel()
                                                 {

                                                 }
                                             });

        }
        else
        {
            Toast.makeText(activity.getApplicationContext(),
                           R.string.mobile_cg63_1ad3,
                           Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Always shows the chooser, even if composing the extras throws; in that case the intent
     * carries only the extras set before the failure.
     */
    public void shareViaEmail(Activity activity, int tripjournalId)
    {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        try
        {
            String fromName = "";
            String signature = "";
            String firstName = UserLoginHelper.getFirstName();

            // With a first name F, the subject gets the prefix "F's " and the body ends with a
            // newline and "- F". Without a first name, both stay empty.
            if (firstName != null && firstName.length() > 0)
            {
                signature = " \n- " + firstName;
                fromName = firstName + "'s ";
            }

            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                 fromName
                                         + activity.getString(R.string.mobile_cg2_146_fffff8e2,
                                                              activity.getString(R.string.app_name)));
            // staging
            String tripjournalUrl = null;
            // Uses the same link rule as the Facebook post, so debuggable builds point to staging.
            if (DebugHelper.isApplicationDebuggable(activity))
            {
                tripjournalUrl = "http://staging.journals.example/journals/"
                        + tripjournalId + "?origin=cg_android";
            }
            else
            // production
            {
                tripjournalUrl = "http://www.journals.example/journals/"
                        + tripjournalId + "?origin=cg_android";
            }
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                                 activity.getString(R.string.mobile_cg2_149_fffff8e2,
                                                    activity.getString(R.string.app_name))
                                         + " "
                                         + tripjournalUrl
                                         + signature);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        activity.startActivity(Intent.createChooser(emailIntent, ""));
    }

    /**
     * A non-static inner task, so its callbacks can call this helper's share methods.
     */
    class FBPostToWallAsyncTask extends AsyncTask<Void, Integer, Integer>
    {

        Activity mActivity;
        int mMode;
        String mThriftUrl;
        private ProgressDialog progressDialog;

        public FBPostToWallAsyncTask()
        {
        }

        public Activity getActivity()
        {
            return mActivity;
        }

        public void setMode(int mMode)
        {
            this.mMode = mMode;
        }

        public void setActivity(Activity mActivity)
        {
            this.mActivity = mActivity;
        }

        @Override
        protected void onPreExecute()
        {
            // Shown on the main thread before the fetch starts, and dismissed again in
            // onPostExecute.
            progressDialog = ProgressDialog.show(mActivity,
                                                 "",
                                                 mActivity.getString(R.string.mobile_cgg49_1ad3));
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            String thriftUrl;
            // Picks the endpoint the same way as review submission: the beta config property when
            // the app is debuggable.
            if (DebugHelper.isApplicationDebuggable(CGContext.getInstance().mContext))
            {
                thriftUrl = CGContext.getInstance().mConfig.getProperty("BETA_API_THRIFT_URL");
            }
            else
            {
                thriftUrl = CGContext.getInstance().mConfig.getProperty("API_THRIFT_URL");
            }
            CityGuideService.Client client = new CityGuideService.Client(
                    TProtocolService.getHttpProtocol(CityGuideService.class,
                                                     thriftUrl));

            List<TripJournal> tripJournals = null;
            String userToken = UserLoginHelper.getUserToken();
            // Journals are requested for the logged-in user's token and the current guide's id.
            int cityGuideId = CGContext.getInstance().mCityGuideEverytrailId;
            try
            {
                tripJournals = client.getTripJournals(userToken,
                                                      cityGuideId);
                // Treats the first list element as the latest journal; with no journal the result
                // is null, and onPostExecute shows the error toast.
                if (tripJournals.isEmpty()) return null;
                TripJournal latestOne = tripJournals.get(0);
                return latestOne.objId;
            }
            catch (TaApiException e)
            {
                // Each Thrift failure dismisses the dialog and falls through to null, which
                // onPostExecute treats like an empty list.
                progressDialog.dismiss();
                e.printStackTrace();
            }
            catch (TripJournalException e)
            {
                progressDialog.dismiss();
                e.printStackTrace();
            }
            catch (TException e)
            {
                progressDialog.dismiss();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // In mode 1, even a null id is passed on, and the post method shows the error toast
            // itself. In other modes, a null id shows the toast here.
            if (mMode == 1)
                postTripJournalToWallWithWebDialog(mActivity, result);
            else if (result != null)
                shareViaEmail(mActivity, result);
            else
                Toast.makeText(mActivity.getApplicationContext(),
                               R.string.mobile_cg63_1ad3,
                               Toast.LENGTH_SHORT).show();

        }

    }
}
