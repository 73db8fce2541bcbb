package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** TMDB's cast of a TV show (tv/{id}/credits). */
public class TMDBCastsCallback {
    /**
     * Null when "cast" is missing. The order is as TMDB sends it.
     */
    @SerializedName("cast") @Expose private List<Cast> cast;

    public List<Cast> getCast() { return cast; }

    /** One actor and the part played. */
    public static class Cast {
        @SerializedName("name") @Expose private String name;
        @SerializedName("character") @Expose private String character;

        public String getName() { return name; }
        public String getCharacter() { return character; }
    }
}
