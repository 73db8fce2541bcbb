package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The 1-Stream API's auth token for a username and password. */
public class LoginCallbackOneStreamAuthToken {
    /**
     * Null when the answer lacks "token", so check it before using the token in later requests.
     */
    @SerializedName("token") @Expose private String authTokenOneStream;

    public String getAuthTokenOneStream() { return authTokenOneStream; }
}
