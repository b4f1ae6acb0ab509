/*
 * ORMLite helper that owns the vendor.db SQLite file. Android calls onCreate the first time the
 * file is opened, and onUpgrade when DATABASE_VERSION is higher than the stored version; both go
 * through the same seven entity classes. The DAO getters are how the rest of the app reaches each
 * table. Adding a table means adding it to onCreate, to onUpgrade and to a new getter.
 */
package com.welnotro.vendor.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.config.VendorConfig;
import com.welnotro.vendor.model.AppEvent;
import com.welnotro.vendor.model.Location;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.PrintData;
import com.welnotro.vendor.model.QueuedOrder;

import java.sql.SQLException;

/**
 * Opens the app's database, creates its tables on first use and hands out one DAO per table,
 * each made on first request and then kept.
 */
public class DatabaseOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Renaming the file makes the app open a new, empty database.
     */
    private static final String DATABASE_NAME = "vendor.db";
    /**
     * Raising this runs onUpgrade on the next open, which wipes every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each DAO field stays null until its getter is first called, and is then reused.
     */
    private Dao<Order, Long> orderDao;
    private Dao<Config, Long> configDao;
    private Dao<VendorConfig, Long> vendorConfigDao;
    private Dao<Location, Long> locationDao;
    private Dao<PrintData, Long> printDataDao;
    private Dao<QueuedOrder, Long> queuedOrderDao;
    private Dao<AppEvent, Long> appEventDao;

    public DatabaseOpenHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // SQLiteOpenHelper runs onCreate inside one transaction, so if any createTable fails, none
        // of the tables are kept and the next open tries again.
        try {
            TableUtils.createTable(connectionSource, Order.class);
            TableUtils.createTable(connectionSource, Config.class);
            TableUtils.createTable(connectionSource, VendorConfig.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, PrintData.class);
            TableUtils.createTable(connectionSource, QueuedOrder.class);
            TableUtils.createTable(connectionSource, AppEvent.class);
        } catch (SQLException e) {
            // The override cannot throw SQLException, so it is wrapped and the open fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops every table and creates them again, so all stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // true ignores errors, so a table that is already missing does not stop the others
            // from being dropped.
            TableUtils.dropTable(connectionSource, Order.class, true);
            TableUtils.dropTable(connectionSource, Config.class, true);
            TableUtils.dropTable(connectionSource, VendorConfig.class, true);
            TableUtils.dropTable(connectionSource, Location.class, true);
            TableUtils.dropTable(connectionSource, PrintData.class, true);
            TableUtils.dropTable(connectionSource, QueuedOrder.class, true);
            TableUtils.dropTable(connectionSource, AppEvent.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreates the empty tables in the same transaction.
        onCreate(database, connectionSource);
    }

    /**
     * Throws SQLException when the DAO cannot be built; the field then stays null and the next
     * call tries again.
     */
    public Dao<Order, Long> getOrderDao() throws SQLException {
        if (orderDao == null) {
            orderDao = getDao(Order.class);
        }
        return orderDao;
    }

    public Dao<Config, Long> getConfigDao() throws SQLException {
        if (configDao == null) {
            configDao = getDao(Config.class);
        }
        return configDao;
    }

    public Dao<VendorConfig, Long> getVendorConfigDao() throws SQLException {
        if (vendorConfigDao == null) {
            vendorConfigDao = getDao(VendorConfig.class);
        }
        return vendorConfigDao;
    }

    public Dao<Location, Long> getLocationDao() throws SQLException {
        if (locationDao == null) {
            locationDao = getDao(Location.class);
        }
        return locationDao;
    }

    public Dao<PrintData, Long> getPrintDataDao() throws SQLException {
        if (printDataDao == null) {
            printDataDao = getDao(PrintData.class);
        }
        return printDataDao;
    }

    public Dao<QueuedOrder, Long> getQueuedOrderDao() throws SQLException {
        if (queuedOrderDao == null) {
            queuedOrderDao = getDao(QueuedOrder.class);
        }
        return queuedOrderDao;
    }

    public Dao<AppEvent, Long> getAppEventDao() throws SQLException {
        if (appEventDao == null) {
            appEventDao = getDao(AppEvent.class);
        }
        return appEventDao;
    }
}
