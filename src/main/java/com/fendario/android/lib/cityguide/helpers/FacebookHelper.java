/*
 * Signs a user in through the Facebook SDK, exchanges the Facebook token for the app's own user
 * token, and posts to the user's wall. The constructor chooses the debug or release app id by
 * whether the app is debuggable, then restores any saved session into the shared Facebook object.
 * loginToFacebook starts SDK authorization with a FacebookDialogListener. On completion that
 * listener gets a token and user info from UserLoginHelper, stores the login, and shows a
 * confirmation dialog, and the caller's listener runs only when the user taps OK. Failures along
 * the way become alert dialogs, and an error message returned by the exchange also logs the user
 * out of Facebook.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.LoginWebViewActivity;
import com.fendario.android.lib.common.helpers.DebugHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper
{
  public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
  public static final String FACEBOOK_DEBUG_APP_ID = "YOUR_FACEBOOK_DEBUG_APP_ID";
  /**
   * The shared session; postToWall and logout act on whatever state restore or authorize left in
   * it.
   */
  public Facebook mFacebook;

  public FacebookHelper()
  {
    if (DebugHelper.isApplicationDebuggable(CGContext.getInstance().mContext))
      this.mFacebook = new Facebook(FACEBOOK_DEBUG_APP_ID);
    else
      this.mFacebook = new Facebook(FACEBOOK_APP_ID);
    UserLoginHelper.restore(this.mFacebook);
  }

  /**
   * Facebook.request performs synchronous network calls, so callers run this off the main thread.
   * The reply to the first "me" request is discarded.
   */
  public boolean postToWall(Activity activity, Bundle parameters)
  {
    try
    {
      this.mFacebook.request("me");
      String response = this.mFacebook.request("me/feed", parameters, "POST");
      Log.d("FacebookHelper", "got response: " + response);
      // Success means a reply that is non-null, non-empty and not the literal string false; null,
      // an empty reply, false or any exception all give false.
      if ((response != null) && (!response.equals("")) && (!response.equals("false")))
      {
        return true;
      }
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * AsyncFacebookRunner reports back through the listener, and every outcome is only logged, so
   * the caller gets no result.
   */
  public void logout(Context context)
  {
    new AsyncFacebookRunner(this.mFacebook).logout(context, new AsyncFacebookRunner.RequestListener()
    {
      public void onComplete(String response, Object state)
      {
        Log.i("asyncFacebookRunner.logout", response);
      }

      public void onIOException(IOException e, Object state)
      {
        Log.w("asyncFacebookRunner.logout", e.getMessage());
      }

      public void onFileNotFoundException(FileNotFoundException e, Object state)
      {
        Log.w("asyncFacebookRunner.logout", e.getMessage());
      }

      public void onMalformedURLException(MalformedURLException e, Object state)
      {
        Log.w("asyncFacebookRunner.logout", e.getMessage());
      }

      public void onFacebookError(FacebookError e, Object state)
      {
        Log.e("asyncFacebookRunner.logout", e.getMessage());
      }
    });
  }

  /**
   * Asks for email and publish_actions. The analytics event is tracked as soon as authorize
   * returns, whatever the login outcome, and an analytics failure does not affect the login.
   */
  public void loginToFacebook(Activity activity, FacebookLoginProcessListener listener, String parentActivityNameForAnalytics)
  {
    String[] permissions = new String[] {"email", "publish_actions"};
    this.mFacebook.authorize(activity, permissions, new FacebookDialogListener(activity, listener));
    try
    {
      AnalyticsHelper.trackEvent(activity, "SignInUsingFacebook", parentActivityNameForAnalytics);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Shows one OK button that only dismisses the dialog; any error while building or showing it is
   * printed instead of thrown.
   */
  private void showPopUp(Activity activity, String title, String text)
  {
    try
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(title);
      String okText = activity.getString(R.string.OVwhitelist_ok_ffffea3f);
      DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int id)
        {
          dialog.dismiss();
        }
      };
      builder.setMessage(text).setPositiveButton(okText, dismissListener);
      AlertDialog alert = builder.create();
      alert.show();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The dialog cannot be cancelled, so OK is the only way out, and that is where the caller's
   * success listener runs. A null or empty formatted name selects a message without a name.
   */
  private void showSuccessfulLoginPopUp(Activity activity, final FacebookLoginProcessListener listener)
  {
    String formattedUserName = LoginWebViewActivity.getFormattedUsername();
    String dialogMsg;
    if ((formattedUserName == null) || (formattedUserName.length() == 0))
    {
      dialogMsg = activity.getString(R.string.mobile_city17_ffffe1ad);
    }
    else
    {
      dialogMsg = activity.getString(R.string.mobile_login_successful_prompt_8e0_8e0, formattedUserName);
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    DialogInterface.OnClickListener successListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.dismiss();
        listener.onFacebookLoginSuccess();
      }
    };
    builder.setMessage(dialogMsg).setCancelable(false).setPositiveButton(activity.getString(R.string.OVwhitelist_ok_ffffea3f), successListener);
    builder.create().show();
  }

  /**
   * Reads error.message from the exchange result. One specific message, about a Facebook ID
   * already tied to a member with a different email, gets a string resource; any other message is
   * shown as is. A null result, or one without error.message, shows nothing and does not log out.
   */
  private void showLoginTripAdvisorMessageError(Activity activity, JSONObject result)
  {
    try
    {
      if (result != null)
      {
        String errorMessage = result.getJSONObject("error").getString("message");
        if (errorMessage != null)
        {
          String popUpTitle = activity.getString(R.string.mob_report_sign_in_fffff8e2) + " " + activity.getString(R.string.common_Error);
          String existingMemberError = "You do not have permission to: A member already exists with the Facebook ID but a different email address is on file; cannot log the member in.";
          if (errorMessage.equals(existingMemberError))
            showPopUp(activity, popUpTitle, activity.getString(R.string.mobile_cg2_23_fffff8e2));
          else
            showPopUp(activity, popUpTitle, errorMessage);
          logout(activity);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public interface FacebookLoginProcessListener
  {
    void onFacebookLoginSuccess();
  }

  private class FacebookDialogListener
    implements Facebook.DialogListener
  {
    private Activity mActivity;
    private FacebookHelper.FacebookLoginProcessListener mListener;

    public FacebookDialogListener(Activity activity, FacebookHelper.FacebookLoginProcessListener listener)
    {
      this.mActivity = activity;
      this.mListener = listener;
    }

    /**
     * Exchanges the Facebook access token for the app's token and fetches user info with it. The
     * Facebook token and expiry are added to that info before UserLoginHelper.login stores the
     * session.
     */
    public void onComplete(Bundle values)
    {
      JSONObject result;
      try
      {
        String fbToken = values.getString("access_token");
        String fbExpires = values.getString("expires_in");
        UserLoginHelper userLoginHelper = new UserLoginHelper();
        // Starting from null lets the JSONException handler tell two cases apart: a failure before
        // any reply shows nothing, while a reply lacking token or expires has its error shown.
        result = null;
        try
        {
          result = userLoginHelper.getTAAccessTokenFromFacebookAccessToken(fbToken);
          String taUserToken = result.getString("token");
          String taTokenExpire = result.getString("expires");
          JSONObject userInfo = userLoginHelper.getUserInfo(taUserToken);
          // Null or empty user info counts as a failed login and shows the generic error without
          // storing anything.
          if ((userInfo != null) && (userInfo.length() > 0))
          {
            userInfo.put("facebookAccessToken", fbToken);
            userInfo.put("facebookExpiresIn", fbExpires);
            // expires must be a numeric string; a NumberFormatException lands in the outer catch,
            // which shows the generic error popup.
            UserLoginHelper.login(this.mActivity, taUserToken, Long.parseLong(taTokenExpire), userInfo);
            FacebookHelper.this.showSuccessfulLoginPopUp(this.mActivity, this.mListener);
            try
            {
              AnalyticsHelper.trackEvent(this.mActivity, "LoginSuccessful", "Facebook");
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          else
          {
            FacebookHelper.this.showPopUp(this.mActivity, this.mActivity.getString(R.string.common_Error), this.mActivity.getString(R.string.mobile_cg_my11_1ad3));
          }
        }
        catch (JSONException e)
        {
          FacebookHelper.this.showLoginTripAdvisorMessageError(this.mActivity, result);
        }
        catch (SocketTimeoutException e)
        {
          // A socket timeout gets the network-unavailable dialog, while a FileNotFoundException or
          // any other failure gets the generic error.
          FacebookHelper.this.showPopUp(this.mActivity, this.mActivity.getString(R.string.mobile_network_unavailable_8e0), this.mActivity.getString(R.string.mobile_network_unavailable_message_8e0));
          e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
          FacebookHelper.this.showPopUp(this.mActivity, this.mActivity.getString(R.string.common_Error), this.mActivity.getString(R.string.mobile_cg_my11_1ad3));
          e.printStackTrace();
        }
      }
      catch (Exception e)
      {
        FacebookHelper.this.showPopUp(this.mActivity, this.mActivity.getString(R.string.common_Error), this.mActivity.getString(R.string.mobile_cg_my11_1ad3));
        e.printStackTrace();
      }
    }

    public void onFacebookError(FacebookError error)
    {
      // SDK errors show their own message text to the user.
      FacebookHelper.this.showPopUp(this.mActivity, this.mActivity.getString(R.string.common_Error), error.getMessage());
      Log.e("", "onFacebookError = " + error.toString());
    }

    public void onError(DialogError e)
    {
      FacebookHelper.this.showPopUp(this.mActivity, this.mActivity.getString(R.string.common_Error), e.getMessage());
      Log.e("", "FacebookDialogListener onError = " + e.getMessage());
    }

    /**
     * Cancelling only logs, and neither a dialog nor the caller's listener is invoked.
     */
    public void onCancel()
    {
      Log.i("", "FacebookDialogListener onCancel");
    }
  }
}
