/*
 * Holds the Player API's login answer as two nested objects that Gson fills from "user_info" and
 * "server_info". UserLoginInfo carries the account's credentials, auth result, status, dates,
 * connection counts and allowed output formats, and ServerInfo carries the host, ports, protocol
 * and time zone. Both have getters only, so they are set by parsing alone. Either nested object is
 * null when its key is missing, so callers must check it before reading through it.
 */
package com.k4.k4protv.callback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The Player API's answer to a login: the account and the server. */
public class LoginCallback {
    @SerializedName("user_info") @Expose private UserLoginInfo userLoginInfo;
    @SerializedName("server_info") @Expose private ServerInfo serverInfo;

    public UserLoginInfo getUserLoginInfo() { return userLoginInfo; }
    public ServerInfo getServerInfo() { return serverInfo; }

    public static class UserLoginInfo {
        @SerializedName("username") @Expose private String username;
        @SerializedName("password") @Expose private String password;
        /**
         * The only Integer in this class: Gson accepts a JSON number or a quoted numeric string,
         * fails the parse on other text, and leaves null when the key is absent, so unboxing to
         * int needs a null check.
         */
        @SerializedName("auth") @Expose private Integer auth;
        @SerializedName("status") @Expose private String status;
        /**
         * Kept as the raw text from the JSON; nothing here converts it, and parsing null or
         * non-numeric text as a number throws.
         */
        @SerializedName("exp_date") @Expose private String expDate;
        @SerializedName("is_trial") @Expose private String isTrial;
        @SerializedName("active_cons") @Expose private String activeCons;
        @SerializedName("created_at") @Expose private String createdAt;
        @SerializedName("max_connections") @Expose private String maxConnections;
        /**
         * Must be a JSON array of strings: a missing key gives null and an empty array an empty
         * list.
         */
        @SerializedName("allowed_output_formats") @Expose private List<String> allowedOutputFormats;

        public String getUsername() { return username; }
        public String getPassword() { return password; }
        public Integer getAuth() { return auth; }
        public String getStatus() { return status; }
        public String getExpDate() { return expDate; }
        public String getIsTrial() { return isTrial; }
        public String getActiveCons() { return activeCons; }
        public String getCreatedAt() { return createdAt; }
        public String getMaxConnections() { return maxConnections; }
        public List<String> getAllowedOutputFormats() { return allowedOutputFormats; }
    }

    public static class ServerInfo {
        @SerializedName("url") @Expose private String url;
        /**
         * The ports are text, so "80" can be joined into a string as it is but must be parsed for
         * numeric use.
         */
        @SerializedName("port") @Expose private String port;
        @SerializedName("https_port") @Expose private String httpsPort;
        @SerializedName("server_protocol") @Expose private String serverProtocal;
        @SerializedName("rtmp_port") @Expose private String rtmpPort;
        @SerializedName("timezone") @Expose private String timezone;

        public String getUrl() { return url; }
        public String getPort() { return port; }
        public String getHttpsPort() { return httpsPort; }
        public String getServerProtocal() { return serverProtocal; }
        public String getRtmpPort() { return rtmpPort; }
        public String getTimezone() { return timezone; }
    }
}
