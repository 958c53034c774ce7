/*
 * Binds the list from Utils.getDisplayedChatEntries() to chat cards and drives the pacing of the
 * chat. Input entries appear at once, indented on the right, and are marked processed. Output
 * entries are indented on the left and resolve their attachment image. If an output entry is not
 * yet processed, binding starts ASyncUpdateChat, which sleeps for a time based on text length,
 * reveals the card, records attachments in the inventory and marks entries typed. It then waits
 * out the entry's pause, by scheduled alarm or by AsyncPauseDuration, or runs its followups
 * straight away. The DBEntry flags typed, processed and waitCompleted carry this state between
 * binds and tasks.
 */
package com.calvevel.crisisresponsedemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.calvevel.crisisresponsedemo.Models.DBEntry;

import java.util.Calendar;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private static final String TAG = "ChatAdapter";
    private Context context;
    private MainActivity mainActivity;
    private ASyncUpdateChat asyncUpdateChat;

    ChatAdapter(Context context) {
        this.context = context;
        // The cast means this adapter may only be built with a MainActivity as its context.
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_chat_entry, parent, false);
        return new ChatAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Reads by the holder's current adapter position rather than the bound position argument.
        final DBEntry currentEntry = Utils.getDisplayedChatEntries().get(holder.getAdapterPosition());

        holder.tvChatEntry_text.setText(currentEntry.getText());

        //IMAGE
        holder.pvChatEntry_image.setVisibility(View.GONE);
        // Holders are recycled, so the image and both click listeners from any earlier entry are
        // cleared before this entry sets its own.
        holder.pvChatEntry_image.setImageResource(0);
        holder.pvChatEntry_image.setOnClickListener(null);
        holder.cvChatEntry.setOnClickListener(null);

        if (currentEntry.getType().equalsIgnoreCase("input")) {
            holder.tvChatEntry_isTyping.setVisibility(View.GONE);
            holder.tvChatEntry_text.setVisibility(View.VISIBLE);

            Styler.style(holder.cvChatEntry, "input");
            Styler.style(holder.tvChatEntry_text, Styler.TextType.input);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A 120-pixel right margin against 6 on the other sides pushes input cards to one
            // side. Output cards below mirror it with a 120 left margin.
            params.setMargins(6, 6, 120, 6);
            holder.cvChatEntry.setLayoutParams(params);

            // Input entries are marked processed at once and never start the typing delay task.
            currentEntry.setProcessed(true);

        } else {
            // Runs before the processed check so that attachment_id is resolved for the visibility
            // and click checks below.
            ProcessImage(holder, currentEntry);

            Styler.style(holder.cvChatEntry, "output");
            Styler.style(holder.tvChatEntry_text, Styler.TextType.output);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(120, 6, 6, 6);
            holder.cvChatEntry.setLayoutParams(params);

            //entry already processed: show it directly
            if(currentEntry.isProcessed()) {
                holder.tvChatEntry_isTyping.setVisibility(View.GONE);
                holder.tvChatEntry_text.setVisibility(View.VISIBLE);

                // Only a positive resource id makes the image visible and clickable. Both the card
                // and the image open the same item dialog.
                if(currentEntry.getAttachment_id() > 0){
                    holder.pvChatEntry_image.setVisibility(View.VISIBLE);

                    holder.cvChatEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ItemViewDiag(currentEntry).show(mainActivity.getSupportFragmentManager(), "");
                        }
                    });
                    holder.pvChatEntry_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ItemViewDiag(currentEntry).show(mainActivity.getSupportFragmentManager(), "");
                        }
                    });
                }

                // Entries whose response_ids is exactly "0" are drawn in italic with the accent
                // text color.
                if(currentEntry.getResponse_ids().equals("0")) {
                    holder.tvChatEntry_text.setTypeface(null, Typeface.ITALIC);
                    holder.tvChatEntry_text.setTextColor(Styler.accentTextColor);
                }

            } else {

                //if this entry is not yet "typed", show the typing indicator again.
                if(currentEntry.isTyped()) {
                    // Typed but not yet processed means the text was already revealed, and the
                    // entry is still waiting for its pause or followups.
                    holder.tvChatEntry_isTyping.setVisibility(View.GONE);
                    holder.tvChatEntry_text.setVisibility(View.VISIBLE);
                } else {
                    holder.tvChatEntry_isTyping.setVisibility(View.VISIBLE);
                    holder.tvChatEntry_text.setVisibility(View.GONE);
                }

                //asyncUpdate simulates a delay in the chat entry type that lasts beyond the process speed, so text appears at a reasonable speed.
                asyncUpdateChat = new ASyncUpdateChat(currentEntry, holder);
                // Every bind of an unprocessed output entry starts its own task; only the first to
                // finish runs the followups. The field keeps only the most recent one.
                asyncUpdateChat.execute();

                // Scrolls so the new card, or its typing indicator, comes into view.
                mainActivity.ScrollChat();

            }
        }

    }

    private void ProcessImage(ViewHolder holder, DBEntry entry) {
        // Only output entries with an attachment name get a resource id and a thumbnail. Every
        // other entry keeps its existing attachment_id.
        if (entry.getType().equalsIgnoreCase("output") && entry.getAttachment_name() != null) {
            entry.setAttachment_id(mainActivity.getResourceId(entry.getAttachment_name()));

            // The thumbnail is always 240 pixels wide. createBitmap makes a copy of the scaled
            // bitmap.
            holder.pvChatEntry_image.setImageBitmap(Bitmap.createBitmap(getThumbnail(entry.getAttachment_id(), 240)));
        } else {
            holder.pvChatEntry_image.setImageResource(0);

        }
        // The image is always hidden here. onBindViewHolder or onPostExecute shows it once the
        // entry is processed or revealed.
        holder.pvChatEntry_image.setVisibility(View.GONE);
    }


    private Bitmap getThumbnail(int imageRes, int newWidth) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes);

        // Height is scaled by the same factor as width, keeping the aspect ratio. For a 960×720
        // resource and width 240, the factor is 4.0 and the height is 180.
        float scalingFactor = (float) bitmap.getWidth() / newWidth;
        return Bitmap.createScaledBitmap(bitmap, newWidth, (int) (bitmap.getHeight() / scalingFactor), false);
    }

    @Override
    public int getItemCount() {
        // The count comes from the same shared list that onBindViewHolder indexes.
        return Utils.getDisplayedChatEntries().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cvChatEntry;
        private PhotoView pvChatEntry_image;
        private TextView tvChatEntry_text;
        private TextView tvChatEntry_isTyping;

        public ViewHolder(View itemView) {
            super(itemView);
            cvChatEntry = itemView.findViewById(R.id.cvChatEntry);
            pvChatEntry_image = itemView.findViewById(R.id.pvChatEntry_image);
            tvChatEntry_text = itemView.findViewById(R.id.tvChatEntry_text);
            tvChatEntry_isTyping = itemView.findViewById(R.id.tvChatEntry_isTyping);
        }
    }

    /**
     * Asynchronously manages UI to simulate a chat entry being typed, and process "wait" time.
     * */
    private class ASyncUpdateChat extends AsyncTask<String, Void, String> {

        DBEntry entry;
        ViewHolder holder;


        public ASyncUpdateChat(DBEntry entry, ViewHolder holder){
            this.entry = entry;
            this.holder = holder;
        }

        @Override
        protected String doInBackground(String... strings) {
            if(entry == null || holder == null){
                Log.w(TAG, "ASyncUpdateChat: doInBackground: warning: cannot delay text in background thread, either entry or holder is null!");
            }

            if(!entry.isTyped()) {
                // Outputs wait text length divided by the ratio, using integer division, in
                // seconds. With a ratio of 10, a 45-character text waits 4 seconds. Inputs wait a
                // fixed number of seconds.
                long entryDuration = (entry.getType().equalsIgnoreCase("output")) ? entry.getText().length()/Utils.OUTPUT_EVENTS_DELAY_RATIO : Utils.INPUT_EVENTS_DELAY_SEC;
                try {
                    Thread.sleep(entryDuration * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is unused. onPostExecute acts only on the entry and holder fields.
                return null;
            }
            else return null;
        }

        @Override
        protected void onPostExecute(String temp) {
            // True when another task for this entry, from an earlier bind, has run its followups.
            boolean processedMeanwhile = entry.isProcessed();

            //animate showing the response cardview
            if(entry.getType().equalsIgnoreCase("input")) {
                holder.cvChatEntry.setVisibility(View.VISIBLE);
                mainActivity.rvResponses.setVisibility(View.VISIBLE);

            } else if (holder.getAdapterPosition() != Utils.getDisplayedChatEntries().indexOf(entry)) {
                // The card was recycled for another entry meanwhile, so it is left as it is; this
                // entry's next bind shows it.
                if (entry.getAttachment_id() != 0)
                    Utils.AddToInventoryItems(entry);
            } else {
                holder.tvChatEntry_isTyping.setVisibility(View.GONE);
                holder.tvChatEntry_text.setVisibility(View.VISIBLE);
                if (entry.getAttachment_id() != 0) {
                    holder.pvChatEntry_image.setVisibility(View.VISIBLE);
                    Utils.AddToInventoryItems(entry);
                }
                if(entry.getAttachment_id() > 0){
                    holder.cvChatEntry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ItemViewDiag(entry).show(mainActivity.getSupportFragmentManager(), "");
                        }
                    });
                    holder.pvChatEntry_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ItemViewDiag(entry).show(mainActivity.getSupportFragmentManager(), "");
                        }
                    });
                }
            }

            // Also marks the entry before last as typed, so rebinding it after this one shows its
            // text rather than the typing indicator.
            if (Utils.getDisplayedChatEntries().size() > 1) {
                DBEntry previousEntry = Utils.getDisplayedChatEntries().get(Utils.getDisplayedChatEntries().size() - 2);
                previousEntry.setTyped(true);
            }
            entry.setTyped(true);

            mainActivity.ScrollChat();
            // Stops a second task for the same entry from scheduling the pause or running the
            // followups again.
            if (processedMeanwhile)
                return;
            // A wait already marked complete, for example by CRBroadcastReceiver or
            // AsyncPauseDuration, is not started again.
            if (entry.getPause_duration() > 0 && !entry.isWaitCompleted()){
                if(entry.getPause_duration() > Utils.ALARMMANAGER_PAUSE_DURATION_TRESHOLD) { //set real alarm
                    // Passes an absolute time in milliseconds. A 300-second pause gives now plus
                    // 300000.
                    Utils.SetAlarm(context, Calendar.getInstance().getTimeInMillis() + entry.getPause_duration() * 1000);
                } else { //play pretend alarm
                    // Pauses at or below the threshold are waited out in-process on a background
                    // thread.
                    AsyncPauseDuration asyncPauseDuration = new AsyncPauseDuration(entry);
                    asyncPauseDuration.execute(entry.getPause_duration());
                }

            } else {
                // With no pause, the entry is marked processed and saved before its followups are
                // produced.
                entry.setProcessed(true);
                Utils.SaveGameData(true, false, false);
                Utils.ProcessFollowup(context, entry);
            }

            super.onPostExecute(temp);
            // Runs after every branch that reaches here. An entry whose pause is still pending is
            // already marked processed, so later binds show it directly and later tasks take the
            // early return above.
            entry.setProcessed(true);
            Utils.SaveGameData(true, false, true);


        }
    }


    /**
     * Asynchronously waits for n seconds to delay progress until the wait_duration of the entry has passed.
     * */
    private class AsyncPauseDuration extends AsyncTask<Integer, Void, String> {
        /**
         * Only the entry is kept. The pause length comes in as the execute argument.
         */
        DBEntry entry;

        public AsyncPauseDuration(DBEntry entry) {
            this.entry = entry;
        }

        @Override
        protected String doInBackground(Integer... seconds) {
            try {
                // The sleep length is the first argument in seconds, times 1000.
                Thread.sleep(seconds[0] * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String temp) {
            // Sets all three flags before running the followups, so rebinds show the entry
            // finished and the pause is not started again.
            entry.setProcessed(true);
            entry.setTyped(true);
            entry.setWaitCompleted(true);
            Utils.ProcessFollowup(context, entry);
            super.onPostExecute(temp);
        }
    }

}
