package com.calvevel.crisisresponsedemo;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevel.crisisresponsedemo.Models.DBEntry;

import java.util.Calendar;

/**
 * Lists the player's current answer choices from Utils.getDisplayedResponses(). Tapping one posts
 * it to the chat and schedules the followup.
 */
public class ResponsesAdapter extends RecyclerView.Adapter<ResponsesAdapter.ViewHolder> {

    private static final String TAG = "ResponsesAdapter";
    private MainActivity mainActivity;

    /**
     * The context has to be a MainActivity, or this cast throws.
     */
    public ResponsesAdapter(Context context) {
        // reference to MainActivity
        this.mainActivity = (MainActivity) context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvResponse_text;
        private CardView cvResponse;

        ViewHolder(View itemView) {
            super(itemView);
            tvResponse_text = itemView.findViewById(R.id.tvResponse_text);
            cvResponse = itemView.findViewById(R.id.cvResponse);
        }
    }

    @NonNull
    @Override
    public ResponsesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflating the card view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_response, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ResponsesAdapter.ViewHolder holder, final int position) {
        // getting the data
        holder.tvResponse_text.setText(Utils.getDisplayedResponses().get(position).getText());

        Styler.style(holder.cvResponse, "response");

        // styling
        Styler.style(holder.tvResponse_text, Styler.TextType.response);

        // The listener captures the position it was bound with and reads that index from the
        // shared list when tapped.
        holder.cvResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add user answer to utils' displayed responses so that it shows up in the chat
                Utils.AddToDisplayedChatEntries(Utils.getDisplayedResponses().get(position));

                // get what to do next once the user has clicked the option
                String followup = Utils.getDisplayedResponses().get(position).getResponse_ids();
                // Only the first id of the followup string is used.
                String response_id = Utils.ProcessFollowupString(followup).get(0);

                // Take the pause duration of the user answer as the pause between user answer and next output
                int pauseDuration = Utils.getDisplayedResponses().get(position).getPause_duration();

                // if no pause is specified, then use a 3 second delay.
                //
                // if duration is small, then run the delay as async task to set/display the chat output
                // if duration is long however, set the alarm for the chat output to happen in the background in the future
                if (pauseDuration < 1) {
                    AsyncDelaySimulator asyncDelaySimulator = new AsyncDelaySimulator(response_id, Utils.INPUT_EVENTS_DELAY_SEC);
                    asyncDelaySimulator.execute();
                } else if (pauseDuration < Utils.ALARMMANAGER_PAUSE_DURATION_TRESHOLD) {
                    AsyncDelaySimulator asyncDelaySimulator = new AsyncDelaySimulator(response_id, pauseDuration);
                    asyncDelaySimulator.execute();
                } else {
                    Utils.SetAlarm(mainActivity, Calendar.getInstance().getTimeInMillis() + pauseDuration * 1000);
                }

                // we need to clear the responses, so that the user doesn't spam respond multiple times as the event is being added while the responsesadapter isn't updated
                Utils.ClearDisplayedResponses();
                mainActivity.ScrollChat();
            }
        });

        mainActivity.ScrollChat();
    }

    /**
     * The task is static so it holds no adapter or activity. It only keeps the id to process and
     * the delay.
     */
    private static class AsyncDelaySimulator extends AsyncTask<Void, Void, Integer> {
        String response_id;
        int delaySeconds;

        public AsyncDelaySimulator(String response_id, int delayInSeconds) {
            this.response_id = response_id;
            this.delaySeconds = delayInSeconds;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // skip the wait while a savegame is being loaded
            if (Utils.isLoadingSavegame)
                return null;

            try {
                // For example, a delay of 19 s sleeps for 19000 ms. An interrupt ends the wait
                // early, and the id is still processed.
                Thread.sleep(this.delaySeconds * 1000); // needs seconds to wait in milliseconds
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer o) {
            // onPostExecute runs on the UI thread, so the followup entry is processed there.
            Utils.ProcessDBEntry(response_id);

            super.onPostExecute(o);
        }
    }

    @Override
    public int getItemCount() {
        return Utils.getDisplayedResponses().size();
    }
}
