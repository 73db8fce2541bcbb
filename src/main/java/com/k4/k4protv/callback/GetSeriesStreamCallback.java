/*
 * Holds one series entry as Gson maps it from a get_series JSON object: identifiers, artwork,
 * credits, dates, ratings and trailer. @SerializedName ties each field to its JSON key, so the
 * Java names can differ from the keys. A field stays null when its key is absent. Every value
 * except the backdrop list is kept as a string, so any number parsing is left to the caller.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** One series of the Player API (get_series). */
public class GetSeriesStreamCallback {
    /**
     * Text, not a number: Gson stores a JSON number here as its digits, so sorting by it needs
     * explicit parsing, since "10" sorts before "9" as text.
     */
    @SerializedName("num") @Expose private String num;
    @SerializedName("name") @Expose private String name;
    /**
     * The series id as text; a numeric id in the JSON is stored as its digits and must be parsed
     * before numeric comparison.
     */
    @SerializedName("series_id") @Expose private String seriesId;
    @SerializedName("cover") @Expose private String cover;
    @SerializedName("plot") @Expose private String plot;
    @SerializedName("cast") @Expose private String cast;
    @SerializedName("director") @Expose private String director;
    @SerializedName("genre") @Expose private String genre;
    /**
     * Matched only to the exact key "releaseDate"; Gson ignores any other spelling and leaves the
     * field null.
     */
    @SerializedName("releaseDate") @Expose private String releaseDate;
    @SerializedName("last_modified") @Expose private String lastModified;
    @SerializedName("rating") @Expose private String rating;
    /**
     * Filled from its own key, rating_5based, separately from rating; nothing here derives one
     * value from the other, so either can be null while the other is set.
     */
    @SerializedName("rating_5based") @Expose private String rating5based;
    /**
     * Must be a JSON array of strings: a missing key gives null, an empty array an empty list, and
     * a single string or object here makes Gson fail the whole parse instead of leaving the field
     * null.
     */
    @SerializedName("backdrop_path") @Expose private List<String> backdropPath;
    @SerializedName("youtube_trailer") @Expose private String youtubeTrailer;
    /**
     * Kept as text, so a run time such as "45" must be parsed before arithmetic, and
     * Integer.parseInt throws on null or non-numeric text.
     */
    @SerializedName("episode_run_time") @Expose private String episodeRunTime;
    @SerializedName("category_id") @Expose private String categoryId;

    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSeriesId() { return seriesId; }
    public void setSeriesId(String seriesId) { this.seriesId = seriesId; }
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
    public String getRating5based() { return rating5based; }
    public void setRating5based(String rating5based) { this.rating5based = rating5based; }
    public List<String> getBackdropPath() { return backdropPath; }
    public void setBackdropPath(List<String> backdropPath) { this.backdropPath = backdropPath; }
    public String getYoutubeTrailer() { return youtubeTrailer; }
    public void setYoutubeTrailer(String youtubeTrailer) { this.youtubeTrailer = youtubeTrailer; }
    public String getEpisodeRunTime() { return episodeRunTime; }
    public void setEpisodeRunTime(String episodeRunTime) { this.episodeRunTime = episodeRunTime; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
}
