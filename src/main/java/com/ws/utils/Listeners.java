package com.ws.utils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A listener list that can be changed while it is being dispatched.
 */
public class Listeners<T> {
    private final CopyOnWriteArrayList<T> list = new CopyOnWriteArrayList<>();

    public void add(T listener) {
        list.addIfAbsent(listener);
    }

    public void remove(T listener) {
        list.remove(listener);
    }

    public void dispatch(Consumer<T> call) {
        for (T listener : list) {
            call.accept(listener);
        }
    }
}
