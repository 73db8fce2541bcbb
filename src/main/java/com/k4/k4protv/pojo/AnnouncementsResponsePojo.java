package com.k4.k4protv.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One announcement of a panel answer's "response" list. */
public class AnnouncementsResponsePojo {
    @SerializedName("title") @Expose private String title;
    @SerializedName("message") @Expose private String message;
    @SerializedName("create_date") @Expose private String createDate;
}
