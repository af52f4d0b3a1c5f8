package results;

/**
 * Stand-in for a result holder of an outside client library that no registry serves under this
 * package: holds the one result it is given.
 */
public abstract class ResultHolder<T> {
    private T result;

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
