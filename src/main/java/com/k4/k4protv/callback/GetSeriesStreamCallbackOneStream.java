/*
 * Holds the 1-Stream API's series list as Gson reads it: the top-level "series" array becomes a
 * list of Series, each describing one series with ids, artwork, credits, dates, rating, category,
 * trailer, backdrops and a TMDB id. The inner keys are camelCase, unlike the Player API's
 * snake_case series form, so the two forms need separate classes even where their values overlap.
 * Missing keys leave fields null, and every value except the backdrop list is stored as text.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The 1-Stream API's series. */
public class GetSeriesStreamCallbackOneStream {
    /**
     * Named seriesStreamsList in Java but read from the key "series"; null means the key was
     * absent, while an empty array gives an empty list.
     */
    @SerializedName("series") @Expose private List<Series> seriesStreamsList;

    public List<Series> getSeriesStreamsList() { return seriesStreamsList; }
    public void setSeriesStreamsList(List<Series> seriesStreamsList) { this.seriesStreamsList = seriesStreamsList; }

    /** One series. */
    public static class Series {
        /**
         * This record carries both id and num as separate text values, so code switching from the
         * Player API form, which has series_id and num, must choose which one it reads.
         */
        @SerializedName("id") @Expose private String id;
        @SerializedName("num") @Expose private String num;
        @SerializedName("name") @Expose private String name;
        @SerializedName("cover") @Expose private String cover;
        @SerializedName("plot") @Expose private String plot;
        @SerializedName("cast") @Expose private String cast;
        @SerializedName("director") @Expose private String director;
        @SerializedName("genre") @Expose private String genre;
        @SerializedName("releaseDate") @Expose private String releaseDate;
        @SerializedName("lastModified") @Expose private String lastModified;
        @SerializedName("rating") @Expose private String rating;
        @SerializedName("categoryId") @Expose private String categoryId;
        @SerializedName("youtubeTrailer") @Expose private String youtubeTrailer;
        /**
         * Read from "backdrop", not backdrop_path as in the Player API form; it must be a JSON
         * array, or Gson fails the whole parse.
         */
        @SerializedName("backdrop") @Expose private List<String> backdrop;
        /**
         * Text even when the JSON sends a number, so an id of 123 reads back as "123".
         */
        @SerializedName("tmdbId") @Expose private String tmdbId;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getNum() { return num; }
        public void setNum(String num) { this.num = num; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getCover() { return cover; }
        public void setCover(String cover) { this.cover = cover; }
        public String getPlot() { return plot; }
        public void setPlot(String plot) { this.plot = plot; }
        public String getCast() { return cast; }
        public void setCast(String cast) { this.cast = cast; }
        public String getDirector() { return director; }
        public void setDirector(String director) { this.director = director; }
        public String getGenre() { return genre; }
        public void setGenre(String genre) { this.genre = genre; }
        public String getReleaseDate() { return releaseDate; }
        public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }
        public String getLastModified() { return lastModified; }
        public void setLastModified(String lastModified) { this.lastModified = lastModified; }
        public String getRating() { return rating; }
        public void setRating(String rating) { this.rating = rating; }
        public String getCategoryId() { return categoryId; }
        public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
        public String getYoutubeTrailer() { return youtubeTrailer; }
        public void setYoutubeTrailer(String youtubeTrailer) { this.youtubeTrailer = youtubeTrailer; }
        public List<String> getBackdrop() { return backdrop; }
        public void setBackdrop(List<String> backdrop) { this.backdrop = backdrop; }
        public String getTmdbId() { return tmdbId; }
        public void setTmdbId(String tmdbId) { this.tmdbId = tmdbId; }
    }
}
