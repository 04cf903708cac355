package com.ws.utils.ref;

/**
 * A mutable holder, so lambdas can share and change one value.
 */
public class Ref<T> {
    public T value;

    public Ref(T value) {
        this.value = value;
    }
}
