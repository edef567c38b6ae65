package app.async;

import com.dalvizo.banner.utility.ResultStatus;

/**
 * Result of a background load posted to LiveData: its status and, on success, its data.
 */
public final class Resource<T> {
    private final ResultStatus status;
    private final T data;

    public Resource(ResultStatus status, T data) {
        this.status = status;
        this.data = data;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
