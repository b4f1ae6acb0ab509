// Part of the Welnotro server stand-in (WelnotroServer): its sales reports.
package com.welnotro.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the Welnotro server stand-in (see WelnotroServer): the day's sales reports, computed
 * from the vendor's orders placed on that day (server time zone).
 */
class SalesReports {

    /**
     * What counts as a sale: an order the vendor accepted and did not reject, whether it is still
     * being prepared, was handed over or was paid but not collected. New, rejected and unpaid
     * orders do not count.
     */
    static final Set<String> SOLD = new HashSet<>(Arrays.asList("confirmed", "processed", "agent_picked", "delivered", "not collected"));

    /**
     * Start of the day "yyyy-M-d" (as the app writes it, unpadded) in epoch seconds.
     */
    static long day(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + date);
        }
    }

    /**
     * One entry per product sold that day: its id, name, quantity and amount (as strings).
     */
    static JsonArray items(WelnotroServer server, JsonObject vendor, long day) {
        Map<Long, Sale> sales = new LinkedHashMap<>();
        for (JsonObject line : lines(server, vendor, day)) {
            sale(sales, line).add(line);
        }
        JsonArray items = new JsonArray();
        for (Sale sale : sales.values()) {
            items.add(sale.toJson(false));
        }
        return items;
    }

    /**
     * The category-wise report: per category its products with their chosen options, and totals.
     */
    static JsonObject report(WelnotroServer server, JsonObject vendor, long day) {
        Map<String, Map<Long, Sale>> categories = new LinkedHashMap<>();
        for (JsonObject line : lines(server, vendor, day)) {
            JsonObject product = server.product(vendor, line.get("product_id").getAsLong());
            String category = product != null ? product.get("category").getAsString() : "Other";
            if (!categories.containsKey(category)) {
                categories.put(category, new LinkedHashMap<Long, Sale>());
            }
            sale(categories.get(category), line).add(line);
        }
        JsonArray categoryList = new JsonArray();
        int totalQuantity = 0;
        double totalPrice = 0;
        for (Map.Entry<String, Map<Long, Sale>> category : categories.entrySet()) {
            int quantity = 0;
            double price = 0;
            JsonArray items = new JsonArray();
            for (Sale sale : category.getValue().values()) {
                quantity += sale.quantity;
                price += sale.amount;
                items.add(sale.toJson(true));
            }
            JsonObject reportCategory = new JsonObject();
            reportCategory.addProperty("name", category.getKey());
            reportCategory.addProperty("quantity", String.valueOf(quantity));
            reportCategory.addProperty("total_price", money(price));
            reportCategory.add("sale_items", items);
            JsonObject wrapper = new JsonObject();
            wrapper.add("category", reportCategory);
            categoryList.add(wrapper);
            totalQuantity += quantity;
            totalPrice += price;
        }
        JsonObject user = vendor.getAsJsonObject("user");
        JsonObject location = server.location(user.get("location_id").getAsLong());
        JsonObject report = new JsonObject();
        report.addProperty("time", day);
        report.add("vendor_name", user.get("name"));
        report.addProperty("location", location != null ? location.get("name").getAsString() : "");
        report.add("categories", categoryList);
        report.addProperty("total_quantity", String.valueOf(totalQuantity));
        report.addProperty("total_price", money(totalPrice));
        return report;
    }

    private static List<JsonObject> lines(WelnotroServer server, JsonObject vendor, long day) {
        List<JsonObject> lines = new ArrayList<>();
        long nextDay = nextDay(day);
        for (JsonObject order : server.ordersOf(vendor.getAsJsonObject("user"))) {
            long created = order.get("created_at").getAsLong();
            if (SOLD.contains(order.get("status").getAsString()) && created >= day && created < nextDay) {
                for (JsonElement line : order.getAsJsonObject("products").getAsJsonArray("data")) {
                    lines.add(line.getAsJsonObject());
                }
            }
        }
        return lines;
    }

    private static long nextDay(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day * 1000);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    private static Sale sale(Map<Long, Sale> sales, JsonObject line) {
        long id = line.get("product_id").getAsLong();
        if (!sales.containsKey(id)) {
            sales.put(id, new Sale(id, line.get("name").getAsString()));
        }
        return sales.get(id);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * One product's sales; options counted per group and per chosen item.
     */
    private static class Sale {
        final long id;
        final String name;
        int quantity;
        double amount;
        final Map<String, JsonObject> options = new LinkedHashMap<>();

        Sale(long id, String name) {
            this.id = id;
            this.name = name;
        }

        void add(JsonObject line) {
            int lineQuantity = line.get("quantity").getAsInt();
            quantity += lineQuantity;
            // price is the unit price of the line, options included
            amount += line.get("price").getAsDouble() * lineQuantity;
            if (!line.has("sub_products")) {
                return;
            }
            for (JsonElement element : line.getAsJsonArray("sub_products")) {
                JsonObject group = element.getAsJsonObject();
                String groupName = group.get("name").getAsString();
                if (!options.containsKey(groupName)) {
                    JsonObject option = new JsonObject();
                    option.addProperty("name", groupName);
                    option.addProperty("quantity", 0);
                    option.add("option_items", new JsonObject());
                    options.put(groupName, option);
                }
                JsonObject option = options.get(groupName);
                option.addProperty("quantity", option.get("quantity").getAsInt() + lineQuantity);
                for (JsonElement chosen : group.getAsJsonArray("option_items")) {
                    String itemName = chosen.getAsJsonObject().get("name").getAsString();
                    JsonObject items = option.getAsJsonObject("option_items");
                    if (!items.has(itemName)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("name", itemName);
                        item.addProperty("quantity", 0);
                        items.add(itemName, item);
                    }
                    JsonObject item = items.getAsJsonObject(itemName);
                    item.addProperty("quantity", item.get("quantity").getAsInt() + lineQuantity);
                }
            }
        }

        JsonObject toJson(boolean withOptions) {
            JsonObject json = new JsonObject();
            json.addProperty("product_id", String.valueOf(id));
            json.addProperty("name", name);
            json.addProperty("count", String.valueOf(quantity));
            json.addProperty("sales", money(amount));
            if (withOptions) {
                JsonObject copy = new JsonObject();
                for (Map.Entry<String, JsonObject> option : options.entrySet()) {
                    copy.add(option.getKey(), option.getValue().deepCopy());
                }
                json.add("options", copy);
            }
            return json;
        }
    }
}
