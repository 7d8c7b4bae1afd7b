// Replacement for xUtils 2's RequestCallBack (not served by any registry): the answer of an
// HttpUtils request, always called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Called on the main thread before the request goes out. */
    public void onStart() {
    }

    /** Progress; this replacement does not report any. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** HTTP status below 300. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** HTTP status 300 or more (error code = the status), or an I/O error (error code 0). */
    public abstract void onFailure(HttpException error, String msg);
}
