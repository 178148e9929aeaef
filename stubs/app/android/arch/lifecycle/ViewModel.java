/*
 * Stand-in for android.arch.lifecycle:viewmodel 1.1 (not served): state kept in a ViewModelStore
 * until the store is cleared.
 */
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
