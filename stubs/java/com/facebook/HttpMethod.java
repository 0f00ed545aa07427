/* Stand-in for the Facebook SDK's HttpMethod (Graph API request methods). */
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET here; the Facebook SDK also has POST and DELETE.
     */
    GET
}
