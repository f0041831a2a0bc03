/*
 * Holds one object of any type, set once at construction.
 */
package results;

public final class ResultValue {
    public final Object value;

    public ResultValue(Object value) {
        this.value = value;
    }
}
