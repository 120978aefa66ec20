// Stand-in for Google Play services' Task: an already completed result or exception.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) { return new Task<T>(result, null); }
    public static <T> Task<T> forException(Exception e) { return new Task<T>(null, e); }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception == null) return result;
        if (type.isInstance(exception)) throw type.cast(exception);
        // Play services throws RuntimeExecutionException here, not IllegalStateException.
        throw new IllegalStateException(exception);
    }
}
