/*
 * Builds the header shared by the app's screens. It inflates the header layout, applies Styler's
 * normal shade to the container and general text style to the title and subtitle, and always hides
 * the debug label. Activities place it into their header container with a fragment transaction.
 */
package com.calvevel.crisisresponsedemo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class HeaderFragment extends Fragment {
    private static final String TAG = "HeaderFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_header, container, false);


        RelativeLayout ltAppHeader = v.findViewById(R.id.ltAppHeader);

        TextView tvAppHeader_title = v.findViewById(R.id.tvAppHeader_title);
        TextView ltAppHeader_subtitle = v.findViewById(R.id.ltAppHeader_subtitle);
        TextView ltAppHeader_debug_mode = v.findViewById(R.id.ltAppHeader_debug_mode);

        Styler.style(ltAppHeader, Styler.Shade.normal);

        Styler.style(tvAppHeader_title, Styler.TextType.general);
        Styler.style(ltAppHeader_subtitle, Styler.TextType.general);
        // The debug label is hidden on every creation of the view. Nothing here shows it again.
        ltAppHeader_debug_mode.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        // Only delegates to the superclass. No state is taken from the context.
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
