// Stand-in for RxHttp's download progress (RxHttp is not served by any registry).
package rxhttp.wrapper.entity;

/**
 * Carries a download's percent, byte counts and result; a non-null result counts as completed.
 */
public class Progress<T> {
    private final int progress;
    private final long currentSize;
    private final long totalSize;
    private final T result;

    public Progress(int progress, long currentSize, long totalSize, T result) {
        this.progress = progress;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.result = result;
    }

    public int getProgress() { return progress; }
    public long getCurrentSize() { return currentSize; }
    public long getTotalSize() { return totalSize; }
    public boolean isCompleted() { return result != null; }
    public T getResult() { return result; }
}
