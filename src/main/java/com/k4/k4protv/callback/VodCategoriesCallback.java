/*
 * Holds one movie category that Gson maps from category_id, category_name and parent_id. Its shape
 * matches the live and series category classes, but each is kept as a separate type.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One movie category of the Player API (get_vod_categories). */
public class VodCategoriesCallback {
    @SerializedName("category_id") @Expose private String categoryId;
    @SerializedName("category_name") @Expose private String categoryName;
    /**
     * Text and null when absent, like the other two fields.
     */
    @SerializedName("parent_id") @Expose private String parentId;

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
}
