/*
 * Stand-in for android.arch.lifecycle:livedata-core 1.1 (not served by any registry): a value
 * holder whose observers hear each new value while their owner is at least STARTED, the part of
 * it that support library 28 (Fragment, LoaderManager) uses.
 */
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<? super T>, Binding> mObservers = new LinkedHashMap<>();
    private T mData;
    private int mVersion;
    private int mActiveCount;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // An already-added observer returns quietly here, even under another owner, with no thread
        // check; the library throws for another owner and off the main thread.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || mObservers.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        mObservers.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    public void observeForever(Observer<? super T> observer) {
        // Here a repeat is ignored; the library throws if the observer is bound to an owner.
        if (!mObservers.containsKey(observer)) {
            Binding binding = new Binding(null, observer);
            mObservers.put(observer, binding);
            binding.setActive(true);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding binding = mObservers.remove(observer);
        if (binding != null) {
            if (binding.mOwner != null) {
                binding.mOwner.getLifecycle().removeObserver(binding);
            }
            binding.setActive(false);
        }
    }

    public void removeObservers(LifecycleOwner owner) {
        for (Binding binding : new ArrayList<>(mObservers.values())) {
            if (binding.mOwner == owner) {
                removeObserver(binding.mObserver);
            }
        }
    }

    protected void postValue(final T value) {
        // Each post here delivers its own value; the library delivers only the last value posted
        // before the main thread runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void setValue(T value) {
        mVersion++;
        mData = value;
        List<Binding> bindings = new ArrayList<>(mObservers.values());
        for (Binding binding : bindings) {
            binding.dispatch();
        }
    }

    public T getValue() {
        return mData;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    public boolean hasObservers() {
        return !mObservers.isEmpty();
    }

    public boolean hasActiveObservers() {
        return mActiveCount > 0;
    }

    private class Binding implements GenericLifecycleObserver {
        final LifecycleOwner mOwner;
        final Observer<? super T> mObserver;
        boolean mActive;
        int mLastVersion;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
            } else {
                setActive(state.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void setActive(boolean active) {
            if (active == mActive) {
                return;
            }
            mActive = active;
            mActiveCount += active ? 1 : -1;
            if (active && mActiveCount == 1) {
                onActive();
            } else if (!active && mActiveCount == 0) {
                onInactive();
            }
            if (active) {
                dispatch();
            }
        }

        void dispatch() {
            if (mActive && mLastVersion < mVersion) {
                mLastVersion = mVersion;
                mObserver.onChanged(mData);
            }
        }
    }
}
