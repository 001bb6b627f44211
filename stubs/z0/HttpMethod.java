/*
 * Stand-in for the HTTP library the SDK was built on: the request methods it uses.
 */
package z0;

public enum HttpMethod {
    GET, POST
}
