/*
 * Shows a vendor's menu products as rows with an on/off toggle and sends each change to the server
 * as a PUT to an enable or disable URL. Two toggle paths exist: the listener set in
 * onBindViewHolder calls changeItemStatus directly, while showEnableDisablePopup first asks for
 * confirmation in a CartCancelDialog and then calls handleProductClicked. Both paths swap the
 * toggle's listener for a no-op before setting its checked state from code, so that change does
 * not start another request or dialog. Both also keep the holder from being recycled while a
 * request is in flight, and restore the real listener when it finishes.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.event.MenuDisableEvent;
import com.welnotro.vendor.model.OrderProduct;
import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.activity.MenuActivity;
import com.welnotro.vendor.order.activity.VendorValidationListener;
import com.welnotro.vendor.order.adapter.viewholder.ProductItemViewHolder;
import com.welnotro.vendor.order.fragment.CartCancelDialog;
import com.welnotro.vendor.order.fragment.MenuEnableDisable;

import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView adapter over OrderProduct rows; the toggle label "Enabled"/"Disabled" is always set
 * together with its checked state.
 */
public class ItemEnableDisableAdapter extends RecyclerView.Adapter<ProductItemViewHolder> {

    Activity activity;
    List<OrderProduct> products;
    LayoutInflater inflater;
    MainApplication mainApplication;
    MenuEnableDisable menuEnableDisable;
    VendorValidationListener vendorValidationListener;

    public ItemEnableDisableAdapter(Activity activity,
                                    List<OrderProduct> products,
                                    VendorValidationListener vendorValidationListener,
                                    MenuEnableDisable enableDisable) {
        this.activity = activity;
        this.products = products;
        this.vendorValidationListener = vendorValidationListener;
        this.menuEnableDisable = enableDisable;
        // The application object is cast to MainApplication, so the adapter only works inside that
        // application.
        mainApplication = (MainApplication) activity.getApplication();
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ProductItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductItemViewHolder(inflater.inflate(R.layout.product_list_item, parent, false));
    }

    // No-op listener set while the toggle is changed programmatically
    CompoundButton.OnCheckedChangeListener placeHolderListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };

    @Override
    public void onBindViewHolder(final ProductItemViewHolder holder, final int position) {

        final OrderProduct product = products.get(position);

        holder.tvName.setText(product.getName());
        // Prints the price with two decimals, so 45.5 shows as "₹ 45.50".
        holder.tvPrice.setText(String.format("₹ %.2f", product.getPrice()));
        holder.tvDescription.setText(Html.fromHtml(product.getDescription()));
        holder.tvChangeOptions.setVisibility(View.INVISIBLE);

        // A recycled holder still has the listener from its previous row, and setChecked below
        // would call it and send a request for that row; the no-op listener stops this.
        holder.btEnableDisable.setOnCheckedChangeListener(placeHolderListener);

        if (product.isVeg()) {
            holder.ivIsVeg.setBackgroundResource(R.color.green);
        } else {
            holder.ivIsVeg.setBackgroundResource(R.color.red);
        }

        // Each row starts checked and labelled Enabled, whatever state the product has.
        holder.btEnableDisable.setChecked(true);
        holder.btEnableDisable.setText("Enabled");

        // The real listener is attached only after the checked state is set, so only a user's tap
        // reaches changeItemStatus.
        holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeItemStatus(product, holder, isChecked);
            }
        });

        holder.tvChangeOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void handleChangeOptions(Product product) {
    }

    /**
     * Opens the enable dialog for an inactive product and the disable dialog for an active one,
     * judged by isActiveRightNow.
     */
    public void showEnableDisablePopup(final ProductItemViewHolder holder, final Product product) {

        // The no-op listener stays until a dialog answer or request result puts a real one back,
        // so the toggle does nothing in the meantime.
        holder.btEnableDisable.setOnCheckedChangeListener(placeHolderListener);
        if (!product.isActiveRightNow()) {
            showEnablepopup(holder, product);
        } else {
            showDisablePopup(holder, product);
        }
    }

    /**
     * Confirming calls handleProductClicked; cancelling sets the toggle back to unchecked under
     * the no-op listener, then reattaches the popup listener.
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
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }
        });
        // The dialog is shown only from a MenuActivity, because it needs that activity's support
        // fragment manager; otherwise no dialog appears and the toggle keeps the no-op listener.
        if (activity instanceof MenuActivity) {
            MenuActivity menuActivity = (MenuActivity) activity;
            // Non-cancelable, so the dialog closes only through a confirm or cancel callback, and
            // each of them restores a listener.
            fragemnt.setCancelable(false);
            fragemnt.show(menuActivity.getSupportFragmentManager(), "enable_disable");
        }
    }

    /**
     * Same flow as showEnablepopup, but cancelling sets the toggle back to checked.
     */
    public void showDisablePopup(final ProductItemViewHolder holder, final Product product) {

        CartCancelDialog fragemnt = CartCancelDialog.newInstance("MENU DISABLE", "Do you want to disable this product", 1, null, new CartCancelDialog.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(int status, Object Payload) {
                handleProductClicked(holder, product);
            }

            @Override
            public void onCancel(int status, Object payload) {
                holder.btEnableDisable.setChecked(true);
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }
        });
        if (activity instanceof MenuActivity) {
            MenuActivity menuActivity = (MenuActivity) activity;
            fragemnt.setCancelable(false);
            fragemnt.show(menuActivity.getSupportFragmentManager(), "enable_disable");
        }
    }

    /**
     * isChecked is the toggle's new state, so the request asks the server to match it. The label
     * changes at once, before the server answers.
     */
    private void changeItemStatus(final OrderProduct product, final ProductItemViewHolder holder, final boolean isChecked) {

        String url = "";
        if (isChecked) {
            // For a product id of 42 the path is MENU_ENABLE_DISABLE_PUT followed by "42/enable".
            url = UrlConstant.MENU_ENABLE_DISABLE_PUT + product.getId() + "/enable";
            holder.btEnableDisable.setText("Enabled");
        } else {
            url = UrlConstant.MENU_ENABLE_DISABLE_PUT + product.getId() + "/disable";
            holder.btEnableDisable.setText("Disabled");
        }
        // The holder keeps this product until the answer comes, so the listeners set below stay
        // on this product's row.
        holder.setIsRecyclable(false);
        SimpleHttpAgent<Product> simpleHttpAgent = new SimpleHttpAgent<>(activity, url, new ResponseListener<Product>() {
            @Override
            public void response(Product responseObject) {
                holder.setIsRecyclable(true);

                // Only a successful disable is announced on the application bus, carrying the
                // product id.
                if (!isChecked) {
                    MainApplication.bus.post(new MenuDisableEvent(product.getId()));
                }

                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
                // The no-op listener set just above is replaced straight away; the toggle ends
                // with the changeItemStatus listener.
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        changeItemStatus(product, holder, isChecked);
                    }
                });
            }
        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // On failure the toggle goes back to the state it had before the tap. It is
                // flipped under the no-op listener so the revert sends no request.
                holder.setIsRecyclable(true);
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
                if (holder.btEnableDisable.isChecked()) {
                    holder.btEnableDisable.setChecked(false);
                    holder.btEnableDisable.setText("Disabled");
                } else {
                    holder.btEnableDisable.setChecked(true);
                    holder.btEnableDisable.setText("Enabled");
                }
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        changeItemStatus(product, holder, isChecked);
                    }
                });
            }
        }, Product.class);
        // Sends the PUT with an empty serializer map; the response or error callback above runs
        // when it completes.
        simpleHttpAgent.put(menuEnableDisable, new HashMap<String, JsonSerializer>());
    }

    /**
     * Runs after a confirmed dialog. It changes the product and toggle locally first, then sends
     * the request.
     */
    private void handleProductClicked(final ProductItemViewHolder holder, final Product product) {

        String url = null;
        // The URL is chosen from the product's state before the local change below, so an inactive
        // product is sent to "/enable".
        if (!product.isActiveRightNow()) {
            url = UrlConstant.MENU_ENABLE_DISABLE_PUT + product.getId() + "/enable";
        } else {
            url = UrlConstant.MENU_ENABLE_DISABLE_PUT + product.getId() + "/disable";

        }
        if (product.isActiveRightNow()) {
            product.setStatus(false);
            holder.btEnableDisable.setChecked(false);
            holder.btEnableDisable.setText("Disabled");
        } else {
            product.setStatus(true);
            holder.btEnableDisable.setChecked(true);
            holder.btEnableDisable.setText("Enabled");
        }
        // Recycling is blocked until a callback runs, so the holder and its listeners stay on this
        // product.
        holder.setIsRecyclable(false);
        SimpleHttpAgent<Product> simpleHttpAgent = new SimpleHttpAgent<>(activity, url, new ResponseListener<Product>() {

            @Override
            public void response(Product responseObject) {
                holder.setIsRecyclable(true);
                // After success the toggle goes back to the confirm-dialog path.
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }


        }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                holder.setIsRecyclable(true);
                holder.btEnableDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
                // The product and toggle are set from isActiveRightNow as it reads after the local
                // change above, while the no-op listener is in place.
                if (product.isActiveRightNow()) {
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
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        showEnableDisablePopup(holder, product);
                    }
                });
            }
        }, Product.class);
        simpleHttpAgent.put(menuEnableDisable, new HashMap<String, JsonSerializer>());
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty list.
        return products != null ? products.size() : 0;
    }

    /**
     * The list is replaced without a notify call, so the caller must notify the adapter before the
     * rows change on screen.
     */
    public void changeProducts(List<OrderProduct> products) {
        this.products = products;
    }

}
