/*
 * Holds the 1-Stream API's account answer as two nested objects that Gson fills from "user_info"
 * and "server_info". Their inner keys are camelCase, unlike the Player API login form. There are
 * getters only, so values come from parsing, and a missing object is null.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The 1-Stream API's account answer for an auth token. */
public class LoginCallbackOneStream {
    @SerializedName("user_info") @Expose private UserInfo userInfo;
    @SerializedName("server_info") @Expose private ServerInfo serverInfo;

    public UserInfo getUserInfo() { return userInfo; }
    public ServerInfo getServerInfo() { return serverInfo; }

    public static class UserInfo {
        @SerializedName("username") @Expose private String username;
        /**
         * Integer: a JSON number or numeric string parses, other text fails the whole parse, and a
         * missing key gives null.
         */
        @SerializedName("auth") @Expose private Integer auth;
        @SerializedName("status") @Expose private String status;
        @SerializedName("expireAt") @Expose private String expireAt;
        @SerializedName("activeConnections") @Expose private String activeConnections;
        @SerializedName("createdAt") @Expose private String createdAt;
        @SerializedName("maxConnections") @Expose private String maxConnections;

        public String getUsername() { return username; }
        public Integer getAuth() { return auth; }
        public String getStatus() { return status; }
        public String getExpireAt() { return expireAt; }
        public String getActiveConnections() { return activeConnections; }
        public String getCreatedAt() { return createdAt; }
        public String getMaxConnections() { return maxConnections; }
    }

    public static class ServerInfo {
        /**
         * The only server value in this form, read from "timeZone"; it is null when that key is
         * absent.
         */
        @SerializedName("timeZone") @Expose private String timeZone;

        public String getTimeZone() { return timeZone; }
    }
}
