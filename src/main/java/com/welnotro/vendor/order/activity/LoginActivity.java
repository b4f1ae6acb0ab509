/*
 * Entry screen that either reuses a stored auth token or collects credentials and posts them to
 * the login path. On success it stores the token, user id, name and location id. It then chains
 * two GETs, company Config and then vendor config, with each callback starting the next; the last
 * one opens OrderActivty and finishes this screen. Every step runs on SimpleHttpAgent callbacks on
 * the main thread, so views are updated directly, and the login button stays disabled while a
 * login is pending.
 */
package com.welnotro.vendor.order.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.model.User;
import com.welnotro.vendor.model.UserReposne;
import com.welnotro.vendor.model.VendorConfigResponse;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.util.AppUtils;
import com.welnotro.vendor.util.ApplicationConstants;
import com.welnotro.vendor.util.EventUtil;

import java.util.HashMap;

/**
 * The launcher: logs the vendor in with email and password and keeps the session in sh_pref, then
 * loads the company Config and the VendorConfig and opens the dashboard. With a session already
 * stored the form is skipped.
 */
public class LoginActivity extends AppCompatActivity {

    EditText etEmail;
    EditText etPassword;
    Button btLogin;
    TextView tvLoginMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Config is fetched on every start, as its server flags are not kept in the database.
        if (!getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString(ApplicationConstants.PREF_AUTH_TOKEN, "").isEmpty()) {
            // Returns before setContentView, so on this path the form fields stay null and login
            // is never reachable.
            loadConfigAndOpenDashboard();
            return;
        }
        setContentView(R.layout.activity_login);

        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        btLogin = (Button) findViewById(R.id.bt_login);
        tvLoginMessage = (TextView) findViewById(R.id.tv_login_message);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * An empty field is marked and nothing is sent.
     */
    private void login() {
        String email = etEmail.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed.
        String password = etPassword.getText().toString();
        tvLoginMessage.setText("");
        // Both fields are checked before returning, so two empty fields are both marked; the email
        // check runs second and so ends up with the focus.
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.login_password_required));
            etPassword.requestFocus();
        }
        if (email.isEmpty()) {
            etEmail.setError(getString(R.string.login_email_required));
            etEmail.requestFocus();
        }
        if (email.isEmpty() || password.isEmpty()) {
            return;
        }
        // Disabled until a reply arrives, so repeated taps cannot send parallel logins; every
        // failure branch enables it again.
        btLogin.setEnabled(false);
        HashMap<String, String> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        SimpleHttpAgent<UserReposne> loginHttpAgent = new SimpleHttpAgent<>(this, UrlConstant.LOGIN, new ResponseListener<UserReposne>() {
            @Override
            public void response(UserReposne responseObject) {
                // A 2xx reply with an empty body, or one without a user, is treated as a refusal.
                if (responseObject != null && responseObject.user != null) {
                    storeSession(responseObject.user);
                    loadConfigAndOpenDashboard();
                } else {
                    btLogin.setEnabled(true);
                    tvLoginMessage.setText(R.string.login_refused);
                }
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // The server's own message, e.g. a wrong password, or "No internet connection".
                btLogin.setEnabled(true);
                tvLoginMessage.setText(error);
            }
        }, UserReposne.class);
        // An empty serializer map registers no adapters, so Gson's default rules turn the
        // credentials map into an object with email and password.
        loginHttpAgent.post(credentials, new HashMap<String, JsonSerializer>());
    }

    private void storeSession(User user) {
        SharedPreferences.Editor editor = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
        // The token is stored exactly as returned and later sent unchanged as the Authorization
        // header.
        editor.putString(ApplicationConstants.PREF_AUTH_TOKEN, user.getAuthToken());
        editor.putLong(ApplicationConstants.PREF_USER_ID, user.getId());
        editor.putString(ApplicationConstants.USER_NAME, user.getName());
        editor.putLong(ApplicationConstants.LOCATION_ID, user.getLocationId());
        // commit writes synchronously, so the session is persisted before the dashboard opens.
        editor.commit();
        AppUtils.setupUser(String.valueOf(user.getId()), user.getEmail(), user.getName());
        // After LOCATION_ID is stored, as the event carries it.
        EventUtil.logBaseEvent(this, EventUtil.LOGIN);
    }

    /**
     * When a request fails (no network) the stored Config or VendorConfig stays in use and the
     * dashboard opens all the same.
     */
    private void loadConfigAndOpenDashboard() {
        // Config and vendor config load one after the other, never in parallel, because each
        // callback starts the next step.
        final MainApplication mainApplication = (MainApplication) getApplication();
        SimpleHttpAgent<Config> configHttpAgent = new SimpleHttpAgent<>(this, UrlConstant.CONFIG, new ResponseListener<Config>() {
            @Override
            public void response(Config responseObject) {
                // An empty body keeps whatever Config the application already holds.
                if (responseObject != null) {
                    mainApplication.setConfig(responseObject);
                }
                loadVendorConfigAndOpenDashboard();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // The error code is ignored; any failure, an auth error included, still moves on
                // to the next step.
                loadVendorConfigAndOpenDashboard();
            }
        }, Config.class);
        configHttpAgent.get();
    }

    private void loadVendorConfigAndOpenDashboard() {
        final MainApplication mainApplication = (MainApplication) getApplication();
        SimpleHttpAgent<VendorConfigResponse> vendorConfigHttpAgent = new SimpleHttpAgent<>(this, UrlConstant.VENDOR_CONFIG, new ResponseListener<VendorConfigResponse>() {
            @Override
            public void response(VendorConfigResponse responseObject) {
                // Only the nested vendorConfig is stored; a reply without it leaves the previous
                // one in place.
                if (responseObject != null && responseObject.vendorConfig != null) {
                    mainApplication.setVendorConfig(responseObject.vendorConfig);
                }
                openDashboard();
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                openDashboard();
            }
        }, VendorConfigResponse.class);
        vendorConfigHttpAgent.get();
    }

    private void openDashboard() {
        // finish removes the login screen from the back stack, so Back from the dashboard does not
        // return here.
        startActivity(new Intent(this, OrderActivty.class));
        finish();
    }
}
