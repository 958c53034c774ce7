/*
 * Shows the about screen. onCreate applies the current Styler theme, inflates the layout, then
 * InitUI swaps in the shared HeaderFragment, installs the custom toolbar as the action bar and
 * styles the lower panel, credit text and toolbar. The options menu reuses the main menu with the
 * about entry hidden. Picking chat, inventory or settings starts that activity.
 */
package com.calvevel.crisisresponsedemo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AboutActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the views inflated next pick it up.
        Styler.SetTheme(this, Styler.currentTheme);
        setContentView(R.layout.activity_about);
        InitUI();
    }

    private void InitUI(){

        //UI elements:
        //...replace the custom header contents with our fragment.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft =  fm.beginTransaction();
        // Replacing rather than adding means the header container holds a single HeaderFragment.
        ft.replace(R.id.fragment_header, new HeaderFragment());
        ft.commit();

        //...replace action bar with custom toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Asks for the menu to be rebuilt so onCreateOptionsMenu fills the toolbar just installed.
        invalidateOptionsMenu();

        Styler.style((RelativeLayout) findViewById(R.id.ltAboutLower), Styler.Shade.darker);
        Styler.style((TextView) findViewById(R.id.tvAboutDevelopedBy), Styler.TextType.general);
        Styler.style((Toolbar) findViewById(R.id.toolbar), Styler.Shade.normal);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.actMainMenu_chat).setVisible(true);
        menu.findItem(R.id.actMainMenu_inventory).setVisible(true);
        menu.findItem(R.id.actMainMenu_settings).setVisible(true);
        // Only the about entry is hidden, since the user is already on this screen.
        menu.findItem(R.id.actMainMenu_about).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not matched here, such as the hidden about entry, fall through to the superclass
        // handling.
        switch (item.getItemId()){
            case R.id.actMainMenu_chat:
                Intent chatIntent = new Intent(this, MainActivity.class);
                startActivity(chatIntent);
                break;
            case R.id.actMainMenu_inventory:
                Intent inventoryIntent = new Intent(this, InventoryActivity.class);
                startActivity(inventoryIntent);
                break;
            case R.id.actMainMenu_settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                break;

        }
        // The superclass result is returned even when an activity was started above, so no case
        // reports the item as consumed itself.
        return super.onOptionsItemSelected(item);
    }
}
