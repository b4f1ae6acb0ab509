/*
 * Drives LoginActivity through Robolectric against the server that ServerTestBase runs, covering
 * form validation, a rejected login, a successful one and a start with a session already stored.
 * Helpers fill the form and press the button, then poll with waitUntil, because the server's
 * answer arrives asynchronously. A started screen is read from the activity's shadow.
 */
package com.welnotro.vendor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.order.activity.LoginActivity;
import com.welnotro.vendor.order.activity.OrderActivty;
import com.welnotro.vendor.util.ApplicationConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in from the launcher against the server stand-in.
 */
public class LoginTest extends ServerTestBase {

    /**
     * Builds a resumed LoginActivity, fills both fields and presses login, then returns at once.
     * Any request the click sends may still be in flight, so callers must wait for its effect.
     */
    private LoginActivity submit(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    private Intent dashboardStartedBy(final LoginActivity activity) throws Exception {
        waitUntil("the next screen", new Condition() {
            @Override
            public boolean holds() {
                // Peeking leaves the intent recorded, so the getNextStartedActivity call after the
                // wait still finds it and removes it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyPasswordIsMarkedAndNoScreenOpens() throws Exception {
        LoginActivity activity = submit(EMAIL, "");

        // Validation happens before any request: only the password field is marked, and no screen
        // is started.
        assertNotNull(((EditText) activity.findViewById(R.id.et_password)).getError());
        assertNull(((EditText) activity.findViewById(R.id.et_email)).getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final LoginActivity activity = submit(EMAIL, "wrong");
        final TextView message = (TextView) activity.findViewById(R.id.tv_login_message);
        waitUntil("the server's answer", new Condition() {
            @Override
            public boolean holds() {
                // Non-empty text shows the server's rejection has been handled. The token still
                // being empty then shows no session was saved.
                return message.getText().length() > 0;
            }
        });

        assertEquals("Invalid email or password", message.getText().toString());
        assertEquals("", token());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensTheDashboard() throws Exception {
        LoginActivity activity = submit(EMAIL, PASSWORD);

        assertEquals(OrderActivty.class.getName(), dashboardStartedBy(activity).getComponent().getClassName());
        // After opening the dashboard, the login screen finishes itself. The id, name and location
        // checked below are the seeded vendor's values, stored in preferences.
        assertTrue(activity.isFinishing());
        assertTrue(token().length() > 0);
        assertEquals(12, prefs().getLong(ApplicationConstants.PREF_USER_ID, 0));
        assertEquals("Spice Route", prefs().getString(ApplicationConstants.USER_NAME, ""));
        assertEquals(1, prefs().getLong(ApplicationConstants.LOCATION_ID, 0));
        assertTrue(app.getConfig().is_print_allowed());
        assertEquals(12, app.getVendorConfig().getVendorId());
    }

    @Test
    public void storedSessionSkipsTheFormAndRefreshesTheConfig() throws Exception {
        logIn();
        // after a restart the Config comes back from the database without its server flags
        app.setConfig(new Config());

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals(OrderActivty.class.getName(), dashboardStartedBy(activity).getComponent().getClassName());
        // No email field means the form layout was never shown. The print flag being true again
        // shows the configuration was fetched anew, despite the blank Config set above.
        assertNull(activity.findViewById(R.id.et_email));
        assertTrue(app.getConfig().is_print_allowed());
    }
}
