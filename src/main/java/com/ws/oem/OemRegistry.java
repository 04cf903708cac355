/*
 * Collects OEM names in a synchronized set that drops duplicates and keeps the order they were
 * first registered in; passing a null array to register throws.
 */
package com.ws.oem;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The OEM entries this app answers to.
 */
public class OemRegistry {
    private final Set<String> entries = Collections.synchronizedSet(new LinkedHashSet<>());

    public void register(String[] oems) {
        entries.addAll(Arrays.asList(oems));
    }

    public boolean contains(String oem) {
        return entries.contains(oem);
    }
}
