/* Stand-in for the Facebook SDK's GraphResponse: the raw JSON a Graph API request got back. */
package com.facebook;

public class GraphResponse {
    private final String raw;

    public GraphResponse(String raw) {
        this.raw = raw;
    }

    public String getRawResponse() {
        return raw;
    }
}
