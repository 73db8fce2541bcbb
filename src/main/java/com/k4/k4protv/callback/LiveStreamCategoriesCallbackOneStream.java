/*
 * Holds the 1-Stream API's category list: Gson reads the "categories" array into Category objects,
 * each with only an id and a name. Unlike the Player API category forms, there is no parent id.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The 1-Stream API's categories (live, movies and series share this form). */
public class LiveStreamCategoriesCallbackOneStream {
    /**
     * Null when the answer lacks "categories"; an empty array yields an empty list, so callers
     * must tell the two apart.
     */
    @SerializedName("categories") @Expose private List<Category> categoryList;

    public List<Category> getCategoryList() { return categoryList; }
    public void setCategoryList(List<Category> categoryList) { this.categoryList = categoryList; }

    /** One category. */
    public static class Category {
        @SerializedName("id") @Expose private String id;
        @SerializedName("name") @Expose private String name;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
