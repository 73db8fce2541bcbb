// Small stand-in for the AWS AppSync SDK (com.amazonaws.mobileconnectors.appsync), written for this
// project from its callers: only the members the app calls.
package com.amazonaws.mobileconnectors.appsync.fetcher;

import com.apollographql.apollo.fetcher.ResponseFetcher;

public final class AppSyncResponseFetchers {
    /** Ask the API, not the cache. */
    public static final ResponseFetcher NETWORK_ONLY = new ResponseFetcher() {
    };

    private AppSyncResponseFetchers() {
    }
}
