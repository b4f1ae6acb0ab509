package com.welnotro.vendor.config;

import java.io.Serializable;

/**
 * The "login_auth" part of the company config. Config keeps it in one serialized column, so the
 * class stays Serializable with a fixed serialVersionUID. No field of it is read in the app, so
 * Gson skips the keys the server sends under it.
 */
public class ConfigLogin_auth implements Serializable {

    /**
     * Changing this makes login_auth values stored in Config rows unreadable.
     */
    private static final long serialVersionUID = 1L;
}
