/*
 * Turns the provider's path-to-chain entries into a fresh LinkedHashMap that keeps the provider's
 * iteration order, which decides which pattern is tried first.
 */
package com.el.core.security;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecurityFilterChainMapBuilder {

    private final SecurityFilterPathProvider filterPathProvider;

    public SecurityFilterChainMapBuilder(SecurityFilterPathProvider filterPathProvider) {
        this.filterPathProvider = filterPathProvider;
    }

    public Map<String, String> build() {
        // Builds a new copy on each call, so edits to the result never reach the provider's map; a
        // null map from the provider makes the constructor throw.
        return new LinkedHashMap<>(filterPathProvider.filterPaths());
    }
}
