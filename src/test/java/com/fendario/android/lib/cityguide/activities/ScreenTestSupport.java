package com.fendario.android.lib.cityguide.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cityguideserver.CityGuideServer;

/**
 * Shared by the screen tests: the replacement server on the config's port (the bundled content's
 * picture URLs name it), a fresh start of the app's singletons, and waiting for background work.
 */
final class ScreenTestSupport {

    static final int SERVER_PORT = 8765;

    private ScreenTestSupport() {
    }

    static CityGuideServer startServer() throws Exception {
        return CityGuideServer.start(SERVER_PORT);
    }

    /** The app's process-wide singletons start over, as in a new process. */
    static void freshProcess() throws Exception {
        clearStatic(ContentSyncHelper.class, "mContentSyncService");
        clearStatic(CurrencyHelper.class, "mCurrencyHelper");
        clearStatic(HomeActivity.class, "mContentUpdateDialogShowed");
        Field count = SettingActivity.class.getDeclaredField("mSettingsEasterEggCount");
        count.setAccessible(true);
        count.setShort(null, (short) 0);
        UserLoginHelper.logout();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The device loses its network (Robolectric's default is connected). */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
