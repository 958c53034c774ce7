/*
 * Keeps one app-wide set of theme colors in public static ints and paints Android views with them.
 * Init stores a Context and opens the app's private SharedPreferences. SetTheme fills every color
 * from the resources of the chosen ThemeType, applies the matching style to an Activity, and saves
 * the theme name; LoadCurrentTheme only reads that name back into currentTheme. The style
 * overloads just read the static colors, so they paint with the int default 0 until SetTheme has
 * run at least once.
 */
package com.calvevel.crisisresponsedemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/*
You must call Styler.Init() before doing anything else with the Styler
 */
public final class Styler {
    /**
     * Palette shared by the whole process: SetTheme writes these and the style overloads read
     * them, so a theme change reaches only views styled after it.
     */
    public static int generalBackgroundColor;
    public static int generalBackgroundDarkerColor;
    public static int generalBackgroundLighterColor;
    public static int generalBackgroundAccentColor;
    public static int inputBackgroundColor;
    public static int outputBackgroundColor;
    public static int responseBackgroundColor;
    public static int generalTextColor;
    public static int invertedTextColor;
    public static int accentTextColor;
    public static int inputTextColor;
    public static int outputTextColor;
    public static int responseTextColor;




    /**
     * Set by LoadCurrentTheme or SetTheme and null before either runs; SaveCurrentTheme stores its
     * enum name, which is the same lowercase text LoadCurrentTheme matches.
     */
    public static ThemeType currentTheme;


    /**
     * Stays null until Init runs, and LoadCurrentTheme and SaveCurrentTheme use that null as their
     * not-initialized check.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Holds the editor from the latest save; it is taken fresh from sharedPreferences on each
     * save.
     */
    private static SharedPreferences.Editor spEditor;
    /**
     * Source of color resources for SetTheme, which uses it without checking that Init has set it.
     */
    private static Context context;


    private static final String TAG = "Styler";



    /**
     * Calling Init again replaces both the stored Context and the preferences handle.
     */
    public static void Init(Context context) {
        Styler.context = context;
        // The preferences file name comes from Utils.SAVENAME, and MODE_PRIVATE limits the file to
        // this app.
        sharedPreferences = context.getSharedPreferences(Utils.SAVENAME, Context.MODE_PRIVATE);
    }


    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Styler() {
    }


    // RESPONDER SPECIFIC STYLES

    public static void style(CardView cardView, String cardType) {
        // Trimming and lowercasing lets " Input " match "input"; a type matching no case leaves
        // the card unchanged, and a null cardType throws before the switch.
        switch (cardType.trim().toLowerCase())
        {
            case "input":
                cardView.setCardBackgroundColor(inputBackgroundColor);
                break;
            case "output":
                cardView.setCardBackgroundColor(outputBackgroundColor);
                break;
            case "response":
                cardView.setCardBackgroundColor(responseBackgroundColor);
                // A "response" card must contain a view with id tvResponse_text, since
                // setTextColor is called on the lookup result without a null check.
                TextView tvResponse = cardView.findViewById(R.id.tvResponse_text);
                tvResponse.setTextColor(responseTextColor);
                break;
        }
    }








    // GENERAL STYLES

    public static void style(CheckBox checkBox) {
        checkBox.setTextColor(generalTextColor);
    }

    public static void style(Button button, Boolean isAccentColored) {
        // isAccentColored is a boxed Boolean, so a null value throws when it is unboxed here.
        if (isAccentColored)
        {
            button.setTextColor(accentTextColor);
        }
        else
        {
            button.setTextColor(generalTextColor);
        }

    }

    public static void style(TextView textView, TextType textType) {
        // Each TextType maps to its own text color; input and output text use separate colors from
        // the input and output card backgrounds.
        switch (textType)
        {
            case general:
                textView.setTextColor(generalTextColor);
                break;
            case inverted:
                textView.setTextColor(invertedTextColor);
                break;
            case accented:
                textView.setTextColor(accentTextColor);
                break;
            case input:
                textView.setTextColor(inputTextColor);
                break;
            case output:
                textView.setTextColor(outputTextColor);
                break;
            case response:
                textView.setTextColor(responseTextColor);
                break;
        }
    }


    /**
     * This and the Toolbar, LinearLayout and RelativeLayout overloads share one mapping: normal,
     * darker and lighter pick the matching general background color.
     */
    public static void style(RecyclerView recyclerView, Shade shade) {
        switch (shade)
        {
            case normal:
                recyclerView.setBackgroundColor(generalBackgroundColor);
                break;
            case darker:
                recyclerView.setBackgroundColor(generalBackgroundDarkerColor);
                break;
            case lighter:
                recyclerView.setBackgroundColor(generalBackgroundLighterColor);
                break;
        }
    }




    public static void style(Toolbar toolbar, Shade shade) {
        switch (shade)
        {
            case normal:
                toolbar.setBackgroundColor(generalBackgroundColor);
                break;
            case darker:
                toolbar.setBackgroundColor(generalBackgroundDarkerColor);
                break;
            case lighter:
                toolbar.setBackgroundColor(generalBackgroundLighterColor);
                break;
        }
    }

    public static void style(LinearLayout linearLayout, Shade shade) {
        switch (shade)
        {
            case normal:
                linearLayout.setBackgroundColor(generalBackgroundColor);
                break;
            case darker:
                linearLayout.setBackgroundColor(generalBackgroundDarkerColor);
                break;
            case lighter:
                linearLayout.setBackgroundColor(generalBackgroundLighterColor);
                break;
        }
    }

    public static void style(RelativeLayout relativeLayout, Shade shade) {
        switch (shade)
        {
            case normal:
                relativeLayout.setBackgroundColor(generalBackgroundColor);
                break;
            case darker:
                relativeLayout.setBackgroundColor(generalBackgroundDarkerColor);
                break;
            case lighter:
                relativeLayout.setBackgroundColor(generalBackgroundLighterColor);
                break;
        }
    }





    /**
     * Restores only the theme choice; it does not load colors or call SetTheme, so the palette
     * stays as it was until SetTheme runs.
     */
    public static void LoadCurrentTheme() {
        if (sharedPreferences == null)
        {
            Log.e(TAG, "LoadCurrentTheme: Styler ERROR: Styler must first be initialized with Styler.Init(context), and it wasn't." );
            return;
        }

        // Reads the "theme" key that SaveCurrentTheme writes.
        String theme = sharedPreferences.getString("theme", null);
        // With nothing saved yet, such as on first launch, the theme defaults to dark.
        if (theme == null)
        {
            currentTheme = ThemeType.dark;
        }
        else
        {
            // Matching trims and ignores case, so a stored "Bright " selects bright; a stored
            // value that matches none of the four leaves currentTheme unchanged, which may still
            // be null.
            if (theme.trim().equalsIgnoreCase( "dark" ) )
            {
                currentTheme = ThemeType.dark;
            }
            else if (theme.trim().equalsIgnoreCase( "medium" ) )
            {
                currentTheme = ThemeType.medium;
            }
            else if (theme.trim().equalsIgnoreCase( "bright" ) )
            {
                currentTheme = ThemeType.bright;
            }
            else if (theme.trim().equalsIgnoreCase( "amoled" ) )
            {
                currentTheme = ThemeType.amoled;
            }
        }

        //todo apply the theme as well?
    }


    /**
     * Persists the current theme; it is called only from SetTheme, after currentTheme has been
     * set.
     */
    private static void SaveCurrentTheme() {
        if (sharedPreferences == null)
        {
            Log.e(TAG, "LoadCurrentTheme: Styler ERROR: Styler must first be initialized with Styler.Init(context), and it wasn't." );
            return;
        }

        // apply() queues the write to disk without blocking, so a read right after may still see
        // the earlier file contents.
        spEditor = sharedPreferences.edit();
        // Enum toString gives the constant name, such as "amoled", which LoadCurrentTheme
        // recognizes again.
        spEditor.putString("theme", currentTheme.toString());
        spEditor.apply();
    }


    /**
     * Init must have run first, because every case reads color resources through the stored
     * context.
     */
    public static void SetTheme(Activity activity, ThemeType themeType) {
        // Assigned before the switch so that SaveCurrentTheme at the end stores this theme.
        currentTheme = themeType;

        // Every case sets all thirteen palette colors from resources named with that theme's
        // prefix; a new theme needs the same thirteen color resources plus a style.
        switch (themeType)
        {
            case dark:
                generalBackgroundColor = ContextCompat.getColor(context, R.color.Dark_generalBackgroundColor);
                generalBackgroundDarkerColor = ContextCompat.getColor(context, R.color.Dark_generalBackgroundDarkerColor);
                generalBackgroundLighterColor = ContextCompat.getColor(context, R.color.Dark_generalBackgroundLighterColor);
                generalBackgroundAccentColor = ContextCompat.getColor(context, R.color.Dark_generalBackgroundAccentColor);
                outputBackgroundColor = ContextCompat.getColor(context, R.color.Dark_outputBackgroundColor);
                inputBackgroundColor = ContextCompat.getColor(context, R.color.Dark_inputBackgroundColor);
                responseBackgroundColor = ContextCompat.getColor(context, R.color.Dark_responseBackgroundColor);
                generalTextColor = ContextCompat.getColor(context, R.color.Dark_generalTextColor);
                invertedTextColor = ContextCompat.getColor(context, R.color.Dark_invertedTextColor);
                accentTextColor = ContextCompat.getColor(context, R.color.Dark_accentTextColor);
                inputTextColor = ContextCompat.getColor(context, R.color.Dark_inputTextColor);
                outputTextColor = ContextCompat.getColor(context, R.color.Dark_outputTextColor);
                responseTextColor = ContextCompat.getColor(context, R.color.Dark_responseTextColor);
                // Activity.setTheme affects only views inflated after it, so it is called before
                // the activity builds its layout.
                activity.setTheme(R.style.DarkTheme);
                break;
            case medium:
                generalBackgroundColor = ContextCompat.getColor(context, R.color.Medium_generalBackgroundColor);
                generalBackgroundDarkerColor = ContextCompat.getColor(context, R.color.Medium_generalBackgroundDarkerColor);
                generalBackgroundLighterColor = ContextCompat.getColor(context, R.color.Medium_generalBackgroundLighterColor);
                generalBackgroundAccentColor = ContextCompat.getColor(context, R.color.Medium_generalBackgroundAccentColor);
                outputBackgroundColor = ContextCompat.getColor(context, R.color.Medium_outputBackgroundColor);
                inputBackgroundColor = ContextCompat.getColor(context, R.color.Medium_inputBackgroundColor);
                responseBackgroundColor = ContextCompat.getColor(context, R.color.Medium_responseBackgroundColor);
                generalTextColor = ContextCompat.getColor(context, R.color.Medium_generalTextColor);
                invertedTextColor = ContextCompat.getColor(context, R.color.Medium_invertedTextColor);
                outputTextColor = ContextCompat.getColor(context, R.color.Medium_outputTextColor);
                accentTextColor = ContextCompat.getColor(context, R.color.Medium_accentTextColor);
                inputTextColor = ContextCompat.getColor(context, R.color.Medium_inputTextColor);
                responseTextColor = ContextCompat.getColor(context, R.color.Medium_responseTextColor);
                activity.setTheme(R.style.MediumTheme);
                break;
            case bright:
                generalBackgroundColor = ContextCompat.getColor(context, R.color.Bright_generalBackgroundColor);
                generalBackgroundDarkerColor = ContextCompat.getColor(context, R.color.Bright_generalBackgroundDarkerColor);
                generalBackgroundLighterColor = ContextCompat.getColor(context, R.color.Bright_generalBackgroundLighterColor);
                generalBackgroundAccentColor = ContextCompat.getColor(context, R.color.Bright_generalBackgroundAccentColor);
                outputBackgroundColor = ContextCompat.getColor(context, R.color.Bright_outputBackgroundColor);
                inputBackgroundColor = ContextCompat.getColor(context, R.color.Bright_inputBackgroundColor);
                responseBackgroundColor = ContextCompat.getColor(context, R.color.Bright_responseBackgroundColor);
                generalTextColor = ContextCompat.getColor(context, R.color.Bright_generalTextColor);
                invertedTextColor = ContextCompat.getColor(context, R.color.Bright_invertedTextColor);
                outputTextColor = ContextCompat.getColor(context, R.color.Bright_outputTextColor);
                accentTextColor = ContextCompat.getColor(context, R.color.Bright_accentTextColor);
                inputTextColor = ContextCompat.getColor(context, R.color.Bright_inputTextColor);
                responseTextColor = ContextCompat.getColor(context, R.color.Bright_responseTextColor);
                activity.setTheme(R.style.BrightTheme);
                break;
            case amoled:
                generalBackgroundColor = ContextCompat.getColor(context, R.color.Amoled_generalBackgroundColor);
                generalBackgroundDarkerColor = ContextCompat.getColor(context, R.color.Amoled_generalBackgroundDarkerColor);
                generalBackgroundLighterColor = ContextCompat.getColor(context, R.color.Amoled_generalBackgroundLighterColor);
                generalBackgroundAccentColor = ContextCompat.getColor(context, R.color.Amoled_generalBackgroundAccentColor);
                outputBackgroundColor = ContextCompat.getColor(context, R.color.Amoled_outputBackgroundColor);
                inputBackgroundColor = ContextCompat.getColor(context, R.color.Amoled_inputBackgroundColor);
                responseBackgroundColor = ContextCompat.getColor(context, R.color.Amoled_responseBackgroundColor);
                generalTextColor = ContextCompat.getColor(context, R.color.Amoled_generalTextColor);
                invertedTextColor = ContextCompat.getColor(context, R.color.Amoled_invertedTextColor);
                outputTextColor = ContextCompat.getColor(context, R.color.Amoled_outputTextColor);
                accentTextColor = ContextCompat.getColor(context, R.color.Amoled_accentTextColor);
                inputTextColor = ContextCompat.getColor(context, R.color.Amoled_inputTextColor);
                responseTextColor = ContextCompat.getColor(context, R.color.Amoled_responseTextColor);
                activity.setTheme(R.style.AmoledTheme);
                break;
        }

        // Saves on every call, even when the theme is unchanged.
        SaveCurrentTheme();
    }





    /**
     * Picks one of the general background colors for the layout and toolbar overloads.
     */
    public enum Shade
    {
        normal,
        darker,
        lighter
    }

    /**
     * Picks the text color used by the TextView overload.
     */
    public enum TextType
    {
        general,
        inverted,
        accented,
        output,
        input,
        response
    }

    /**
     * Constant names are lowercase so that toString output matches the strings LoadCurrentTheme
     * compares against.
     */
    public enum ThemeType
    {
        dark,
        medium,
        bright,
        amoled
    }
}
