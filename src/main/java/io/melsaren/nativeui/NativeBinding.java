package io.melsaren.nativeui;

import java.util.List;

/**
 * One dynamic part of a template. {@code name} is the target attribute of an interpolation (such
 * as {@code android:text}), the bound attribute, the event or the directive; {@code argument} is
 * set for directives only and may be null.
 */
record NativeBinding(Kind kind, String name, String argument, String expression, List<String> modifiers) {
    enum Kind { INTERPOLATION, BOUND_ATTRIBUTE, EVENT, DIRECTIVE }

    NativeBinding {
        modifiers = List.copyOf(modifiers);
    }

    static NativeBinding interpolation(String expression, String target) {
        return new NativeBinding(Kind.INTERPOLATION, target, null, expression, List.of());
    }

    static NativeBinding boundAttribute(String name, String expression) {
        return new NativeBinding(Kind.BOUND_ATTRIBUTE, name, null, expression, List.of());
    }

    static NativeBinding event(String name, String expression, List<String> modifiers) {
        return new NativeBinding(Kind.EVENT, name, null, expression, modifiers);
    }

    static NativeBinding directive(String name, String argument, String expression, List<String> modifiers) {
        return new NativeBinding(Kind.DIRECTIVE, name, argument, expression, modifiers);
    }
}
