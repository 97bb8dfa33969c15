/*
 * Sends a logged-in user's review to the remote Thrift service and reports the outcome as a
 * SubmitReviewResult instead of throwing. The call runs on the caller's thread and picks the beta
 * or production endpoint by whether the app is debuggable. It then converts the visit date and
 * visit type, optionally shares the stored review to Facebook, and uploads analytics. Each kind of
 * failure is recorded in the result and sent as an analytics event through trackError.
 */
package com.fendario.android.lib.cityguide.helpers;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.UserReviewConst;
import com.fendario.android.lib.cityguide.models.MUserReview;
import com.fendario.android.lib.cityguide.services.thrift.TProtocolService;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;
import com.fendario.android.lib.cityguide.services.thrift.gen.Platform;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.TaApiException;
import com.fendario.android.lib.cityguide.services.thrift.gen.TaApiExceptionErrorCode;
import com.fendario.android.lib.cityguide.services.thrift.gen.TypeOfVisit;
import com.fendario.android.lib.cityguide.services.thrift.gen.WriteReviewException;
import com.fendario.android.lib.cityguide.services.thrift.gen.WriteReviewExceptionErrorCode;
import com.fendario.android.lib.common.helpers.DebugHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SubmitReviewHelper
{

    // Result of a review submission.
    public class SubmitReviewResult
    {
        /**
         * Holds the server message for API errors, or a localized network-unavailable string for
         * any other exception; stays null on success.
         */
        public String mErrorMessage = null;
        public boolean mSuccess = false;
        // Used for server error under specific error codes
        public WriteReviewExceptionErrorCode mErrorCodeWriteReview = null;
        /**
         * At most one of the two error-code fields is set, and on the generic failure path neither
         * is.
         */
        public TaApiExceptionErrorCode mErrorCodeTAApi = null;
    }

    /**
     * Application-wide context that supplies both the Android context and the config properties
     * read below.
     */
    private CGContext mAppContext;

    public SubmitReviewHelper()
    {
        mAppContext = CGContext.getInstance();
    }

    /**
     * Must not run on the main thread, because writeReview is a blocking network call made
     * directly here.
     */
    public SubmitReviewResult submitReviewForLoggedInUser(
            final MUserReview userReview)
    {
        final SubmitReviewResult result = new SubmitReviewResult();
        try
        {
            TAReview responseReview = null;
            CityGuideService.Client client = null;
            String baseUrl;

            // If the application debuggable, we use TA Beta API.
            if (DebugHelper.isApplicationDebuggable(mAppContext.mContext
                    .getApplicationContext()))
            {
                baseUrl = mAppContext.mConfig
                        .getProperty("BETA_API_THRIFT_URL");
            }
            else
            {
                baseUrl = mAppContext.mConfig.getProperty("API_THRIFT_URL");
            }
            client = new CityGuideService.Client(
                    TProtocolService.getHttpProtocol(
                            CityGuideService.class,
                            baseUrl));

            // The visit type is looked up by its uppercased text. A missing key gives a null
            // TypeOfVisit, while a null visitType throws and ends in the generic catch.
            final TypeOfVisit typeOfVisit = UserReviewConst.TYPE_OF_VISIT_MAP
                    .get(userReview.visitType.toUpperCase());
            String token = UserLoginHelper.getUserToken();
            String clientId = mAppContext.mConfig
                    .getProperty("TA_API_CLIENT_ID");
            // In debuggable builds a fixed location id is used for the beta server.
            int placeId = userReview.entityTypeId;
            if (DebugHelper.isApplicationDebuggable(mAppContext.mContext
                    .getApplicationContext()))
                placeId = 240323;

            // Defaults to the unconverted input, which is sent as-is if the parsing below fails.
            String dateOfVisit = userReview.dateOfVisit;

            try
            {
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
                // Expects a month and a year separated by a space: "MMM yyyy" becomes
                // "01-MMM-yyyy" and is reformatted as "yyyy-MM-01". Month names are parsed in the
                // default locale.
                Date date = format.parse("01-" + userReview.dateOfVisit.replaceAll(" ", "-"));
                dateOfVisit = new SimpleDateFormat("yyyy-MM-dd").format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            responseReview = client.writeReview(clientId,
                                                token,
                                                placeId,
                                                userReview.title,
                                                userReview.text,
                                                userReview.rating,
                                                dateOfVisit,
                                                typeOfVisit,
                                                "en_US",
                                                Platform.ANDROID);

            // Success only means the server returned a review object; the sharing and analytics
            // steps below never change it.
            if (responseReview != null)
                result.mSuccess = true;
            else
                result.mSuccess = false;

            // Share the written review with fb if user chose it
            try
            {
                // Errors here, including a null response, are caught locally, so a failed share
                // never turns a written review into a failure.
                if (userReview.mIsFbShareOn)
                {
                    client.shareReviewToFacebook(UserLoginHelper.getUserFBToken(),
                                                 responseReview.objId);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Upload analytics
            AnalyticsHelper.uploadAnalytics();
        }
        catch (TaApiException taException)
        {
            result.mSuccess = false;
            // The error code and message are joined with '#' to form the tracked event label.
            result.mErrorCodeTAApi = taException.errorCode;
            result.mErrorMessage = taException.message;
            // Track the error
            trackError(result.mErrorCodeTAApi + "#" + result.mErrorMessage);
        }
        catch (WriteReviewException writeReviewException)
        {
            result.mSuccess = false;
            result.mErrorCodeWriteReview = writeReviewException.errorCode;
            result.mErrorMessage = writeReviewException.message;
            // Track the error
            trackError(result.mErrorCodeWriteReview + "#"
                    + result.mErrorMessage);
        }
        catch (Exception e)
        {
            // Any other failure, such as a transport error, reports the network-unavailable text
            // and tracks the raw exception message, which may be null.
            e.printStackTrace();
            result.mSuccess = false;
            result.mErrorMessage = mAppContext.mContext
                    .getString(R.string.mobile_network_unavailable_message_8e0);
            trackError(e.getMessage());
        }

        return result;
    }

    /**
     * Logs the error string as an analytics event. Failures here are swallowed so that reporting
     * cannot break the result being built.
     */
    public void trackError(final String errorString)
    {
        try
        {
            AnalyticsHelper.trackEvent("WriteReviewActivity",
                                       "WriteReviewError",
                                       errorString);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
