package io.melsaren.nativeui;

import java.util.List;

/** What a fallback island may do: its origin, the bridge actions and payloads, the state it reads and its permissions. */
record MelsarenNativeFallbackPolicy(
    String origin,
    List<String> bridgeActions,
    List<String> bridgePayloadSchemas,
    List<String> stateExpressions,
    List<String> permissions
) {
    MelsarenNativeFallbackPolicy {
        bridgeActions = List.copyOf(bridgeActions);
        bridgePayloadSchemas = List.copyOf(bridgePayloadSchemas);
        stateExpressions = List.copyOf(stateExpressions);
        permissions = List.copyOf(permissions);
    }

    static MelsarenNativeFallbackPolicy componentIsland(
        String origin,
        List<String> bridgeActions,
        List<String> bridgePayloadSchemas,
        List<String> stateExpressions,
        List<String> permissions
    ) {
        return new MelsarenNativeFallbackPolicy(origin, bridgeActions, bridgePayloadSchemas, stateExpressions, permissions);
    }
}
