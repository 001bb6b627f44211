/*
 * Stand-in for the HTTP library the SDK was built on: what a queued request reports, on the main
 * thread.
 */
package f1;

public interface ResponseCallback<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
