package com.fendario.android.lib.cityguide.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import org.json.JSONObject;

/**
 * The web sign-in ("sign_in") or sign-up ("sign_up") form of the sign-in server. When the form
 * lands on its done page, /done?token=...&expires=..., the user's info is fetched for the token,
 * the user is signed in and the screen ends with RESULT_OK.
 */
public class LoginWebViewActivity extends CGActivity {

    private String mDoneUrl;
    private boolean mSigningIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_web_view);

        boolean signUp = getIntent().getBooleanExtra("sign_up", false);
        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
        header.setTitle(getString(signUp ? R.string.common_Signup : R.string.mob_report_sign_in_fffff8e2));

        String baseUrl = mAppContext.mConfig.getProperty("SIGNIN_BASE_URL");
        mDoneUrl = baseUrl + "/done";
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The prefix test matches base + "/done?token=...". The flag keeps a second load
                // of the done page from starting a second sign-in while one runs.
                if (url.startsWith(mDoneUrl) && !mSigningIn) {
                    mSigningIn = true;
                    Uri uri = Uri.parse(url);
                    // Either parameter may be null. A missing or non-numeric expires makes
                    // parseLong throw, which ends as a failed sign-in.
                    new SignInTask().execute(uri.getQueryParameter("token"), uri.getQueryParameter("expires"));
                }
            }
        });
        // The caller's "sign_up" extra picks the form; without it, the sign-in form opens.
        webView.loadUrl(baseUrl + (signUp ? "/signup" : "/signin"));
    }

    /**
     * The signed-in user's name as the sign-in messages show it: "First L.", else the user name;
     * null when neither is known.
     */
    public static String getFormattedUsername() {
        String name = UserLoginHelper.getFirstNameLastNameFormatted();
        // An empty formatted name falls back to the user name, which may be null.
        return name != null && name.length() > 0 ? name : UserLoginHelper.getUserName();
    }

    private class SignInTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                JSONObject userInfo = new UserLoginHelper().getUserInfo(params[0]);
                // An empty user-info object counts as a failed sign-in.
                if (userInfo.length() == 0) {
                    return false;
                }
                UserLoginHelper.login(LoginWebViewActivity.this, params[0], Long.parseLong(params[1]), userInfo);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean signedIn) {
            if (signedIn) {
                setResult(RESULT_OK);
                finish();
            } else {
                // Clearing the flag lets a later load of the done page try again. The user stays
                // on the web form with the message.
                mSigningIn = false;
                Toast.makeText(LoginWebViewActivity.this, R.string.mobile_cg_my11_1ad3, Toast.LENGTH_LONG).show();
            }
        }
    }
}
