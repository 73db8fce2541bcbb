/*
 * Holds the 1-Stream API's answer for one movie: Gson reads the "info" object into Info, which
 * describes the film with its name, duration, credits, dates, rating, plot, genre, artwork,
 * trailer and TMDB id. Keys are camelCase and every value except the backdrop list is text, so
 * numbers such as the duration must be parsed by the caller. If "info" is absent, getInfo returns
 * null, so every lookup through it must be guarded.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** The 1-Stream API's details of one movie. */
public class VODSingleStreamInfoCallback {
    @SerializedName("info") @Expose private Info info;

    public Info getInfo() { return info; }
    public void setInfo(Info info) { this.info = info; }

    /** The movie's description. */
    public static class Info {
        @SerializedName("name") @Expose private String name;
        /**
         * Seconds as text, unlike the Player API's Integer duration_secs: "5400" parses to 5400,
         * which is 90 minutes, while null or non-numeric text makes Integer.parseInt throw.
         */
        @SerializedName("durationSecs") @Expose private String durationSecs;
        @SerializedName("director") @Expose private String director;
        @SerializedName("cast") @Expose private String cast;
        @SerializedName("releaseDate") @Expose private String releaseDate;
        @SerializedName("rating") @Expose private String rating;
        @SerializedName("plot") @Expose private String plot;
        @SerializedName("genre") @Expose private String genre;
        /**
         * Declared as ArrayList, so Gson builds an ArrayList directly; a non-array value fails the
         * parse and a missing key gives null.
         */
        @SerializedName("backdropPath") @Expose private ArrayList<String> backdropPath;
        @SerializedName("youtubeTrailer") @Expose private String youtubeTrailer;
        /**
         * Text even when the JSON sends a number, so 123 arrives as "123".
         */
        @SerializedName("tmdbId") @Expose private String tmdbId;
        @SerializedName("cover") @Expose private String cover;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDurationSecs() { return durationSecs; }
        public void setDurationSecs(String durationSecs) { this.durationSecs = durationSecs; }
        public String getDirector() { return director; }
        public void setDirector(String director) { this.director = director; }
        public String getCast() { return cast; }
        public void setCast(String cast) { this.cast = cast; }
        public String getReleaseDate() { return releaseDate; }
        public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }
        public String getRating() { return rating; }
        public void setRating(String rating) { this.rating = rating; }
        public String getPlot() { return plot; }
        public void setPlot(String plot) { this.plot = plot; }
        public String getGenre() { return genre; }
        public void setGenre(String genre) { this.genre = genre; }
        public ArrayList<String> getBackdropPath() { return backdropPath; }
        public void setBackdropPath(ArrayList<String> backdropPath) { this.backdropPath = backdropPath; }
        public String getYoutubeTrailer() { return youtubeTrailer; }
        public void setYoutubeTrailer(String youtubeTrailer) { this.youtubeTrailer = youtubeTrailer; }
        public String getTmdbId() { return tmdbId; }
        public void setTmdbId(String tmdbId) { this.tmdbId = tmdbId; }
        public String getCover() { return cover; }
        public void setCover(String cover) { this.cover = cover; }
    }
}
