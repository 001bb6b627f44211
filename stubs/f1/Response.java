/*
 * Stand-in for the HTTP library the SDK was built on: the body of an answer (null when no answer
 * came back).
 */
package f1;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T get() {
        return body;
    }
}
