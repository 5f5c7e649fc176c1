package io.melsaren.template;

import java.util.List;
import java.util.Map;

/** One node of a parsed Melsaren template: text, an interpolation or an element. */
public sealed interface TemplateNode {
    record Text(String content) implements TemplateNode {
    }

    record Interpolation(String expression) implements TemplateNode {
    }

    /** Maps keep the order in which the attributes are written. */
    record Element(
        String tag,
        Map<String, String> staticAttrs,
        Map<String, String> boundAttrs,
        Map<String, EventBinding> events,
        List<Directive> directives,
        List<TemplateNode> children
    ) implements TemplateNode {
    }

    record EventBinding(String expression, List<String> modifiers) {
    }

    /** {@code argument} is null when the directive has none, as in {@code v-if}. */
    record Directive(String name, String argument, String expression, List<String> modifiers) {
    }
}
