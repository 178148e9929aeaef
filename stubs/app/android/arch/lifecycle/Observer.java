/*
 * Stand-in for android.arch.lifecycle:livedata-core 1.1 (not served): hears LiveData changes.
 */
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
