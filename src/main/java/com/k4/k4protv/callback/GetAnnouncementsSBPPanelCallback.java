/*
 * Holds announcements that Gson reads from the "data" array of the panel's JSON answer, each with
 * title, message and create date kept as text. There are only getters, so values come from parsing
 * alone.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** The announcements panel's answer: its announcements. */
public class GetAnnouncementsSBPPanelCallback {
    @SerializedName("data") @Expose private ArrayList<GetAnnouncementsSBPPanelPojo> data;

    public ArrayList<GetAnnouncementsSBPPanelPojo> getData() { return data; }

    /** One announcement. */
    public static class GetAnnouncementsSBPPanelPojo {
        @SerializedName("title") @Expose private String title;
        @SerializedName("message") @Expose private String message;
        /**
         * Kept as the raw text from the JSON; nothing here parses it as a date.
         */
        @SerializedName("create_date") @Expose private String createDate;

        public String getTitle() { return title; }
        public String getMessage() { return message; }
        public String getCreateDate() { return createDate; }
    }
}
