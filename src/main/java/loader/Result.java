package loader;

/**
 * Outcome of a LoadTask: status 1 means the data was loaded and parsed, 0 that it was not.
 */
public class Result {
    private final int status;
    private final Object data;

    public Result(int status, Object data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
