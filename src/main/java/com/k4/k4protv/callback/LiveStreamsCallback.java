/*
 * Holds one live channel as Gson maps it from a get_live_streams object: its identity, artwork,
 * guide link, category, archive settings and source. Every value is text, so flags and counts need
 * parsing before use. All fields but isAdult have setters, so isAdult can only be set by parsing.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One live channel of the Player API (get_live_streams). */
public class LiveStreamsCallback {
    @SerializedName("num") @Expose private String num;
    @SerializedName("name") @Expose private String name;
    @SerializedName("stream_type") @Expose private String streamType;
    @SerializedName("stream_id") @Expose private String streamId;
    @SerializedName("stream_icon") @Expose private String streamIcon;
    /**
     * Null when the key is absent; like every field here it is text, so a numeric guide id arrives
     * as its digits.
     */
    @SerializedName("epg_channel_id") @Expose private String epgChannelId;
    @SerializedName("added") @Expose private String added;
    @SerializedName("category_id") @Expose private String categoryId;
    @SerializedName("custom_sid") @Expose private String customSid;
    /**
     * Stored as text, so a flag sent as the number 1 reads back as "1", and a check on it must
     * compare strings or parse it first.
     */
    @SerializedName("tv_archive") @Expose private String tvArchive;
    @SerializedName("direct_source") @Expose private String directSource;
    /**
     * Also text: a length of 3 reads back as "3" and must be parsed before arithmetic, for example
     * with Integer.parseInt, which throws on null or non-numeric text.
     */
    @SerializedName("tv_archive_duration") @Expose private String tvArchiveDuration;
    /**
     * Has no setter, so only Gson writes this field through reflection, and code that builds a
     * channel by hand cannot set it.
     */
    @SerializedName("is_adult") @Expose private String isAdult;

    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStreamType() { return streamType; }
    public void setStreamType(String streamType) { this.streamType = streamType; }
    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    public String getStreamIcon() { return streamIcon; }
    public void setStreamIcon(String streamIcon) { this.streamIcon = streamIcon; }
    public String getEpgChannelId() { return epgChannelId; }
    public void setEpgChannelId(String epgChannelId) { this.epgChannelId = epgChannelId; }
    public String getAdded() { return added; }
    public void setAdded(String added) { this.added = added; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getCustomSid() { return customSid; }
    public void setCustomSid(String customSid) { this.customSid = customSid; }
    public String getTvArchive() { return tvArchive; }
    public void setTvArchive(String tvArchive) { this.tvArchive = tvArchive; }
    public String getDirectSource() { return directSource; }
    public void setDirectSource(String directSource) { this.directSource = directSource; }
    public String getTvArchiveDuration() { return tvArchiveDuration; }
    public void setTvArchiveDuration(String tvArchiveDuration) { this.tvArchiveDuration = tvArchiveDuration; }
    public String getIsAdult() { return isAdult; }
}
