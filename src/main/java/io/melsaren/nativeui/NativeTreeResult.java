package io.melsaren.nativeui;

import java.util.List;

/** What {@code renderTree} gives: the native view tree with the warnings, actions and fallback islands. */
record NativeTreeResult(
    NativeNode root,
    List<String> warnings,
    List<String> actions,
    List<MelsarenNativeFallbackIsland> fallbackIslands
) {
    NativeTreeResult {
        warnings = List.copyOf(warnings);
        actions = List.copyOf(actions);
        fallbackIslands = List.copyOf(fallbackIslands);
    }
}
