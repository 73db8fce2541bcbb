// Small stand-in for the Apollo-Android fork inside the AWS AppSync SDK (com.apollographql.apollo),
// written for this project from its callers: only the members the app calls.
package com.apollographql.apollo.fetcher;

/** Where a call takes its answer from (network, cache); the stand-in has only the one answer. */
public interface ResponseFetcher {
}
