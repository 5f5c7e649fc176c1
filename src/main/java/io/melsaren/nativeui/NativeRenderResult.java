package io.melsaren.nativeui;

import java.util.List;

/** What {@code render} gives: the layout XML and what a host app needs to wire it. */
record NativeRenderResult(
    String xml,
    List<String> warnings,
    List<String> actions,
    List<AndroidNativeBindingPlan.ViewBinding> bindings,
    List<MelsarenNativeFallbackIsland> fallbackIslands
) {
    NativeRenderResult {
        warnings = List.copyOf(warnings);
        actions = List.copyOf(actions);
        bindings = List.copyOf(bindings);
        fallbackIslands = List.copyOf(fallbackIslands);
    }
}
