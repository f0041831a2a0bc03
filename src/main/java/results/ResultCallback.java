/*
 * A single-method callback for a ResultValue, so it can be written as a lambda.
 */
package results;

public interface ResultCallback {
    void onResult(ResultValue value);
}
