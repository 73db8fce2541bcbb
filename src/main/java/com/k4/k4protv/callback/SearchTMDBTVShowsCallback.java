/*
 * Holds a TV search answer: Gson reads total_results and the results array, each result with an
 * id, a name and an original name. There are getters only, so it is filled by parsing.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** TMDB's answer to a TV show search by name (search/tv). */
public class SearchTMDBTVShowsCallback {
    /**
     * Null when absent; it counts all matches and need not equal the size of results, which may
     * hold only one page.
     */
    @SerializedName("total_results") @Expose private Integer totalResults;
    @SerializedName("results") @Expose private List<Result> results;

    public Integer getTotalResults() { return totalResults; }
    public List<Result> getResults() { return results; }

    /** One show found. */
    public static class Result {
        @SerializedName("id") @Expose private Integer id;
        @SerializedName("name") @Expose private String name;
        @SerializedName("original_name") @Expose private String originalName;

        public Integer getId() { return id; }
        public String getName() { return name; }
        public String getOriginalName() { return originalName; }
    }
}
