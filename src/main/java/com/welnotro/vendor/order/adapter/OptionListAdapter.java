/*
 * Shows one product's option list as RecyclerView rows: SubProduct entries as plain header rows
 * and OptionItem entries as rows with an enable/disable switch. Turning an item off is first
 * checked against its sub-product's minimum selection and refused below it. Otherwise the item's
 * model changes at once and a POST request sends the new state together with a location id read
 * from shared preferences. The switch and model are set back if the request fails. As in the menu
 * adapter, a do-nothing listener is attached while code sets a switch, and the real one is
 * attached only afterwards.
 */
package com.welnotro.vendor.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonSerializer;
import com.welnotro.vendor.MainApplication;
import com.welnotro.vendor.R;
import com.welnotro.vendor.model.EnableOptionItem;
import com.welnotro.vendor.model.OptionItem;
import com.welnotro.vendor.model.Product;
import com.welnotro.vendor.model.SubProduct;
import com.welnotro.vendor.network.ContextErrorListener;
import com.welnotro.vendor.network.ResponseListener;
import com.welnotro.vendor.network.SimpleHttpAgent;
import com.welnotro.vendor.network.UrlConstant;
import com.welnotro.vendor.order.adapter.viewholder.OptionViewHolder;

import java.util.HashMap;

public class OptionListAdapter extends RecyclerView.Adapter<OptionViewHolder> {

    /**
     * View types returned by getItemViewType: OPTION for sub-product header rows, OPTION_ITEM for
     * switchable option items.
     */
    final int OPTION = 1;
    final int OPTION_ITEM = 2;

    Product product ;

    LayoutInflater inflater;

    Activity activity;


    /**
     * Sent with every status change; read once in the constructor.
     */
    long locationId;

    MainApplication mainApplication;

    ProgressBar pbMenuEnable;

    // Listener that ignores changes while the switch state is set programmatically
    CompoundButton.OnCheckedChangeListener placeHolderListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


        }
    };

    public OptionListAdapter(Activity activity, Product product, ProgressBar pbMenuEnable) {
        this.activity = activity;
        this.product = product;
        this.pbMenuEnable = pbMenuEnable;
        mainApplication = (MainApplication)activity.getApplication();
        inflater = LayoutInflater.from(activity);
        SharedPreferences sharedPreferences  = activity.getSharedPreferences("sh_pref", Context.MODE_PRIVATE);

        // Falls back to 1 when no "locationId" is stored in the "sh_pref" preferences.
        locationId  = sharedPreferences.getLong("locationId",1);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OptionViewHolder optionViewHolder = null;
        switch (viewType) {
            case OPTION:
                optionViewHolder =  new OptionViewHolder(inflater.inflate(R.layout.option_list_item, parent, false));
                break;
            case OPTION_ITEM:
                optionViewHolder =  new OptionViewHolder(inflater.inflate(R.layout.option_item_list_item, parent, false));
                break;
            // Not reached while getItemViewType returns only the two types above.
            default:
                optionViewHolder =  new OptionViewHolder(inflater.inflate(R.layout.product_list_item, parent, false));
        }
        return optionViewHolder;
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {

        // The list may hold only OptionItem and SubProduct objects; anything else throws
        // ClassCastException at the cast in the else branch.
        Object object = product.getOptionList().get(position);

        if(object instanceof OptionItem) {
            final OptionItem optionItem  = (OptionItem) object;
            holder.tvName.setText(optionItem.getName());
            // Set before setChecked so a recycled holder's earlier listener doesn't fire for this
            // item.
            holder.swEnableDisable.setOnCheckedChangeListener(placeHolderListener);
            if(optionItem.isActive()) {
                holder.swEnableDisable.setChecked(true);
                holder.swEnableDisable.setText("Enabled");
            } else {
                holder.swEnableDisable.setChecked(false);
                holder.swEnableDisable.setText("Disabled");
            }
            holder.swEnableDisable.setOnCheckedChangeListener(new OnCheckedListener(holder,optionItem));
        }
        else {
            SubProduct subProduct  = (SubProduct) object;
            holder.tvName.setText(subProduct.getName());
        }
    }

    /**
     * Holds the row and item so a toggle can check the minimum rule and then send the change.
     */
    class OnCheckedListener implements CompoundButton.OnCheckedChangeListener {
        OptionViewHolder optionViewHolder;
        OptionItem optionItem;
        public OnCheckedListener(OptionViewHolder optionViewHolder, OptionItem optionItem) {
            this.optionViewHolder = optionViewHolder;
            this.optionItem = optionItem;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            boolean isChecked = b;
            int minimumOptionsToSelect = 0;
            int enabledOptionItemCount = 0;
            // Finds the sub-product whose id equals the item's menu option id and counts its items
            // whose isActive() is true; the loop stops at the first match.
            for(SubProduct subProduct: product.getOptionResponse().getSubProducts()) {
                if(subProduct.getId() != optionItem.getMenuOptionId())  {
                    continue;
                }
                minimumOptionsToSelect  = subProduct.getMinimumSelection();
                for(OptionItem optionItemCheck: subProduct.getMenuOptionsItems()) {
                    if(optionItemCheck.isActive()) {
                        enabledOptionItemCount++;
                    }
                }
                break;
            }
            // With a minimum of 1 and two active items, turning one off gives 2 <= 1, false, so it
            // goes ahead; with only one active, 1 <= 1 refuses it. If no sub-product matched, both
            // are 0 and every switch-off is refused.
            if(!isChecked && enabledOptionItemCount <= minimumOptionsToSelect) {
                Toast.makeText(activity,"Minimum number of option Items to be enabled is "+minimumOptionsToSelect, Toast.LENGTH_SHORT).show();
                // toggle() moves the switch back to on after the refusal.
                optionViewHolder.swEnableDisable.toggle();
                return;
            }
            handleCheckedChanged(optionViewHolder, optionItem, b);
        }
    }
    private void handleCheckedChanged(final OptionViewHolder holder,
                                      final OptionItem optionItem, final boolean isChecked)  {

        // The placeholder is attached so the error path's setChecked doesn't run the minimum check
        // again.
        holder.swEnableDisable.setOnCheckedChangeListener(placeHolderListener);
        // The model changes before the request and is set back only in the error callback.
        optionItem.setEnabled(isChecked);
        String url = UrlConstant.OPTION_STATUS_CHANGE;
        SimpleHttpAgent<OptionItem> optionItemSimpleHttpAgent = new SimpleHttpAgent<>(activity, url,
                new ResponseListener<OptionItem>() {
                    @Override
                    public void response(OptionItem responseObject) {
                        optionItem.setEnabled(isChecked);
                        holder.swEnableDisable.setOnCheckedChangeListener(new OnCheckedListener(holder, optionItem));
                        // Rebinds the row from the model at its current adapter position, which
                        // also restores the real listener and label.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                }, new ContextErrorListener() {
            @Override
            public void handleError(int errorCode, String error) {
                // Reverts both the switch and the model to the state before the toggle.
                holder.swEnableDisable.setChecked(!isChecked);
                optionItem.setEnabled(!isChecked);
                holder.swEnableDisable.setOnCheckedChangeListener(new OnCheckedListener(holder, optionItem));
            }
        }, OptionItem.class
        );
        EnableOptionItem enableOptionItem = new EnableOptionItem();
        // Request body: the new state, the location id and the item's id, sent by POST to
        // OPTION_STATUS_CHANGE.
        enableOptionItem.setActive(isChecked).setLocationId(locationId).setOptionItemId(optionItem.getId());
        optionItemSimpleHttpAgent.post(enableOptionItem, new HashMap<String, JsonSerializer>());


    }
    @Override
    public int getItemCount() {
        // A null product counts as empty; otherwise getOptionList must not be null.
        return product != null ? product.getOptionList().size() : 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Any entry that is not an OptionItem is treated as a header.
        Object obj = product.getOptionList().get(position);
        if(obj instanceof OptionItem) {
            return OPTION_ITEM;
        }
        return OPTION;
    }
}
