// Small stand-in for the AWS AppSync SDK (com.amazonaws.mobileconnectors.appsync), written for this
// project from its callers: only the members the app calls.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.fetcher.ResponseFetcher;

/** A query call of the AppSync client. */
public interface AppSyncQueryCall<T> extends GraphQLCall<T> {
    AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher);
}
