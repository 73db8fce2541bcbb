/*
 * Holds the 1-Stream API's live channel list: Gson reads the "streams" array into Stream objects
 * keyed in camelCase. A Stream has fewer fields than the Player API's channel form, with no stream
 * type, added time, direct source or adult flag, and keeps every value as text.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The 1-Stream API's live channels. */
public class LiveStreamsCallbackOneStreamAPI {
    /**
     * Named liveStreamsList but read from "streams"; it is null if the key is missing and an empty
     * list for an empty array.
     */
    @SerializedName("streams") @Expose private List<Stream> liveStreamsList;

    public List<Stream> getLiveStreamsList() { return liveStreamsList; }
    public void setLiveStreamsList(List<Stream> liveStreamsList) { this.liveStreamsList = liveStreamsList; }

    /** One live channel. */
    public static class Stream {
        /**
         * The channel's id in this API; num is a separate value, and both stay as text.
         */
        @SerializedName("id") @Expose private String id;
        @SerializedName("num") @Expose private String num;
        @SerializedName("name") @Expose private String name;
        @SerializedName("icon") @Expose private String icon;
        @SerializedName("epgChannelId") @Expose private String epgChannelId;
        @SerializedName("categoryId") @Expose private String categoryId;
        /**
         * Text even for a numeric or boolean flag: Gson stores true as "true" and 1 as "1", so a
         * check on it must handle whichever form the server sends.
         */
        @SerializedName("tvArchive") @Expose private String tvArchive;
        @SerializedName("tvArchiveDuration") @Expose private String tvArchiveDuration;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getNum() { return num; }
        public void setNum(String num) { this.num = num; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public String getEpgChannelId() { return epgChannelId; }
        public void setEpgChannelId(String epgChannelId) { this.epgChannelId = epgChannelId; }
        public String getCategoryId() { return categoryId; }
        public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
        public String getTvArchive() { return tvArchive; }
        public void setTvArchive(String tvArchive) { this.tvArchive = tvArchive; }
        public String getTvArchiveDuration() { return tvArchiveDuration; }
        public void setTvArchiveDuration(String tvArchiveDuration) { this.tvArchiveDuration = tvArchiveDuration; }
    }
}
