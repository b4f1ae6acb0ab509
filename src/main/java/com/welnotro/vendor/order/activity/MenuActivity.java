/*
 * Shows the menu-items screen. On first creation it mounts a MenuFragment for the stored user in
 * rl_base_container, and it sets up a toolbar whose back arrow closes the screen. It also declares
 * a bus handler for menu-disable events.
 */
package com.welnotro.vendor.order.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotro.vendor.R;
import com.welnotro.vendor.event.MenuDisableEvent;
import com.welnotro.vendor.order.fragment.MenuFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity {

    /**
     * Container that MenuFragment is added into.
     */
    RelativeLayout rlBaseContainer;
    protected Fragment fragment;
    Toolbar toolbar;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        rlBaseContainer = (RelativeLayout) findViewById(R.id.rl_base_container);
        // Needs only rl_base_container, which setContentView has already inflated, so it can run
        // before the toolbar lookups. A re-created screen keeps the MenuFragment it restored.
        if (savedInstanceState == null) {
            createBaseContainer();
        }

        // The toolbar and title lookups follow setContentView, because both views come from
        // activity_menu.
        toolbar = (Toolbar) findViewById(R.id.tb_global);
        tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        tvTitle.setText("Menu Items");
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen returns to whatever activity started it.
                finish();
            }
        });


    }

    private void createBaseContainer() {
        // The user id comes from the private "sh_pref" preferences and is 0 when "user_id" was
        // never saved. The "Home" argument is passed through to the fragment as is.
        fragment = MenuFragment.newInstance(getApplicationContext().getSharedPreferences("sh_pref", Context.MODE_PRIVATE).getLong("user_id", 0), "Home");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This is tagged "vendor" like the order screens. No tag check is made here, because
        // onCreate only calls it when there is no saved state.
        fragmentManager.beginTransaction().add(R.id.rl_base_container, fragment, "vendor").commit();
    }

    @Subscribe
    public void handleMenuDisableEvent(MenuDisableEvent menuDisableEvent){
        ArrayList<Long> menuIds = new ArrayList<>();
        menuIds.add(menuDisableEvent.getMenuId());
    }


}
