/*
 * Holds one movie entry of the get_vod_streams response as Gson maps it. Each @SerializedName
 * field receives the JSON key of the same spelling, and @Expose marks every field for a Gson set
 * up to honour that annotation. Every value is kept as a string, numbers such as stream_id, rating
 * and added included, so any parsing is left to the reader.
 * LiveStreamDBHandler.addAllAvailableMovies copies these fields into the vod_streams table and
 * writes "movie" when stream_type is missing.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One movie of the Player API (get_vod_streams). */
public class VodStreamsCallback {
    @SerializedName("num") @Expose private String num;
    @SerializedName("name") @Expose private String name;
    @SerializedName("stream_type") @Expose private String streamType;
    @SerializedName("stream_id") @Expose private String streamId;
    @SerializedName("stream_icon") @Expose private String streamIcon;
    @SerializedName("rating") @Expose private String rating;
    /**
     * Only movies from this API fill the rating_5based column; the 1-Stream movies leave it NULL.
     */
    @SerializedName("rating_5based") @Expose private String rating5based;
    /**
     * Read back as the sort key of the "-5" all-movies list, where it is compared as an integer
     * first.
     */
    @SerializedName("added") @Expose private String added;
    @SerializedName("category_id") @Expose private String categoryId;
    @SerializedName("container_extension") @Expose private String containerExtension;
    @SerializedName("custom_sid") @Expose private String customSid;
    @SerializedName("direct_source") @Expose private String directSource;
    /**
     * Stored in the adult column, where getAdultCategoryIDs treats only the exact string "1" as
     * adult.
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
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public String getRating5based() { return rating5based; }
    public void setRating5based(String rating5based) { this.rating5based = rating5based; }
    public String getAdded() { return added; }
    public void setAdded(String added) { this.added = added; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getContainerExtension() { return containerExtension; }
    public void setContainerExtension(String containerExtension) { this.containerExtension = containerExtension; }
    public String getCustomSid() { return customSid; }
    public void setCustomSid(String customSid) { this.customSid = customSid; }
    public String getDirectSource() { return directSource; }
    public void setDirectSource(String directSource) { this.directSource = directSource; }
    public String getIsAdult() { return isAdult; }
}
