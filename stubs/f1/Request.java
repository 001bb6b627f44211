/*
 * Stand-in for the HTTP library the SDK was built on: a request's URL, method and form parameters.
 */
package f1;

import java.util.HashMap;
import java.util.Map;

import z0.HttpMethod;

public class Request<T> {
    final String url;
    final HttpMethod method;
    Map<String, Object> params = new HashMap<>();

    public Request(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
