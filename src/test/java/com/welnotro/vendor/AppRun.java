/*
 * Drives the app end to end under Robolectric. It builds the launcher activity, fills the login
 * form from system properties or their defaults and clicks login. It then pumps the main looper
 * until an activity starts, a login message appears, or fifteen seconds pass. On success it builds
 * the started activity and waits up to ten seconds for the order list to get rows. Finally it
 * walks the window's view tree and prints the visible texts. Nothing is asserted; the printed
 * output is the result.
 */
package com.welnotro.vendor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: runs the app from its launcher against the server stand-in already running at the
 * app's default address (see README), logs in and prints what the dashboard shows.
 * mvn -o -q test -Dtest=AppRun [-Demail=.. -Dpassword=..]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the package's launch intent rather than being named, so
        // the run starts wherever the manifest points.
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        String email = System.getProperty("email", "spiceroute@welnotro.test");
        System.out.println("== " + login.getClass().getSimpleName() + " (launcher), server " + app.getString(R.string.server_url)
                + ": logging in as " + email);
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", "spice123"));
        login.findViewById(R.id.bt_login).performClick();

        long end = System.currentTimeMillis() + 15000;
        TextView message = (TextView) login.findViewById(R.id.tv_login_message);
        // peek leaves the started intent queued, so getNextStartedActivity below can still take
        // it.
        while (shadowOf(login).peekNextStartedActivity() == null && message.getText().length() == 0 && System.currentTimeMillis() < end) {
            idle();
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        // No started activity after the wait means the login failed or timed out; the shown
        // message, possibly empty, is printed instead.
        if (next == null) {
            System.out.println("   not logged in: " + message.getText());
            return;
        }
        Activity dashboard = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.rv_order_list);
        end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            idle();
        }
        // One more idle after the wait lets work posted by the last adapter update finish before
        // printing.
        idle();
        System.out.println("== " + dashboard.getClass().getSimpleName() + " shows:");
        print(dashboard.getWindow().getDecorView(), "   ");
    }

    private static void idle() throws InterruptedException {
        // Runs queued main-thread work, then sleeps so responses arriving on other threads have
        // time to post theirs.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /**
     * The visible texts, one line each; a list's rows one line per row.
     */
    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            // every row, not only those the small screen lays out
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            System.out.println(indent + "list of " + (adapter == null ? 0 : adapter.getItemCount()) + ":");
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // createViewHolder and bindViewHolder run the adapter's own code for each
                // position; the holders are never attached to the list.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                StringBuilder row = new StringBuilder();
                texts(holder.itemView, row);
                System.out.println(indent + "  -" + row);
            }
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                // Line breaks become spaces so each text stays on one output line.
                System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty text adds nothing; each non-empty one is trimmed and joined to the row with " |
        // ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(" | ").append(((TextView) view).getText().toString().trim().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
