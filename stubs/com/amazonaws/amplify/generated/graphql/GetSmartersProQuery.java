// Small stand-in for the query class that AppSync code generation writes from the app's GraphQL
// schema (com.amazonaws.amplify.generated.graphql), written for this project from its callers:
// only the members the app calls.
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.exception.ApolloException;

/**
 * getSmartersPro(id) { url }: the app's remote setting, the address of its announcements panel.
 * The stand-in answers with the address in the system property "appsync.sbpPanelUrl" (the runner
 * and the tests point it at stubs/panel); without it the query fails, as when AppSync is not
 * reached.
 */
public final class GetSmartersProQuery implements Query<GetSmartersProQuery.Data> {
    public static final String PANEL_URL_PROPERTY = "appsync.sbpPanelUrl";

    /**
     * The id is stored but never read, so every id gets the same answer; the real query sends it
     * as a variable.
     */
    private final String id;

    private GetSmartersProQuery(String id) {
        this.id = id;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Data answer() throws ApolloException {
        String url = System.getProperty(PANEL_URL_PROPERTY);
        if (url == null || url.isEmpty()) throw new ApolloException("AppSync is not reached");
        return new Data(new GetSmartersPro(url));
    }

    public static final class Builder {
        private String id;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public GetSmartersProQuery build() {
            return new GetSmartersProQuery(id);
        }
    }

    public static final class Data {
        private final GetSmartersPro getSmartersPro;

        public Data(GetSmartersPro getSmartersPro) {
            this.getSmartersPro = getSmartersPro;
        }

        public GetSmartersPro getSmartersPro() {
            return getSmartersPro;
        }
    }

    public static final class GetSmartersPro {
        private final String url;

        public GetSmartersPro(String url) {
            this.url = url;
        }

        public String url() {
            return url;
        }
    }
}
