/*
 * Shows one DBEntry in a dialog, with its attachment drawable in a zoomable PhotoView and its text
 * below, styled through Styler. The constructor stores the entry in a field and also as JSON in
 * the fragment arguments. onCreateDialog uses the field when it is set and otherwise rebuilds the
 * entry from that JSON, then inflates, fills and styles the layout and wraps it in an AlertDialog.
 */
package com.calvevel.crisisresponsedemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.calvevel.crisisresponsedemo.Models.DBEntry;

public class ItemViewDiag extends DialogFragment {

    private static final String TAG = "ItemViewDiag";

    /**
     * Only the one-argument constructor sets this. On a re-created instance it stays null until
     * onCreateDialog restores it from the arguments.
     */
    private DBEntry entry;

    /**
     * The fragment framework calls this empty constructor when it re-creates the dialog, so the
     * entry then comes only from the arguments.
     */
    public ItemViewDiag() {
    }

    public ItemViewDiag(DBEntry dbEntry) {
        this.entry = dbEntry;
        // The entry also goes into the arguments, from which a re-created dialog (after a rotation,
        // for example) reads it.
        Bundle arguments = new Bundle();
        arguments.putString("entry", new Gson().toJson(dbEntry));
        setArguments(arguments);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Only a re-created fragment takes the Gson path, and the "entry" key must match the one
        // written in the constructor.
        if (entry == null)
            entry = new Gson().fromJson(getArguments().getString("entry"), DBEntry.class);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_item_view, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        PhotoView imageView = dialogView.findViewById(R.id.pvItemView_image);
        TextView textView = dialogView.findViewById(R.id.tvItemView_text);

        // The attachment id is used directly as a drawable resource id. Zero or less leaves the
        // image empty and only logs the entry id.
        if (entry.getAttachment_id() > 0)
            imageView.setImageResource(entry.getAttachment_id());
        else
            Log.e(TAG, "onCreateDialog: ERROR on image loading. dbEntry's attachment_id is null! dbEntry id=" + entry.getId());

        textView.setText(entry.getText());

        // styles
        Styler.style(textView, Styler.TextType.general);
        TextView tvHeader = dialogView.findViewById(R.id.tvItemView_label);
        Styler.style(tvHeader, Styler.TextType.general);

        LinearLayout LtItemView = dialogView.findViewById(R.id.ltItemView);
        Styler.style(LtItemView, Styler.Shade.normal);

        return builder.create();
    }
}
