package com.dorlebex.sdk.api.server_connect;

/**
 * The outcome of one call to the SDK server and the data it answered.
 */
public class ServerResponse<T> {

    /**
     * SUCCESS for a 2xx answer that could be read, FAILURE otherwise.
     */
    public enum Result {
        SUCCESS, FAILURE;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    private final Result result;
    private final T data;

    public ServerResponse(Result result, T data) {
        this.result = result;
        this.data = data;
    }

    public Result getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
