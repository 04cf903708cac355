package com.oecore.widget;

/**
 * Stand-in for the search view of the com.oecore widget library, which no registry serves:
 * only its Option (a value with its label) is used.
 */
public class SearchView {
    public static class Option<T> {
        public final T value;
        public final String label;

        public Option(T value, String label) {
            this.value = value;
            this.label = label;
        }
    }
}
