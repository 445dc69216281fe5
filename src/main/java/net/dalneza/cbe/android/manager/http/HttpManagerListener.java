/*
 * Callbacks for a tagged request: its content on success, or error text and an exception on
 * failure.
 */
package net.dalneza.cbe.android.manager.http;

public interface HttpManagerListener {

    void OnResponse(String tag, String content);

    void OnError(String tag, String errorInfo, Exception exception);
}
