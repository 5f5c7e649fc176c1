package io.melsaren.nativeui;

import java.util.List;

/** The tree with an id on every bound view, and each binding tied to its view id and route. */
record AndroidNativeBindingPlan(NativeNode root, List<ViewBinding> bindings) {
    AndroidNativeBindingPlan {
        bindings = List.copyOf(bindings);
    }

    record ViewBinding(String route, String viewId, NativeBinding binding) {
    }
}
