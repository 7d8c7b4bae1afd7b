// Replacement for xUtils 2's RequestParams (not served by any registry): headers, query
// parameters, body parameters and one stream part of an HttpUtils request. The getters are for
// HttpUtils.
package com.lidroid.xutils.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private String streamName;
    private InputStream stream;
    private String streamFileName;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** A file part: the request is then sent as multipart/form-data (one stream part is kept). */
    public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
        this.streamName = name;
        this.stream = stream;
        this.streamFileName = fileName;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public List<String[]> getQueryParams() {
        return queryParams;
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public String getStreamName() {
        return streamName;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getStreamFileName() {
        return streamFileName;
    }
}
