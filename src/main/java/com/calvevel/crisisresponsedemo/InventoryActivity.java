/*
 * Shows the collected inventory items from Utils.getInventoryItems() in a three-column grid
 * through InventoryAdapter. Setup follows the other screens: theme first, then layout, the shared
 * HeaderFragment, the custom toolbar as action bar, and Styler shades. The options menu hides the
 * inventory entry, and picking about, chat or settings starts that activity.
 */
package com.calvevel.crisisresponsedemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InventoryActivity extends AppCompatActivity {
    private static final String TAG = "InventoryActivity";
    private RecyclerView rvInventory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views pick it up.
        Styler.SetTheme(this, Styler.currentTheme);
        setContentView(R.layout.activity_inventory);

        // RecyclerView
        rvInventory = findViewById(R.id.rvInventory);
        // InventoryAdapter casts its context to InventoryActivity, so it has to be given this
        // activity.
        InventoryAdapter inventoryAdapter = new InventoryAdapter(this);
        rvInventory.setAdapter(inventoryAdapter);
        // Three cells per row, for example seven items fill two full rows and one cell of a third.
        GridLayoutManager glm = new GridLayoutManager(this, 3);
        rvInventory.setLayoutManager(glm);

        //UI elements:
        //...replace the custom header contents with our fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft =  fm.beginTransaction();
        ft.replace(R.id.fragment_header, new HeaderFragment());
        ft.commit();

        //...replace action bar with custom toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Rebuilds the menu so onCreateOptionsMenu fills the toolbar just installed.
        invalidateOptionsMenu();


        LinearLayout ltInventoryLower = findViewById(R.id.ltInventoryLower);
        Styler.style(ltInventoryLower, Styler.Shade.darker);
        Styler.style((Toolbar) findViewById(R.id.toolbar), Styler.Shade.normal);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.actMainMenu_chat).setVisible(true);
        // Only the inventory entry is hidden, since it would reopen this screen.
        menu.findItem(R.id.actMainMenu_inventory).setVisible(false);
        menu.findItem(R.id.actMainMenu_settings).setVisible(true);
        menu.findItem(R.id.actMainMenu_about).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each selection starts a new activity instance. Ids not listed here, including the hidden
        // inventory entry, go to the superclass.
        switch (item.getItemId()){
            case R.id.actMainMenu_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.actMainMenu_chat:
                Intent chatIntent = new Intent(this, MainActivity.class);
                startActivity(chatIntent);
                break;
            case R.id.actMainMenu_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

        }
        // The superclass result is returned even when an activity was started.
        return super.onOptionsItemSelected(item);
    }
}
