/*
 * Holds the app-wide settings as one ORMLite row and also as a Java-serializable object. Annotated
 * fields are written to the table, and the arrays and login-auth object are stored as serialized
 * blobs. Four fields have no annotation: employee_cancel_order, is_print_allowed,
 * is_sale_report_allowed and deliver_print_vendors. They live only in memory and in Java
 * serialization, so a Config loaded from the database gets their initializer values. Field
 * initializers give a newly built object its defaults, and two getters fill in a value lazily on
 * first read.
 */
package com.welnotro.vendor.config;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashSet;

@DatabaseTable(tableName = "c_config ")
public class Config implements Serializable {

    /**
     * Java serialization checks this value when reading. Changing it makes Config objects
     * serialized earlier fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -9101085459063432816L;

    public long getCust_poll_timeout() {
        return cust_poll_timeout;
    }

    /**
     * Overloads the long setter further down. An int argument is widened to long, so both
     * overloads store the same value, and an int literal picks this one.
     */
    public void setCust_poll_timeout(int cust_poll_timeout) {
        this.cust_poll_timeout = cust_poll_timeout;
    }

    // Falls back to 60 seconds when no timeout has been set
    public long getVen_poll_timeout() {
        // A stored zero can't survive a read. Zero is written back as 60000, so later reads, and
        // any save that follows, see 60000 and not 0.
        if(ven_poll_timeout == 0){
            ven_poll_timeout = 60 * 1000;
        }
        return ven_poll_timeout;
    }

    /**
     * Same int/long overload pair as cust_poll_timeout; either one writes the long field.
     */
    public void setVen_poll_timeout(int ven_poll_timeout) {
        this.ven_poll_timeout = ven_poll_timeout;
    }

    public int getCur_version() {
        return cur_version;
    }

    public void setCur_version(int cur_version) {
        this.cur_version = cur_version;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public ConfigLogin_auth getLogin_auth() {
        return login_auth;
    }

    public void setLogin_auth(ConfigLogin_auth login_auth) {
        this.login_auth = login_auth;
    }

    public String[] getAuth_methods() {
        return auth_methods;
    }

    public void setAuth_methods(String[] auth_methods) {
        this.auth_methods = auth_methods;
    }

    public boolean getWallet_present() {
        return wallet_present;
    }

    public void setWallet_present(boolean wallet_present) {
        this.wallet_present = wallet_present;
    }

    public String[] getWallet_type() {
        return wallet_type;
    }

    public void setWallet_type(String[] wallet_type) {
        this.wallet_type = wallet_type;
    }

    public int getLast_support_version() {
        return last_support_version;
    }

    public void setLast_support_version(int last_support_version) {
        this.last_support_version = last_support_version;
    }

    /**
     * getPlace_order and isPlace_order read the same field, and getWallet_present and
     * isWallet_present likewise share wallet_present.
     */
    public boolean getPlace_order() {
        return place_order;
    }

    public void setPlace_order(boolean place_order) {
        this.place_order = place_order;
    }

    public boolean isAuto_logout() {
        return auto_logout;
    }

    public void setAuto_logout(boolean auto_logout) {
        this.auto_logout = auto_logout;
    }

    public long getLogout_idle_timeout() {
        return logout_idle_timeout;
    }

    public void setLogout_idle_timeout(long logout_idle_timeout) {
        this.logout_idle_timeout = logout_idle_timeout;
    }

    public void setCust_poll_timeout(long cust_poll_timeout) {
        this.cust_poll_timeout = cust_poll_timeout;
    }

    public void setVen_poll_timeout(long ven_poll_timeout) {
        this.ven_poll_timeout = ven_poll_timeout;
    }

    /**
     * Primary key. Because it starts at 1, every Config saved without setting an id has id 1 and
     * maps to the same row.
     */
    @DatabaseField(id = true)
    private long company_id = 1;

    /**
     * Starts at 10000, unlike ven_poll_timeout, which starts at 0 and relies on its getter's
     * fallback to become 60000.
     */
    @DatabaseField
    private long cust_poll_timeout = 10000;

    @DatabaseField
    private long ven_poll_timeout;

    @DatabaseField
    private int cur_version;

    @DatabaseField
    private String company_logo;

    /**
     * Stored as a serialized blob, so ORMLite needs ConfigLogin_auth to be Serializable. Changing
     * that class affects whether rows written earlier can still be read.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ConfigLogin_auth login_auth;

    /**
     * String arrays have no plain column type here, so this one and wallet_type are stored as
     * serialized blobs and read back whole.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] auth_methods;

    @DatabaseField
    private boolean wallet_present = true;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] wallet_type;

    @DatabaseField
    private int last_support_version;

    @DatabaseField
    private boolean place_order;

    @DatabaseField
    private boolean auto_logout = false;

    /**
     * Starts at 30000. auto_logout, the flag it sits beside, starts as false.
     */
    @DatabaseField
    private long logout_idle_timeout = 30000;

    @DatabaseField
    private boolean card_login = false;

    /**
     * Starts at 600000, ten times the 60000 default of cancel_allow_timeout.
     */
    @DatabaseField
    private long cart_timeout = 600000;

    @DatabaseField
    private boolean is_wallet_displayed = false;

    @DatabaseField
    private long cancel_allow_timeout = 60000;

    @DatabaseField
    private boolean is_pre_order_allowed = false;

    @DatabaseField
    private boolean is_location_fixed = true;

    @DatabaseField
    private boolean search = true;

    @DatabaseField
    private boolean is_camera_visible = false;

    @DatabaseField
    private boolean max_volume = false;

    private boolean employee_cancel_order = false;

    /**
     * A string setting rather than a boolean, with "buffet" as the value a new object starts with.
     */
    @DatabaseField
    private String continuous_scanning = "buffet";

    /**
     * Default update page for the vendor app. getVendor_update_link and getVendorUpdateLink both
     * return this field.
     */
    @DatabaseField
    private String vendor_update_link = "https://www.amazon.com/Welnotro-Vendor/dp/B06XPGWQ3H/ref=sr_1_1?s=mobile-apps&ie=UTF8&qid=1489738728&sr=1-1&keywords=welnotro+vendor";

    @DatabaseField
    private int vendor_last_supported_version = 10;

    public String getContinuous_scanning() {
        return continuous_scanning;
    }

    public void setContinuous_scanning(String continuous_scanning) {
        this.continuous_scanning = continuous_scanning;
    }

    public int getVendor_last_supported_version() {
        return vendor_last_supported_version;
    }

    public void setVendor_last_supported_version(int vendor_last_supported_version) {
        this.vendor_last_supported_version = vendor_last_supported_version;
    }

    @DatabaseField
    private boolean show_toolbar_actions = false;

    private boolean is_print_allowed = false;

    private boolean is_sale_report_allowed = false;

    /**
     * Starts null, and getDeliver_print_vendors creates it when first asked.
     */
    private HashSet<Long> deliver_print_vendors;

    public boolean isWallet_present() {
        return wallet_present;
    }

    public boolean isPlace_order() {
        return place_order;
    }

    public boolean isCard_login() {
        return card_login;
    }

    public void setCard_login(boolean card_login) {
        this.card_login = card_login;
    }

    public long getCart_timeout() {
        return cart_timeout;
    }

    public void setCart_timeout(long cart_timeout) {
        this.cart_timeout = cart_timeout;
    }

    public long getCancel_allow_timeout() {
        return cancel_allow_timeout;
    }

    public void setCancel_allow_timeout(long cancel_allow_timeout) {
        this.cancel_allow_timeout = cancel_allow_timeout;
    }

    public boolean is_pre_order_allowed() {
        return is_pre_order_allowed;
    }

    public void setIs_pre_order_allowed(boolean is_pre_order_allowed) {
        this.is_pre_order_allowed = is_pre_order_allowed;
    }

    public boolean is_wallet_displayed() {
        return is_wallet_displayed;
    }

    public void setIs_wallet_displayed(boolean is_wallet_displayed) {
        this.is_wallet_displayed = is_wallet_displayed;
    }

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public boolean is_location_fixed() {
        return is_location_fixed;
    }

    public void setIs_location_fixed(boolean is_location_fixed) {
        this.is_location_fixed = is_location_fixed;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public String getVendor_update_link() {
        return vendor_update_link;
    }

    public void setVendor_update_link(String vendor_update_link) {
        this.vendor_update_link = vendor_update_link;
    }

    public boolean is_camera_visible() {
        return is_camera_visible;
    }

    public void setIs_camera_visible(boolean is_camera_visible) {
        this.is_camera_visible = is_camera_visible;
    }

    public boolean isMax_volume() {
        return max_volume;
    }

    public void setMax_volume(boolean max_volume) {
        this.max_volume = max_volume;
    }

    public boolean isEmployee_cancel_order() {
        return employee_cancel_order;
    }

    public void setEmployee_cancel_order(boolean employee_cancel_order) {
        this.employee_cancel_order = employee_cancel_order;
    }

    public String getVendorUpdateLink() {
        return vendor_update_link;
    }

    public HashSet<Long> getDeliver_print_vendors() {
        // Creates an empty set on first access, including after the setter was given null, so
        // callers never get null back. The set returned is the field itself, so adding to it
        // changes this Config, but not the table.
        if(deliver_print_vendors == null){
            deliver_print_vendors = new HashSet<>();
        }
        return deliver_print_vendors;
    }

    public void setDeliver_print_vendors(HashSet deliver_print_vendors) {
        this.deliver_print_vendors = deliver_print_vendors;
    }

    public boolean isShow_toolbar_actions() {
        return show_toolbar_actions;
    }

    public void setShow_toolbar_actions(boolean show_toolbar_actions) {
        this.show_toolbar_actions = show_toolbar_actions;
    }

    public boolean is_print_allowed() {
        return is_print_allowed;
    }

    public void setIs_print_allowed(boolean is_print_allowed) {
        this.is_print_allowed = is_print_allowed;
    }

    public boolean is_sale_report_allowed() {
        return is_sale_report_allowed;
    }

    public void setIs_sale_report_allowed(boolean is_sale_report_allowed) {
        this.is_sale_report_allowed = is_sale_report_allowed;
    }
}
