/*
 * Settings screen where the user picks a colour theme from a spinner and resets the game behind a
 * confirming checkbox. onCreate applies the current theme before inflating the layout. InitUI then
 * adds the shared header fragment and toolbar, wires the reset button, spinner and checkbox, and
 * styles the layout. Picking a different theme applies it through Styler and recreates the
 * activity so the new theme is inflated, and the options menu links to the chat, inventory and
 * about screens.
 */
package com.calvevel.crisisresponsedemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";
    /**
     * Holds this activity so the anonymous listeners, where this refers to the listener itself,
     * can pass it to Styler and recreate it.
     */
    Activity settingsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, since a theme has to be set before the layout is inflated
        // for the views to take it.
        Styler.SetTheme(this, Styler.currentTheme); // apply loaded theme to this activity and all children
        setContentView(R.layout.activity_settings);

        settingsActivity = this;

        InitUI();
    }

    private void InitUI() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        HeaderFragment headerFragment = new HeaderFragment();
        fragmentTransaction.replace(R.id.fragment_header, headerFragment);
        fragmentTransaction.commit(); // save the changes

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        invalidateOptionsMenu();

        // The click only resets the game. Whether the button can be clicked is set by the checkbox
        // listener in SetResetGame.
        Button btnSettings_resetGame = findViewById(R.id.btnSettings_resetGame);
        btnSettings_resetGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetGame();
            }
        });

        SetSpinner();

        SetResetGame();

        StyleUI();
    }

    private void SetSpinner() {
        // Spinner positions 0 to 3 map to dark, medium, bright and amoled, both here and in the
        // listener's switch, so the two must stay in the same order as the spinner's entries.
        Spinner spnSettings_theme = findViewById(R.id.spnSettings_theme);

        // bind last picked theme to spinner's current value as defined by the user in their last session
        switch (Styler.currentTheme) {
            case dark: spnSettings_theme.setSelection(0); break;
            case medium: spnSettings_theme.setSelection(1); break;
            case bright: spnSettings_theme.setSelection(2); break;
            case amoled: spnSettings_theme.setSelection(3); break;
        }
        // The listener is attached after the selection is set. Each case returns when the picked
        // theme is already current, so a selection matching the loaded theme, such as the one set
        // above, leaves the activity as it is. Otherwise the theme is applied and the activity is
        // recreated so its layout is inflated again under the new theme.
        spnSettings_theme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        if (Styler.currentTheme == Styler.ThemeType.dark) {
                            return;
                        }
                        Styler.SetTheme(settingsActivity, Styler.ThemeType.dark);
                        settingsActivity.recreate();
                        break;

                    case 1:
                        if (Styler.currentTheme == Styler.ThemeType.medium) {
                            return;
                        }
                        Styler.SetTheme(settingsActivity, Styler.ThemeType.medium);
                        settingsActivity.recreate();
                        break;

                    case 2:
                        if (Styler.currentTheme == Styler.ThemeType.bright) {
                            return;
                        }
                        Styler.SetTheme(settingsActivity, Styler.ThemeType.bright);
                        settingsActivity.recreate();
                        break;

                    case 3:
                        if (Styler.currentTheme == Styler.ThemeType.amoled) {
                            return;
                        }
                        Styler.SetTheme(settingsActivity, Styler.ThemeType.amoled);
                        settingsActivity.recreate();
                        break;
                }
                recreate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void SetResetGame() {
        CheckBox chkSettings_ResetGame = findViewById(R.id.chkSettings_ResetGame);
        final Button btnSettings_resetGame = findViewById(R.id.btnSettings_resetGame);
        // Checking the box enables the reset button and unchecking disables it again, and each
        // change restyles the button with the same flag, so a reset takes two deliberate taps.
        chkSettings_ResetGame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnSettings_resetGame.setEnabled(true);
                    Styler.style(btnSettings_resetGame, true);
                } else {
                    btnSettings_resetGame.setEnabled(false);
                    Styler.style(btnSettings_resetGame, false);
                }
            }
        });
    }

    private void StyleUI() {
        Styler.style((RelativeLayout) findViewById(R.id.ltSettingsLower), Styler.Shade.darker);
        Styler.style((RelativeLayout) findViewById(R.id.ltSettingsHeader), Styler.Shade.lighter);
        Styler.style((LinearLayout) findViewById(R.id.ltSettingsBottom), Styler.Shade.lighter);

        Styler.style((Toolbar) findViewById(R.id.toolbar), Styler.Shade.normal);

        Styler.style((TextView) findViewById(R.id.tvSettingsHeader_text), Styler.TextType.general);
        Styler.style((TextView) findViewById(R.id.tvSettings_labelTheme), Styler.TextType.general);

        Styler.style((CheckBox) findViewById(R.id.chkSettings_ResetGame));
    }

    /**
     * Leaves the reset itself to Utils and only confirms it with a short toast. This screen stays
     * open.
     */
    private void ResetGame() {
        Utils.ResetGame();
        Toast.makeText(this, "Game has been reset.", Toast.LENGTH_SHORT).show();
    }

    // MENUS

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main menu and hides the settings item, since this screen is already showing,
        // while chat, inventory and about stay visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem chat = menu.findItem(R.id.actMainMenu_chat);
        chat.setVisible(true);
        MenuItem inventory = menu.findItem(R.id.actMainMenu_inventory);
        inventory.setVisible(true);
        MenuItem settings = menu.findItem(R.id.actMainMenu_settings);
        settings.setVisible(false);
        MenuItem about = menu.findItem(R.id.actMainMenu_about);
        about.setVisible(true);

        return true;
    }

    /**
     * Each known item starts its screen with a new intent. The item is then handed to super in
     * every case, known or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actMainMenu_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.actMainMenu_chat:
                startActivity(new Intent(this, MainActivity.class));
                break;

            case R.id.actMainMenu_inventory:
                startActivity(new Intent(this, InventoryActivity.class));
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
