/*
 * Records what a native node came from: its source tag, its static source attributes and its
 * bindings. The constructor stores read-only copies, so later changes to the caller's map or list
 * do not reach the record.
 */
package io.melsaren.nativeui;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a native node came from: the source tag, its static attributes and the node's bindings. */
record NativeNodeMetadata(String sourceTag, Map<String, String> sourceAttributes, List<NativeBinding> bindings) {
    NativeNodeMetadata {
        sourceAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(sourceAttributes));
        bindings = List.copyOf(bindings);
    }

    /**
     * A blank source tag and no attributes or bindings; the node names no source element.
     */
    static NativeNodeMetadata empty() {
        return new NativeNodeMetadata("", Map.of(), List.of());
    }

    static NativeNodeMetadata source(String tag) {
        return new NativeNodeMetadata(tag, Map.of(), List.of());
    }

    static NativeNodeMetadata source(String tag, Map<String, String> attributes, List<NativeBinding> bindings) {
        return new NativeNodeMetadata(tag, attributes, bindings);
    }
}
