/*
 * Lets code anywhere signal an int event and have annotated methods of registered objects run in
 * response. register scans the object's class chain for @Subscribe methods without parameters and
 * subscribes one DisposableObserver for that object to a shared PublishSubject. send pushes the
 * code into that subject; each observer matches it against its methods' codes, and post runs each
 * match on the thread its mode names. The map ties each object to its observer, so unregister or a
 * second register can dispose it, which also drops deliveries already queued.
 */
package com.wc.publiclib.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Event bus of int codes on RxJava 2: send(code) calls every registered no-argument method whose
 * {@link Subscribe} has that code, on the thread its {@link ThreadMode} names.
 */
public class RxBus {
    /**
     * Volatile so the double-checked locking in getDefault never hands another thread a half-built
     * instance.
     */
    private static volatile RxBus sDefault;

    /**
     * Not serialized: each send is delivered on the sender's own thread, which CURRENT_THREAD needs.
     */
    private final PublishSubject<Integer> mBus = PublishSubject.create();
    /**
     * Keyed by identity, so two subscribers that are equal by equals still get separate
     * registrations.
     */
    private final Map<Object, DisposableObserver<Integer>> mObservers = new IdentityHashMap<>();

    public static RxBus getDefault() {
        if (sDefault == null) {
            synchronized (RxBus.class) {
                if (sDefault == null) {
                    sDefault = new RxBus();
                }
            }
        }
        return sDefault;
    }

    /**
     * Registering an object again replaces its earlier registration, so it is not called twice.
     */
    public void register(final Object subscriber) {
        final List<Method> methods = new ArrayList<>();
        // Walks up to Object, so annotated methods declared in superclasses are found too, private
        // ones included.
        for (Class<?> cls = subscriber.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                // Annotated methods that take parameters are skipped without any error.
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 0) {
                    // Needed so private subscriber methods can be invoked by reflection.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        DisposableObserver<Integer> observer = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer code) {
                for (Method method : methods) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe.code() == code) {
                        // Passes this observer along, so a delivery queued for later can check
                        // whether the registration has been disposed.
                        post(this, subscriber, method, subscribe.threadMode());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // The map update and the disposal of a replaced observer happen under one lock, so
        // concurrent register and unregister calls for the same object see a consistent map.
        synchronized (mObservers) {
            DisposableObserver<Integer> old = mObservers.put(subscriber, observer);
            if (old != null) {
                old.dispose();
            }
        }
        mBus.subscribe(observer);
    }

    public void unregister(Object subscriber) {
        DisposableObserver<Integer> observer;
        synchronized (mObservers) {
            observer = mObservers.remove(subscriber);
        }
        if (observer != null) {
            observer.dispose();
        }
    }

    public void send(int code) {
        mBus.onNext(code);
    }

    private void post(final DisposableObserver<Integer> observer, final Object subscriber,
                      final Method method, ThreadMode threadMode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A delivery still queued when the object unregisters is dropped.
                if (!observer.isDisposed()) {
                    invoke(subscriber, method);
                }
            }
        };
        // MAIN runs inline when already on the main looper and otherwise posts there; NEW_THREAD
        // runs on a fresh RxJava thread; CURRENT_THREAD runs inline inside send.
        switch (threadMode) {
            case MAIN:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
                break;
            case NEW_THREAD:
                Schedulers.newThread().scheduleDirect(runnable);
                break;
            default:
                runnable.run();
                break;
        }
    }

    /**
     * Reflection failures are rethrown unchecked; for an exception thrown by the subscriber method
     * itself, that exception becomes the cause.
     */
    private static void invoke(Object subscriber, Method method) {
        try {
            method.invoke(subscriber);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
