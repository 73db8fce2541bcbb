// Small stand-in for the Apollo-Android fork inside the AWS AppSync SDK (com.apollographql.apollo),
// written for this project from its callers: only the members the app calls.
package com.apollographql.apollo.api;

/** The answer to a GraphQL operation: its data. */
public final class Response<T> {
    private final T data;

    public Response(T data) {
        this.data = data;
    }

    public T data() {
        return data;
    }
}
