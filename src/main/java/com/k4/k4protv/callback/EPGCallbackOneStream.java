/*
 * Holds a programme guide that Gson builds from a JSON object with a "programmes" array, turning
 * each entry into a Programme with channel, start, stop, title and description. Callers read the
 * list through getProgrammes and each entry through its getters, and no value is checked or
 * converted here.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The 1-Stream API's programme guide (api/epg). */
public class EPGCallbackOneStream {
    /**
     * Stays null when the JSON has no "programmes" key, so callers must test for null before
     * iterating; an empty array gives an empty list.
     */
    @SerializedName("programmes") @Expose private List<Programme> programmes;

    public List<Programme> getProgrammes() { return programmes; }
    public void setProgrammes(List<Programme> programmes) { this.programmes = programmes; }

    /** One programme; start and stop are unix seconds. */
    public static class Programme {
        @SerializedName("channelId") @Expose private String channelId;
        /**
         * Boxed Long, so a programme without a start or stop reads as null and unboxing it into a
         * long throws; when both are present, stop minus start gives the length, e.g. 1800 for a
         * half-hour slot.
         */
        @SerializedName("start") @Expose private Long start;
        @SerializedName("stop") @Expose private Long stop;
        @SerializedName("title") @Expose private String title;
        @SerializedName("description") @Expose private String description;

        public String getChannelId() { return channelId; }
        public void setChannelId(String channelId) { this.channelId = channelId; }
        public Long getStart() { return start; }
        public void setStart(Long start) { this.start = start; }
        public Long getStop() { return stop; }
        public void setStop(Long stop) { this.stop = stop; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
    }
}
