/*
 * Stand-in for the HTTP library the SDK was built on: the one factory of requests and queues.
 */
package z0;

import f1.Request;
import f1.RequestQueue;

public class RequestManager {

    public static RequestQueue createQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static Request<String> createRequest(String url) {
        return createRequest(url, HttpMethod.GET);
    }

    public static Request<String> createRequest(String url, HttpMethod method) {
        return new Request<>(url, method);
    }
}
