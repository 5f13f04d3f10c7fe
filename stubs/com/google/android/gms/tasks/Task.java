package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (outside library, not on Maven Central): an already
 * finished task; a listener added to it runs at once.
 */
public class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** The failure of an unsuccessful task; the stand-in carries none. */
    public Exception getException() {
        return null;
    }

    /** The result; a failed task throws its failure when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        Exception e = getException();
        if (!successful && e != null) {
            if (type.isInstance(e)) throw type.cast(e);
            throw new RuntimeException(e);
        }
        return result;
    }
}
