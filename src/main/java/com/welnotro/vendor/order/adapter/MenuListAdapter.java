/*
 * Shows a vendor's menu products as RecyclerView rows. Each row has a name, a price, an HTML
 * description, a veg colour marker and an enable/disable switch. A user toggle opens a
 * confirmation dialog. Confirming flips the product's state on the row at once, then sends a PUT
 * request and flips it back if the request fails. Each switch gets a do-nothing listener while
 * code sets its checked state, and the real listener goes back only after that, so programmatic
 * changes never open a dialog. The options link opens a fragment for the product's option items.
 * One shared progress bar shows while a request is pending.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.event.MenuDisableEvent;
import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.model.Vendor;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.activity.VendorValidationListener;
import com.welnotro.vendor.order.adapter.viewholder.ProductItemViewHolder;
import com.welnotro.vendor.order.fragment.CartCancelDialog;
import com.welnotro.vendor.order.fragment.MenuEnableDisable;
import com.welnotro.vendor.order.fragment.MenuOptionEnableDisableFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<ProductItemViewHolder> {


    /**
     * Rows to display; getItemCount treats a null list as empty, and changeProducts replaces it.
     */
    List<Product> products;

    Vendor vendor;

    LayoutInflater inflater;

    Activity activity;

    VendorValidationListener vendorValidationListener;

    MainApplication mainApplication;

    /**
     * Body sent with every enable/disable PUT request; the adapter passes it on unchanged.
     */
    MenuEnableDisable menuEnableDisable;

    /**
     * Shared by all rows and handed to the options fragment: made visible when a PUT starts and
     * hidden when it answers, success or error.
     */
    ProgressBar pbMenuEnable;


    // Listener that ignores changes while the switch state is set programmatically
    CompoundButton.OnCheckedChangeListener placeHolderListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


        }
    };



    public MenuListAdapter(Activity activity, List<Product> products, Vendor vendor, VendorValidationListener vendorValidationListener, MenuEnableDisable menuEnableDisable,
                           ProgressBar pbMenuEnable) {
        this.activity = activity;
        this.products = products;
        this.vendor = vendor;
        this.vendorValidationListener = vendorValidationListener;
        this.menuEnableDisable = menuEnableDisable;
        this.pbMenuEnable = pbMenuEnable;
        // The cast requires the application class to be MainApplication; any other class throws
        // ClassCastException here.
        mainApplication = (MainApplication)activity.getApplication();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ProductItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductItemViewHolder(inflater.inflate(R.layout.product_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductItemViewHolder holder, int position) {
        final Product product = products.get(position);
        holder.tvName.setText(product.getName());
        // Rupee sign plus two decimals, e.g. a price of 45.5 is shown as "₹ 45.50".
        holder.tvPrice.setText(String.format("\u20b9 %.2f", product.getPrice()));
        String desc  = product.getDesc();
        // The description is parsed as HTML, so its tags are rendered rather than shown as text.
        holder.tvDescription.setText(Html.fromHtml(desc));
        if(product.containsOptions()){
            holder.tvChangeOptions.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the link's space, so rows with and without options
            // line up alike.
            holder.tvChangeOptions.setVisibility(View.INVISIBLE);
        }
        // Must come before the setChecked calls below: a recycled holder still carries the
        // listener of the product it showed before, and setChecked would fire it and open a dialog
        // for that other product.
        holder.btEnableDisable.setOnCheckedChangeListener(placeHolderListener);
        if (product.isVeg()) {
            holder.ivIsVeg.setBackgroundResource(R.color.green);
        } else {
            holder.ivIsVeg.setBackgroundResource(R.color.red);
        }
        if (product.isActiveRightNow()) {
            holder.btEnableDisable.setChecked(true);
            holder.btEnableDisable.setText("Enabled");
        } else {
            holder.btEnableDisable.setChecked(false);
            holder.btEnableDisable.setText("Disabled");
        }
        // When this runs after a user tap, the switch has already moved but the product's own
        // state has not, which is what showEnableDisablePopup relies on.
        holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showEnableDisablePopup(holder, product);
            }
        });
        holder.tvChangeOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleChangeOptions(product);
            }
        });
    }

    /**
     * The option list is replaced with an empty one before populateOptionList runs on every tap.
     * The fragment is shown only when the host is an AppCompatActivity, and its callbacks ignore
     * what comes back.
     */
    private void handleChangeOptions(Product product) {
        product.setOptionList(new ArrayList<Object>());
        product.populateOptionList();
        MenuOptionEnableDisableFragment menuOptionEnableDisableFragment = MenuOptionEnableDisableFragment.newInstance(product, pbMenuEnable,
                new MenuOptionEnableDisableFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onFragmentInteraction(int status, Object Payload) {

                    }

                    @Override
                    public void onCancel() {

                    }

                });
        if(activity instanceof AppCompatActivity) {
            AppCompatActivity menuActivity  = (AppCompatActivity)activity;
            menuOptionEnableDisableFragment.show(menuActivity.getSupportFragmentManager(), "option");
        }
    }
    /**
     * The real listener is detached first so the dialog callbacks can set the switch back without
     * reopening a dialog. The dialog is chosen by the state before the toggle, e.g. an inactive
     * product gets the enable dialog.
     */
    public void showEnableDisablePopup(final ProductItemViewHolder holder, final Product product) {
        holder.btEnableDisable.setOnCheckedChangeListener(placeHolderListener);
        if(!product.isActiveRightNow()) {
            showEnablepopup(holder, product);
        }
        else {
            showDisablePopup(holder, product);
        }
    }

    /**
     * Confirm hands off to handleProductClicked. Cancel sets the switch back to off, which the
     * placeholder ignores, and then reattaches the real listener.
     */
    public void showEnablepopup(final ProductItemViewHolder holder, final Product product) {
        CartCancelDialog fragemnt = CartCancelDialog.newInstance("MENU ENABLE", "Do you want to enable this product", 1, null, new CartCancelDialog.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(int status, Object Payload) {
                handleProductClicked(holder, product);
            }

            @Override
            public void onCancel(int status, Object payload) {
                holder.btEnableDisable.setChecked(false);
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }
        });
        if(activity instanceof AppCompatActivity) {
            AppCompatActivity menuActivity  = (AppCompatActivity)activity;
            // Back press and outside taps cannot close the dialog; the switch's real listener
            // returns only through these callbacks.
            fragemnt.setCancelable(false);
            fragemnt.show(menuActivity.getSupportFragmentManager(), "enable_disable");
        }
    }
    /**
     * Mirror of showEnablepopup for an active product; cancel restores the checked state instead.
     */
    public void showDisablePopup(final ProductItemViewHolder holder, final Product product) {
        CartCancelDialog  fragemnt = CartCancelDialog.newInstance("MENU DISABLE", "Do you want to disable this product", 1, null, new CartCancelDialog.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(int status, Object Payload) {
                handleProductClicked(holder, product);
            }
            @Override
            public void onCancel(int status, Object payload) {
                holder.btEnableDisable.setChecked(true);
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }
        });
        if(activity instanceof AppCompatActivity) {
            AppCompatActivity menuActivity  = (AppCompatActivity)activity;
            fragemnt.setCancelable(false);
            fragemnt.show(menuActivity.getSupportFragmentManager(), "enable_disable");
        }
    }

    /**
     * Applies the change on the row first, then asks the server, undoing the change in the error
     * callback.
     */
    private void handleProductClicked(final ProductItemViewHolder holder, final Product product) {

        pbMenuEnable.setVisibility(View.VISIBLE);
        String url  ;
        // The URL comes from the state before the flip below: product 42, inactive, gives
        // MENU_ENABLE_DISABLE_PUT + "42/enable". Moving the flip above this would request the
        // opposite action.
        if(!product.isActiveRightNow()) {
            url  = UrlConstant.MENU_ENABLE_DISABLE_PUT+product.getId()+"/enable";
        }
        else {
            url  = UrlConstant.MENU_ENABLE_DISABLE_PUT+product.getId()+"/disable";
        }
        // The placeholder listener is still attached, so these setChecked calls open no dialog.
        if(product.isActiveRightNow()) {
            product.setStatus(false);
            holder.btEnableDisable.setChecked(false);
            holder.btEnableDisable.setText("Disabled");
        } else {
            product.setStatus(true);
            holder.btEnableDisable.setChecked(true);
            holder.btEnableDisable.setText("Enabled");
        }
        // The holder keeps this product until the answer comes, so the callbacks below cannot
        // change a row that scrolling has handed to another product.
        holder.setIsRecyclable(false);
        SimpleHttpAgent<Product> simpleHttpAgent = new SimpleHttpAgent<>(activity, url, new ResponseListener<Product>() {
            @Override
            public void response(Product responseObject) {
                holder.setIsRecyclable(true);
                // The state was flipped before the request, so inactive here means a disable
                // succeeded; only then is MenuDisableEvent posted on the application bus.
                if(!product.isActiveRightNow()) {
                    MainApplication.bus.post(new MenuDisableEvent(product.getId()));
                }
                pbMenuEnable.setVisibility(View.GONE);
                // The real listener comes back only once the server answers; until then, toggling
                // the switch opens no dialog.
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                holder.setIsRecyclable(true);
                pbMenuEnable.setVisibility(View.GONE);
                // An empty listener is attached so the revert's setChecked calls below open no
                // dialog.
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    }
                });
                // Undoes the change made before the request: a product now active is set back to
                // inactive, and an inactive one back to active.
                if(product.isActiveRightNow()) {
                    product.setIsActive(0);
                    holder.btEnableDisable.setChecked(false);
                    holder.btEnableDisable.setText("Disabled");
                } else {
                    product.setIsActiveRightNow();
                    holder.btEnableDisable.setChecked(true);
                    holder.btEnableDisable.setText("Enabled");

                }
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }
        }, Product.class);

        // Sends the PUT with the menuEnableDisable body and an empty serializer map; the result
        // arrives in one of the two callbacks above.
        simpleHttpAgent.put(menuEnableDisable, new HashMap<String, JsonSerializer>());
    }
    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }
    /**
     * Swaps the data without notifying the RecyclerView; the caller must call a notify method for
     * rows to redraw.
     */
    public void changeProducts(List<Product> products, Vendor vendor) {
        this.vendor = vendor;
        this.products = products;
    }
}
