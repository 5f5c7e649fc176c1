package io.melsaren.nativeui;

/** A component the export cannot draw natively: the placeholder view id and the markup a web view shows there. */
record MelsarenNativeFallbackIsland(
    String route,
    String viewId,
    String tag,
    String sourceMarkup,
    MelsarenNativeFallbackPolicy policy
) {
    MelsarenNativeFallbackIsland withRoute(String route) {
        return new MelsarenNativeFallbackIsland(route, viewId, tag, sourceMarkup, policy);
    }
}
