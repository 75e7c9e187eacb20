package com.dallarel.model;

import java.util.List;

/**
 * The top-queries server's answer, {"queries": [...]}, also cached as top_queries.json. Moshi
 * fills the list with a mutable ArrayList.
 */
public class TopQueriesResponse {
    public List<String> queries;

    public List<String> getQueries() {
        return queries;
    }
}
