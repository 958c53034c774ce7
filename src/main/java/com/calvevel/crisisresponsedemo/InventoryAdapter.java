/*
 * Binds the shared inventory list from Utils to grid cards. Each card shows the entry's attachment
 * as a drawable resource and opens ItemViewDiag for that entry on tap. ChatAdapter adds entries to
 * this list when an output with an attachment is revealed, after it has resolved their
 * attachment_id.
 */
package com.calvevel.crisisresponsedemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.crisisresponsedemo.Models.DBEntry;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.ViewHolder> {
    private static final String TAG = "InventoryAdapter";
    private Context context;
    private InventoryActivity inventoryActivity;

    public InventoryAdapter(Context context){
        this.context = context;
        // The cast means the adapter only works with an InventoryActivity, whose fragment manager
        // shows the dialog.
        this.inventoryActivity = (InventoryActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_inventory_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Indexes the shared list by the holder's current adapter position, the same list that
        // getItemCount measures.
        final DBEntry currentEntry = Utils.getInventoryItems().get(holder.getAdapterPosition());

        //IMAGE
        holder.ivInventoryItem_image.setImageResource(currentEntry.getAttachment_id());

        // A fresh listener is set on every bind, so a recycled card opens the entry it now shows.
        holder.cvInventoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ItemViewDiag(currentEntry).show(inventoryActivity.getSupportFragmentManager(), "");
            }
        });

    }

    @Override
    public int getItemCount() {
        return Utils.getInventoryItems().size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvInventoryItem;
        private ImageView ivInventoryItem_image;

        ViewHolder(View itemView) {
            super(itemView);
            cvInventoryItem = itemView.findViewById(R.id.cvInventoryItem);
            ivInventoryItem_image = itemView.findViewById(R.id.ivInventoryItem_image);
        }
    }


}
