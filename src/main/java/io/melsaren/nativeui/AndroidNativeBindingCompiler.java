package io.melsaren.nativeui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ties each binding to the view a host app finds it by: the node's own {@code android:id}, or a
 * generated id that no other node in the tree uses, written into the node.
 */
final class AndroidNativeBindingCompiler {
    private static final String ID_PREFIX = "@+id/";

    AndroidNativeBindingPlan compile(String route, NativeNode root) {
        Set<String> usedIds = new HashSet<>();
        collectIds(root, usedIds);
        List<AndroidNativeBindingPlan.ViewBinding> bindings = new ArrayList<>();
        NativeNode compiled = compileNode(route, root, usedIds, new int[] {0}, bindings);
        return new AndroidNativeBindingPlan(compiled, bindings);
    }

    private NativeNode compileNode(
        String route,
        NativeNode node,
        Set<String> usedIds,
        int[] generated,
        List<AndroidNativeBindingPlan.ViewBinding> bindings
    ) {
        Map<String, String> attributes = node.attributes();
        if (!node.metadata().bindings().isEmpty()) {
            String viewId = viewId(node);
            if (viewId.isEmpty()) {
                do {
                    viewId = "melsaren_binding_" + ++generated[0];
                } while (!usedIds.add(viewId));
                attributes = new LinkedHashMap<>(attributes);
                attributes.put("android:id", ID_PREFIX + viewId);
            }
            for (NativeBinding binding : node.metadata().bindings()) {
                bindings.add(new AndroidNativeBindingPlan.ViewBinding(route, viewId, binding));
            }
        }
        List<NativeNode> children = new ArrayList<>();
        for (NativeNode child : node.children()) {
            children.add(compileNode(route, child, usedIds, generated, bindings));
        }
        return new NativeNode(node.tag(), attributes, node.metadata(), children);
    }

    private static void collectIds(NativeNode node, Set<String> usedIds) {
        String viewId = viewId(node);
        if (!viewId.isEmpty()) {
            usedIds.add(viewId);
        }
        for (NativeNode child : node.children()) {
            collectIds(child, usedIds);
        }
    }

    /** The NAME of {@code @+id/NAME} or {@code @id/NAME}, or "" when the node has no id. */
    private static String viewId(NativeNode node) {
        String id = node.attributes().getOrDefault("android:id", "");
        int slash = id.indexOf('/');
        return slash < 0 ? id : id.substring(slash + 1);
    }
}
