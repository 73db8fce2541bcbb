/*
 * Maps the 1-Stream movie list. Gson fills vodStreamsList from the "streams" array, with one
 * Stream per movie and every value kept as a string. Compared with the Player API movie, a Stream
 * names its id "id" and its poster "icon", uses camel-case keys such as categoryId, and adds
 * tmdbId, genre and duration but has no stream type or adult flag.
 * LiveStreamDBHandler.addAllAvailableMoviesOneStreamAPI stores each Stream in the same vod_streams
 * table as the Player API movies, writing id as stream_id and fixing the type to "movie".
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The 1-Stream API's movies. */
public class VodStreamsCallbackOneStream {
    /**
     * Null when the response has no "streams" key; the insert methods of LiveStreamDBHandler
     * return false and store nothing for a null list.
     */
    @SerializedName("streams") @Expose private List<Stream> vodStreamsList;

    public List<Stream> getVodStreamsList() { return vodStreamsList; }
    public void setVodStreamsList(List<Stream> vodStreamsList) { this.vodStreamsList = vodStreamsList; }

    /** One movie. */
    public static class Stream {
        /**
         * Saved as stream_id, the key that getSingleLiveMovieInfoFromDB looks movies up by.
         */
        @SerializedName("id") @Expose private String id;
        @SerializedName("num") @Expose private String num;
        @SerializedName("name") @Expose private String name;
        @SerializedName("icon") @Expose private String icon;
        @SerializedName("rating") @Expose private String rating;
        @SerializedName("added") @Expose private String added;
        @SerializedName("categoryId") @Expose private String categoryId;
        @SerializedName("containerExtension") @Expose private String containerExtension;
        @SerializedName("tmdbId") @Expose private String tmdbId;
        @SerializedName("genre") @Expose private String genre;
        /**
         * Kept as text. The database reads it back trimmed as a whole number, so " 5400 " becomes
         * 5400 and any other form becomes null.
         */
        @SerializedName("duration") @Expose private String duration;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getNum() { return num; }
        public void setNum(String num) { this.num = num; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public String getRating() { return rating; }
        public void setRating(String rating) { this.rating = rating; }
        public String getAdded() { return added; }
        public void setAdded(String added) { this.added = added; }
        public String getCategoryId() { return categoryId; }
        public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
        public String getContainerExtension() { return containerExtension; }
        public void setContainerExtension(String containerExtension) { this.containerExtension = containerExtension; }
        public String getTmdbId() { return tmdbId; }
        public void setTmdbId(String tmdbId) { this.tmdbId = tmdbId; }
        public String getGenre() { return genre; }
        public void setGenre(String genre) { this.genre = genre; }
        public String getDuration() { return duration; }
        public void setDuration(String duration) { this.duration = duration; }
    }
}
