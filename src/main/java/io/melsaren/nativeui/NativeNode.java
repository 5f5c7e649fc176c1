package io.melsaren.nativeui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An immutable Android view node: its tag, attributes in the order they are written, and children. */
record NativeNode(String tag, Map<String, String> attributes, NativeNodeMetadata metadata, List<NativeNode> children) {
    NativeNode {
        attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
        children = List.copyOf(children);
    }

    static Builder builder(String tag, Map<String, String> attributes, NativeNodeMetadata metadata) {
        return new Builder(tag, attributes, metadata);
    }

    /** Grows one node; the attribute map is copied, so the caller may go on changing its own. */
    static final class Builder {
        private final String tag;
        private final Map<String, String> attributes;
        private final NativeNodeMetadata metadata;
        private final List<Builder> children = new ArrayList<>();

        private Builder(String tag, Map<String, String> attributes, NativeNodeMetadata metadata) {
            this.tag = tag;
            this.attributes = new LinkedHashMap<>(attributes);
            this.metadata = metadata;
        }

        Builder child(String tag, Map<String, String> attributes, NativeNodeMetadata metadata) {
            Builder child = new Builder(tag, attributes, metadata);
            children.add(child);
            return child;
        }

        void leaf(String tag, Map<String, String> attributes, NativeNodeMetadata metadata) {
            child(tag, attributes, metadata);
        }

        /** The number of children and leaves added to this node so far. */
        int childCount() {
            return children.size();
        }

        NativeNode build() {
            List<NativeNode> built = new ArrayList<>();
            for (Builder child : children) {
                built.add(child.build());
            }
            return new NativeNode(tag, attributes, metadata, built);
        }
    }
}
