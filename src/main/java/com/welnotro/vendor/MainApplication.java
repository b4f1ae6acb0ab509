/*
 * Application object that runs before any activity or service, starting the database and restoring
 * the last printed order time from preferences. It holds the event bus and two static flags shared
 * by the whole process. It also caches Config and VendorConfig: each getter reads the database
 * once and keeps the result, and each setter replaces both the cached object and the stored row.
 */
package com.welnotro.vendor;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.config.VendorConfig;
import com.welnotro.vendor.model.db.DbHandler;
import com.welnotro.vendor.util.ApplicationConstants;

public class MainApplication extends Application {

    /**
     * Services post from worker threads, so the bus accepts any thread.
     */
    public static Bus bus = new Bus(ThreadEnforcer.ANY);

    /**
     * createdAt of the last printed order; mirrors sh_pref/lastPrintedTime.
     */
    public static long lastPrintedTime;

    public static boolean isOrderActivityOpen;

    private Config config;
    private VendorConfig vendorConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        DbHandler.start(this);
        // Read only after DbHandler.start. Gives 0 when the key was never saved.
        lastPrintedTime = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getLong(ApplicationConstants.LAST_PRINTED_TIME, 0);
    }

    /**
     * The config the server sent at login; the stored one (without the flags the database does not
     * keep) until then.
     */
    public Config getConfig() {
        if (config == null) {
            config = DbHandler.getDbHandler(this).getConfig();
            // Falls back to a default Config, so getConfig never returns null.
            if (config == null) {
                config = new Config();
            }
        }
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
        DbHandler.getDbHandler(this).setConfig(config);
    }

    public VendorConfig getVendorConfig() {
        // There is no fallback here. With no stored row this returns null, and the database is
        // queried again on every call until a value is set.
        if (vendorConfig == null) {
            vendorConfig = DbHandler.getDbHandler(this).getVendorConfig();
        }
        return vendorConfig;
    }

    public void setVendorConfig(VendorConfig vendorConfig) {
        this.vendorConfig = vendorConfig;
        DbHandler.getDbHandler(this).setVendorConfig(vendorConfig);
    }
}
