/*
 * Holds the Player API's answer for one movie, split into two nested objects that Gson fills from
 * "info" and "movie_data". Info describes the film: names, artwork, credits, text descriptions,
 * age, country, genre, two forms of duration, rating, release date and TMDB id. MovieData
 * identifies the playable stream: stream id, name, added time, category, container extension,
 * custom id and direct source. Either object is null when its key is missing, so callers must
 * guard both before reading a field.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The Player API's details of one movie (get_vod_info). */
public class VodInfoCallback {
    @SerializedName("info") @Expose private Info info;
    /**
     * Read from "movie_data"; the stream id and container extension live here, not in info, so a
     * caller needs both objects to describe and locate one movie.
     */
    @SerializedName("movie_data") @Expose private MovieData movieData;

    public Info getInfo() { return info; }
    public void setInfo(Info info) { this.info = info; }
    public MovieData getMovieData() { return movieData; }
    public void setMovieData(MovieData movieData) { this.movieData = movieData; }

    /** The movie's description. */
    public static class Info {
        @SerializedName("name") @Expose private String name;
        /**
         * Filled from o_name, separately from name; nothing here falls back from one to the other
         * when either is null.
         */
        @SerializedName("o_name") @Expose private String oName;
        @SerializedName("movie_image") @Expose private String movieImage;
        @SerializedName("backdrop_path") @Expose private List<String> backdropPath;
        @SerializedName("youtube_trailer") @Expose private String youtubeTrailer;
        @SerializedName("director") @Expose private String director;
        /**
         * actors and cast come from two different keys, as do description and plot; each stays
         * null on its own, so a caller wanting one value must choose between them or merge them.
         */
        @SerializedName("actors") @Expose private String actors;
        @SerializedName("cast") @Expose private String cast;
        @SerializedName("description") @Expose private String description;
        @SerializedName("plot") @Expose private String plot;
        @SerializedName("age") @Expose private String age;
        @SerializedName("country") @Expose private String country;
        @SerializedName("genre") @Expose private String genre;
        /**
         * The only numeric field in Info: an Integer read from duration_secs, while duration below
         * is text from its own key. A JSON 5400 gives 5400 seconds, which is 90 minutes. A quoted
         * "5400" also parses, but other text fails the whole parse, and a missing key leaves null,
         * so unboxing needs a guard.
         */
        @SerializedName("duration_secs") @Expose private Integer durationSec;
        @SerializedName("duration") @Expose private String duration;
        @SerializedName("rating") @Expose private String rating;
        /**
         * The key is all lower case, "releasedate", unlike releaseDate in the 1-Stream forms; Gson
         * matches keys exactly, so any other spelling leaves this field null.
         */
        @SerializedName("releasedate") @Expose private String releasedate;
        /**
         * Text even when the JSON sends a number.
         */
        @SerializedName("tmdb_id") @Expose private String tmdbId;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getOName() { return oName; }
        public void setOName(String oName) { this.oName = oName; }
        public String getMovieImage() { return movieImage; }
        public void setMovieImage(String movieImage) { this.movieImage = movieImage; }
        public List<String> getBackdropPath() { return backdropPath; }
        public void setBackdropPath(List<String> backdropPath) { this.backdropPath = backdropPath; }
        public String getYoutubeTrailer() { return youtubeTrailer; }
        public void setYoutubeTrailer(String youtubeTrailer) { this.youtubeTrailer = youtubeTrailer; }
        public String getDirector() { return director; }
        public void setDirector(String director) { this.director = director; }
        public String getActors() { return actors; }
        public void setActors(String actors) { this.actors = actors; }
        public String getCast() { return cast; }
        public void setCast(String cast) { this.cast = cast; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getPlot() { return plot; }
        public void setPlot(String plot) { this.plot = plot; }
        public String getAge() { return age; }
        public void setAge(String age) { this.age = age; }
        public String getCountry() { return country; }
        public void setCountry(String country) { this.country = country; }
        public String getGenre() { return genre; }
        public void setGenre(String genre) { this.genre = genre; }
        public Integer getDurationSec() { return durationSec; }
        public void setDurationSec(Integer durationSec) { this.durationSec = durationSec; }
        public String getDuration() { return duration; }
        public void setDuration(String duration) { this.duration = duration; }
        public String getRating() { return rating; }
        public void setRating(String rating) { this.rating = rating; }
        public String getReleasedate() { return releasedate; }
        public void setReleasedate(String releasedate) { this.releasedate = releasedate; }
        public String getTmdbId() { return tmdbId; }
        public void setTmdbId(String tmdbId) { this.tmdbId = tmdbId; }
    }

    /** The movie's stream. */
    public static class MovieData {
        /**
         * Text, so a numeric id such as 42 is stored as "42"; it is null when stream_id is absent.
         */
        @SerializedName("stream_id") @Expose private String streamId;
        @SerializedName("name") @Expose private String name;
        @SerializedName("added") @Expose private String added;
        @SerializedName("category_id") @Expose private String categoryId;
        /**
         * The extension exactly as the JSON gives it; nothing here adds or checks a leading dot.
         */
        @SerializedName("container_extension") @Expose private String containerExtension;
        @SerializedName("custom_sid") @Expose private String customSid;
        /**
         * Null when absent; when present it is text, and its form is not checked here.
         */
        @SerializedName("direct_source") @Expose private String directSource;

        public String getStreamId() { return streamId; }
        public void setStreamId(String streamId) { this.streamId = streamId; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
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
    }
}
