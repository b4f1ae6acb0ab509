/*
 * Persists orders, configuration, locations, print jobs, queued orders and app events through
 * ORMLite DAOs taken from one static DatabaseOpenHelper. The instance is a lazily built singleton
 * reached only through getDbHandler, which also creates or reopens the helper, so every instance
 * method works against the helper that call left open; start and isStarted manage the same static
 * helper without the instance. Each operation catches its database errors, prints the stack trace
 * and reports failure through its return value: false, null or an empty list depending on the
 * method. Print data, queued orders and app events work as queues: fetch the head, handle it, then
 * remove it.
 */
package com.welnotro.vendor.model.db;

import android.content.Context;

import com.welnotro.vendor.config.Config;
import com.welnotro.vendor.config.VendorConfig;
import com.welnotro.vendor.model.AppEvent;
import com.welnotro.vendor.model.Location;
import com.welnotro.vendor.model.Order;
import com.welnotro.vendor.model.PrintData;
import com.welnotro.vendor.model.QueuedOrder;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbHandler {
    /**
     * Static and shared by all callers, so replacing it in start or getDbHandler redirects every
     * later DAO call.
     */
    private static DatabaseOpenHelper databaseOpenHelper;
    private static DbHandler dbHandler;

    /**
     * On the first call both the singleton and a helper are built; later calls keep the singleton
     * but swap in a new helper if the current one reports closed.
     */
    public static DbHandler getDbHandler(Context context) {
        if (dbHandler == null) {
            dbHandler = new DbHandler();
            databaseOpenHelper = new DatabaseOpenHelper(context);
        } else {
            if (!databaseOpenHelper.isOpen()) {
                databaseOpenHelper = new DatabaseOpenHelper(context);
            }
        }
        return dbHandler;
    }

    private DbHandler() {

    }

    /**
     * True only when a helper exists and reports itself open.
     */
    public static boolean isStarted() {
        return databaseOpenHelper != null && databaseOpenHelper.isOpen();
    }
    /**
     * Opens a helper without returning the instance; an open helper is left as it is.
     */
    public static void start(final Context context) {
        if (databaseOpenHelper == null || !databaseOpenHelper.isOpen()) {
            databaseOpenHelper = new DatabaseOpenHelper(context);
        }
    }

    /**
     * Whole orders table sorted by createdAt descending, newest first; an empty list, not null, on
     * a database error.
     */
    public List<Order> getAllOrder() {
        List<Order> orderList;
        try {
            orderList = databaseOpenHelper.getOrderDao().query(databaseOpenHelper.getOrderDao().queryBuilder().orderBy("createdAt", false).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
            orderList = new ArrayList<>();
        }
        return orderList;
    }

    public boolean createOrder(Order order) {
        boolean isSuccessful;
        try {
            // createOrUpdate inserts or updates by id, and success means exactly one row changed.
            isSuccessful = databaseOpenHelper.getOrderDao().createOrUpdate(order).getNumLinesChanged() == 1;
        } catch (SQLException e) {
            isSuccessful = false;
            e.printStackTrace();
        }
        return isSuccessful;
    }

    /**
     * Each order's card code is copied from its employee's user tag before saving, so employee and
     * user must be non-null or the loop throws.
     */
    public boolean createOrders(List<Order> orders) {
        boolean isSuccessful = true;
        for (Order order : orders) {
            order.setCardCode(order.employee.user.getTagId());
            // The non-short-circuit & still saves every order after a failure; with three orders
            // where the second fails, the result is false but the third is written.
            isSuccessful = isSuccessful & createOrder(order);
        }
        return isSuccessful;
    }

    public void deleteAllOrders() {
        try {
            DeleteBuilder<Order, Long> deleteBuilder = databaseOpenHelper.getOrderDao().deleteBuilder();
            // Only these four statuses are removed, so orders with status "new" survive;
            // deleteNewOrders clears those.
            deleteBuilder.where().in("orderStatus", "confirmed", "processed", "delivered", "rejected");
            databaseOpenHelper.getOrderDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNewOrders() {
        try {
            DeleteBuilder<Order, Long> deleteBuilder = databaseOpenHelper.getOrderDao().deleteBuilder();
            deleteBuilder.where().in("orderStatus", "new");
            databaseOpenHelper.getOrderDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first stored row, or null when the table is empty, since the broad catch also
     * absorbs the IndexOutOfBoundsException from get(0).
     */
    public Config getConfig() {
        Config config = null;
        try {
            List<Config> configList = databaseOpenHelper.getConfigDao().queryForAll();
            config = configList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public void setConfig(Config configToSet) {
        try {
            // Errors are only printed, so the caller cannot tell whether the config was stored.
            databaseOpenHelper.getConfigDao().createOrUpdate(configToSet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getConfig, but only database and empty-table errors are caught; other
     * exceptions reach the caller.
     */
    public VendorConfig getVendorConfig() {
        VendorConfig vendorConfig = null;
        try {
            List<VendorConfig> vendorConfigList = databaseOpenHelper.getVendorConfigDao().queryForAll();
            vendorConfig = vendorConfigList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
        return vendorConfig;
    }

    public void setVendorConfig(VendorConfig vendorConfigToSet) {
        try {
            databaseOpenHelper.getVendorConfigDao().createOrUpdate(vendorConfigToSet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean createLocation(Location location) {
        boolean isSuccessful;
        try {
            // One row changed counts as success, as in createOrder.
            isSuccessful = databaseOpenHelper.getLocationDao().createOrUpdate(location).getNumLinesChanged() == 1;
        } catch (SQLException e) {
            isSuccessful = false;
            e.printStackTrace();
        }
        return isSuccessful;
    }

    public boolean createLocations(List<Location> locations) {
        boolean isSuccessful = true;
        for (Location location : locations) {
            // & keeps saving the remaining locations after a failed one.
            isSuccessful = isSuccessful & createLocation(location);
        }
        return isSuccessful;
    }

    public Location getLocationFor(long locationId) {
        Location location = null;
        try {
            // queryForId yields null when no location has this id.
            location = databaseOpenHelper.getLocationDao().queryForId(locationId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return location;
    }

    public void updateOrderStatus(Long orderId, String status) {
        try {
            UpdateBuilder<Order, Long> updateBuilder = databaseOpenHelper.getOrderDao().updateBuilder();
            // Targets the primary-key "id" column; when no row matches, nothing changes and no
            // error is reported.
            updateBuilder.where().eq("id", orderId);
            // Only orderStatus is written; other columns keep their stored values.
            updateBuilder.updateColumnValue("orderStatus", status);
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteOrderFor(Long orderId) {
        try {
            DeleteBuilder<Order, Long> deleteBuilder = databaseOpenHelper.getOrderDao().deleteBuilder();
            // Matches the primary key, so at most one order is deleted.
            deleteBuilder.where().eq("id", orderId);
            databaseOpenHelper.getOrderDao().delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call inserts a new print-queue row, so the same text queued twice prints twice.
     */
    public void addToPrinterQueue(String data) {
        try {
            PrintData printData = new PrintData(data);
            databaseOpenHelper.getPrintDataDao().create(printData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues an order for printing in the same print-data table as the text overload.
     */
    public void addToPrinterQueue(Order data) {
        try {
            PrintData printData = new PrintData(data);
            databaseOpenHelper.getPrintDataDao().create(printData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public PrintData getDataToPrint() {
        PrintData printData = null;
        try {
            QueryBuilder<PrintData, Long> queryBuilder = databaseOpenHelper.getPrintDataDao().queryBuilder();
            // Ascending timeStamp makes the oldest entry the head, so the queue is first-in,
            // first-out.
            queryBuilder.orderBy("timeStamp", true);
            // Nothing is removed here; until removePrintData is called, repeated calls return the
            // same entry, or null when the queue is empty.
            printData = databaseOpenHelper.getPrintDataDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printData;
    }

    public void removePrintData(PrintData printData) {
        try {
            databaseOpenHelper.getPrintDataDao().delete(printData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addQueuedOrder(QueuedOrder queuedOrder) {
        try {
            // createOrUpdate replaces an entry with the same id instead of adding a second one.
            databaseOpenHelper.getQueuedOrderDao().createOrUpdate(queuedOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on error, unlike the order lists, which fall back to an empty list.
     */
    public List<QueuedOrder> getAllQueuedOrders() {
        List<QueuedOrder> list = null;
        try {
            list = databaseOpenHelper.getQueuedOrderDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public Order getOrderFromVendorRef(String orderRef) {
        Order order = null;
        try {
            // Matches the "orderId" column, not the "id" primary key, and returns the first match
            // or null.
            order = databaseOpenHelper.getOrderDao().queryForFirst(databaseOpenHelper.getOrderDao().queryBuilder().where().eq("orderId", orderRef).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return order;
    }

    public Order getOrderFromTagId(String tagId) {
        Order order = null;
        try {
            // cardCode is the column createOrders fills from the employee's tag id.
            order = databaseOpenHelper.getOrderDao().queryForFirst(databaseOpenHelper.getOrderDao().queryBuilder().where().eq("cardCode", tagId).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return order;
    }

    public Order getOrderFromPin(String pin) {
        Order order = null;
        try {
            // First order whose pin matches, or null when none does.
            order = databaseOpenHelper.getOrderDao().queryForFirst(databaseOpenHelper.getOrderDao().queryBuilder().where().eq("pin", pin).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return order;
    }

    public QueuedOrder getFirstQueuedOrder() {
        QueuedOrder queuedOrder = null;
        try {
            // The query has no ordering, so "first" is whichever row the database returns first.
            queuedOrder = databaseOpenHelper.getQueuedOrderDao().queryForFirst(databaseOpenHelper.getQueuedOrderDao().queryBuilder().prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queuedOrder;
    }

    public void removeQueuedOrder(QueuedOrder queuedOrder) {
        try {
            databaseOpenHelper.getQueuedOrderDao().delete(queuedOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAppEvent(AppEvent appEvent) {
        try {
            // create inserts only, so a row whose id already exists fails and is just printed.
            databaseOpenHelper.getAppEventDao().create(appEvent);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public AppEvent getFirstAppEvent() {
        AppEvent appEvent = null;
        try {
            // Unordered, like getFirstQueuedOrder; removeAppEvent drops it once handled.
            appEvent = databaseOpenHelper.getAppEventDao().queryForFirst(databaseOpenHelper.getAppEventDao().queryBuilder().prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return appEvent;
    }

    public void removeAppEvent(AppEvent appEvent) {
        try {
            databaseOpenHelper.getAppEventDao().delete(appEvent);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeAppEvents(List<AppEvent> appEvents) {
        try {
            // Deletes the given events as one batch, typically the list returned by
            // getFirstAppEvents.
            databaseOpenHelper.getAppEventDao().delete(appEvents);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Order> getConfirmedAndProcessedOrders() {
        List<Order> orderList;
        try {
            QueryBuilder<Order, Long> queryBuilder = databaseOpenHelper.getOrderDao().queryBuilder();
            // Both confirmed and processed orders, newest first; an empty list on error.
            queryBuilder.where().in("orderStatus", "confirmed", "processed");
            queryBuilder.orderBy("createdAt", false);
            PreparedQuery<Order> preparedQuery = queryBuilder.prepare();
            orderList = databaseOpenHelper.getOrderDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            orderList = new ArrayList<>();
        }
        return orderList;
    }

    /**
     * Returns a batch of at most 25 events in no set order, or null on error; removing the batch
     * with removeAppEvents lets the next call reach the following events.
     */
    public List<AppEvent> getFirstAppEvents() {
        List<AppEvent> appEventList = null;
        try {
            QueryBuilder<AppEvent, Long> appEventQueryBuilder=databaseOpenHelper.getAppEventDao().queryBuilder();
            appEventQueryBuilder.limit(25L);
            appEventList = databaseOpenHelper.getAppEventDao().query(appEventQueryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return appEventList;
    }

    public List<Order> getConfirmedOrders() {
        List<Order> orderList;
        try {
            QueryBuilder<Order, Long> queryBuilder = databaseOpenHelper.getOrderDao().queryBuilder();
            // Same filter and order as getConfirmedAndProcessedOrders, so processed orders are
            // included too.
            queryBuilder.where().in("orderStatus", "confirmed", "processed");
            queryBuilder.orderBy("createdAt", false);
            PreparedQuery<Order> preparedQuery = queryBuilder.prepare();
            orderList = databaseOpenHelper.getOrderDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            orderList = new ArrayList<>();
        }
        return orderList;
    }

    public List<Order> getAllNewOrders() {
        List<Order> orderList;
        try {
            QueryBuilder<Order, Long> queryBuilder = databaseOpenHelper.getOrderDao().queryBuilder();
            // Only orders still in "new" status, newest first; an empty list on error.
            queryBuilder.where().in("orderStatus", "new");
            queryBuilder.orderBy("createdAt", false);
            PreparedQuery<Order> preparedQuery = queryBuilder.prepare();
            orderList = databaseOpenHelper.getOrderDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            orderList = new ArrayList<>();
        }
        return orderList;
    }
}
