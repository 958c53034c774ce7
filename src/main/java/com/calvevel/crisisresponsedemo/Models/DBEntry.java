/*
 * Holds the values of one entry, all set once through the constructor, plus a numeric attachment
 * id and three status flags that callers change later through setters. The constructor's values
 * have getters but no setters, so only the attachment id and the flags can change after
 * construction.
 */
package com.calvevel.crisisresponsedemo.Models;

public class DBEntry {
    private static final String TAG = "DBEntry";

    private String id;
    private String type;
    private String text;
    private String response_ids;
    private String attachment_name;
    private int pause_duration;
    private String wait_for_trigger;

    /**
     * Not set by the constructor, so it reads as 0 until setAttachment_id is called.
     */
    private int attachment_id;

    /**
     * The three flags below are independent of one another and start false in the constructor;
     * nothing in this class orders or links their changes.
     */
    private boolean isProcessed;
    private boolean isTyped;
    private boolean waitCompleted;

    /**
     * Stores each argument exactly as given, with no null or range checks, so null strings or a
     * negative pause_duration are kept and returned unchanged by the getters.
     */
    public DBEntry(String id, String type, String text, String response_ids, String attachment_name, int pause_duration, String wait_for_trigger){
        this.id = id;
        this.type = type;
        this.text = text;
        this.response_ids = response_ids;
        this.attachment_name = attachment_name;
        this.pause_duration = pause_duration;
        this.wait_for_trigger = wait_for_trigger;

        this.isProcessed = false;
        this.isTyped = false;
        this.waitCompleted = false;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public String getResponse_ids() {
        return this.response_ids;
    }

    public String getAttachment_name() {
        return this.attachment_name;
    }

    public int getPause_duration() {
        return this.pause_duration;
    }

    public String getWait_for_trigger() {
        return this.wait_for_trigger;
    }

    public int getAttachment_id() {
        return this.attachment_id;
    }

    public void setAttachment_id(int attachment_id) {
        this.attachment_id = attachment_id;
    }

    public boolean isProcessed() {
        return this.isProcessed;
    }

    public void setProcessed(boolean processed) {
        this.isProcessed = processed;
    }

    public boolean isTyped() {
        return this.isTyped;
    }

    public void setTyped(boolean typed) {
        this.isTyped = typed;
    }

    public boolean isWaitCompleted() {
        return this.waitCompleted;
    }

    public void setWaitCompleted(boolean waitCompleted) {
        this.waitCompleted = waitCompleted;
    }

    @Override
    public String toString() {
        // Prints only the constructor's values, so two entries that differ only in attachment_id
        // or in the flags print identically.
        return "DBEntry{" +
                "id='" + this.id + '\'' +
                ", type='" + this.type + '\'' +
                ", text='" + this.text + '\'' +
                ", response_ids='" + this.response_ids + '\'' +
                ", attachment_id='" + this.attachment_name + '\'' +
                ", pause_duration='" + this.pause_duration + '\'' +
                ", wait_for_trigger='" + this.wait_for_trigger + '\'' +
                '}';
    }
}
