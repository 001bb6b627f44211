/*
 * A lazily made singleton around one request queue created with 3 as its argument. add passes the
 * what value, the request and its callback straight to that queue.
 */
package com.dropbox.mfsdk.net;

import f1.Request;
import f1.RequestQueue;
import f1.ResponseCallback;
import z0.RequestManager;

/**
 * 请求队列, shared by every ApiService call
 */
public class CallServer {
    private static CallServer instance;
    private final RequestQueue queue = RequestManager.createQueue(3);

    /**
     * Synchronized so that two first callers cannot create two queues.
     */
    public static synchronized CallServer getInstance() {
        if (instance == null) {
            instance = new CallServer();
        }
        return instance;
    }

    public <T> void add(int what, Request<T> request, ResponseCallback<T> callback) {
        queue.add(what, request, callback);
    }
}
