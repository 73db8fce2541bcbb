// Small stand-in for the AWS AppSync SDK (com.amazonaws.mobileconnectors.appsync), written for this
// project from its callers: only the members the app calls. No AppSync API is served here: a query
// is answered by the query stand-in itself (Query.answer()), on a background thread, as the SDK
// delivers its answers.
package com.amazonaws.mobileconnectors.appsync;

import android.content.Context;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.fetcher.ResponseFetcher;

public final class AWSAppSyncClient {
    private AWSAppSyncClient() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public <T> AppSyncQueryCall<T> query(final Query<T> query) {
        return new AppSyncQueryCall<T>() {
            @Override
            public AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher) {
                // The fetcher is ignored and every call runs answer(), unlike the SDK, where it
                // picks network or cache.
                return this;
            }

            @Override
            public void enqueue(final GraphQLCall.Callback<T> callback) {
                Thread thread = new Thread(() -> {
                    T data;
                    try {
                        data = query.answer();
                    } catch (ApolloException e) {
                        callback.onFailure(e);
                        return;
                    }
                    callback.onResponse(new Response<>(data));
                }, "appsync-stand-in");
                thread.setDaemon(true);
                thread.start();
            }
        };
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder context(Context context) {
            return this;
        }

        public AWSAppSyncClient build() {
            return new AWSAppSyncClient();
        }
    }
}
