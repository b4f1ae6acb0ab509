/*
 * Holds an id, a count, a name and a syncing flag, with setters that return this so calls can
 * chain, for example new QueueModel().setId(1).setCount(3); it carries no Gson or ORMLite
 * annotations.
 */
package com.welnotro.vendor.model;

public class QueueModel {
     int id;
     int count;
     String name;
     boolean isSyncing;

    public int getId() {
        return id;
    }

    public QueueModel setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public QueueModel setName(String name) {
        this.name = name;
        return this;
    }

    public int getCount() {
        return count;
    }

    public QueueModel setCount(int count) {
        this.count = count;
        return this;
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    public QueueModel setSyncing(boolean syncing) {
        isSyncing = syncing;
        return this;
    }
}
