// Small stand-in for the Apollo-Android fork inside the AWS AppSync SDK (com.apollographql.apollo),
// written for this project from its callers: only the members the app calls.
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

/** A GraphQL call; its answer comes to a Callback (on a background thread, as in the SDK). */
public interface GraphQLCall<T> {
    void enqueue(Callback<T> callback);

    abstract class Callback<T> {
        public abstract void onResponse(Response<T> response);

        public abstract void onFailure(ApolloException e);
    }
}
