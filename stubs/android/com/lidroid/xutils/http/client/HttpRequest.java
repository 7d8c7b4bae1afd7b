// Replacement for xUtils 2's HttpRequest (not served by any registry): only the nested
// HttpMethod enum that callers pass to HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private HttpRequest() {
    }
}
