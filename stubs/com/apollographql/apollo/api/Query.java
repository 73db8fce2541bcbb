// Small stand-in for the Apollo-Android fork inside the AWS AppSync SDK (com.apollographql.apollo),
// written for this project from its callers.
package com.apollographql.apollo.api;

import com.apollographql.apollo.exception.ApolloException;

/**
 * A GraphQL query whose data is T. The SDK sends it to the AppSync API and maps the JSON answer;
 * no AppSync API is served here, so instead each query stand-in gives the answer itself
 * ({@link #answer()}, a member of this stand-in only).
 */
public interface Query<T> {
    T answer() throws ApolloException;
}
