// Small stand-in for the Apollo-Android fork inside the AWS AppSync SDK (com.apollographql.apollo),
// written for this project from its callers: only the members the app calls.
package com.apollographql.apollo.exception;

/** A GraphQL call that failed. */
public class ApolloException extends Exception {
    public ApolloException(String message) {
        super(message);
    }
}
