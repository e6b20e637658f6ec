package com.draleren.ambassador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.ambassador.activity.AmbassadorCheckInActivity;
import com.draleren.ambassador.activity.ForgotPasswordActivity;
import com.draleren.ambassador.activity.LoginActivity;
import com.draleren.ambassador.activity.MainActivity;
import com.draleren.ambassador.services.SocketService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app on a 360 x 740 dp phone, walked by touch from sign-in: each control a screen shows has a size, lies on the screen, and takes the touch. */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmbassadorScreenWalkTest extends AmbassadorTestBase {

    @Test
    public void signInHomeAndEachScreenOfTheDrawerAreUsable() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertUsable(login);
        tap(login, R.id.activity_login_forgot_password_tv);
        assertUsable(next(login, ForgotPasswordActivity.class));
        tap(login, R.id.activity_login_mobile_etv);
        ((EditText) login.findViewById(R.id.activity_login_mobile_etv)).setText("9876543210");
        tap(login, R.id.activity_login_password_etv);
        ((EditText) login.findViewById(R.id.activity_login_password_etv)).setText("drive123");
        tap(login, R.id.activity_login_btn);
        Robolectric.buildService(SocketService.class, shadowOf(login.getApplication()).getNextStartedService()).create();
        await(login::isFinishing);

        MainActivity home = next(login, MainActivity.class);
        assertUsable(home);
        AmbassadorCheckInActivity checkIn = next(home, AmbassadorCheckInActivity.class);
        assertUsable(checkIn);
        tap(checkIn, R.id.activity_ambassador_check_in_temperature_tv);
        assertUsable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        NavigationView drawer = home.findViewById(R.id.nav_view);
        RecyclerView items = (RecyclerView) drawer.getChildAt(0);
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            if (drawer.getMenu().getItem(i).getItemId() == R.id.nav_logout) continue; // the walk stays logged in
            openDrawer(home);
            if (i == 0) assertUsable(home);
            items.scrollToPosition(i + 1); // the header is the list's first row
            shadowOf(Looper.getMainLooper()).idle();
            tap(home, drawer.getMenu().getItem(i).getItemId());
            frames(home);
            Intent screen = shadowOf(home).getNextStartedActivity();
            assertTrue(drawer.getMenu().getItem(i).getTitle() + " opens a screen", screen != null);
            Activity a = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
            for (int k = 0; k < 20; k++) { // the screen's answer from the backend comes on another thread
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertUsable(a);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return (T) Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The frames of the drawer's slide, drawn as a device draws them. */
    static void frames(Activity a) {
        Bitmap frame = Bitmap.createBitmap(360, 740, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    /** Taps the menu button of the toolbar. */
    static void openDrawer(MainActivity home) {
        assertTrue(!((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) tap(toolbar.getChildAt(i));
        frames(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView().findViewById(id));
    }

    /** A finger on the middle of the view: the touch goes to whatever its window shows there. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each visible view of the app's own that shows text or a picture, or takes a touch, has a size and lies on the screen (or in a list that scrolls). */
    static void assertUsable(Activity a) {
        assertUsable(a.getWindow().getDecorView());
    }

    static void assertUsable(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        assertUsable(root, root, root.getContext().getPackageName());
    }

    static void assertUsable(View root, View v, String app) {
        if (v.getVisibility() != View.VISIBLE) return;
        boolean shown = v instanceof TextView ? ((TextView) v).getText().length() > 0 || v instanceof EditText : v instanceof ImageView && ((ImageView) v).getDrawable() != null;
        if (v.getId() > 0 && v.getResources().getResourcePackageName(v.getId()).equals(app) && (shown || v.isClickable())) {
            String name = v.getResources().getResourceEntryName(v.getId());
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(name + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(name + " lies on the screen", scrolls(v) || at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) assertUsable(root, ((ViewGroup) v).getChildAt(i), app);
    }

    static boolean scrolls(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof RecyclerView || p instanceof AbsListView) return true;
        return false;
    }
}
