package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns template elements into Android native view nodes. Warnings and the names of referenced
 * actions are added to the sets the caller passes in.
 */
final class AndroidNativeRenderer {
    /**
     * Elements with these tags, and everything inside them, produce no views wherever they appear
     * as children.
     */
    private static final Set<String> SKIPPED_TAGS = Set.of(
            "script", "style", "head", "meta", "link", "title", "noscript");

    /**
     * The wrapper holds the trigger button first, then the rendered children. If the children add
     * nothing, a single button labelled from action-label is added instead.
     */
    private void renderFab(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        // Only a left or right direction lays the actions out in a row. Any other value, including
        // none, stacks them.
        attrs.put("android:orientation", fabDirectionHorizontal(element) ? "horizontal" : "vertical");
        attrs.put("android:gravity", "end");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        attrs.put("android:contentDescription", firstNonBlank(
                firstAttr(element, "aria-label", "label", "title"),
                "Floating action button"));
        NativeNode.Builder wrapper = parent.child(
                "LinearLayout",
                attrs,
                metadata(element));

        // An explicit action on the element wins. Otherwise the trigger toggles the fab named by
        // id, name or data-target, falling back to "fab".
        String triggerAction = actionHandle(element, warnings);
        if (triggerAction.isBlank()) {
            triggerAction = actionWithDefaultPayload("fab.toggle", "target", actionTarget(element, "fab"));
        }
        renderActionButton(
                wrapper,
                element,
                fabLabel(element, warnings),
                triggerAction,
                "Button",
                false,
                false,
                warnings,
                actions);

        // Comparing child counts is how an empty result is detected. Hidden, skipped and trigger
        // children, and whitespace-only text, add no nodes, so they still count as empty.
        int before = wrapper.childCount();
        renderFabChildren(wrapper, element.children(), warnings, actions, fallbackIslands);
        if (wrapper.childCount() == before) {
            String label = firstAttr(element, "action-label", "data-action-label");
            // With no children and no action-label, the wrapper holds only the trigger button.
            if (!label.isBlank()) {
                // A null element means no id, content description or disabled state is copied. The
                // empty action means the button gets no android:tag.
                renderActionButton(
                        wrapper,
                        null,
                        label,
                        "",
                        "Button",
                        false,
                        false,
                        warnings,
                        actions);
            }
        }
    }

    /**
     * Adds fab children directly to the given parent. Template and slot elements are flattened
     * into the same parent rather than adding a level.
     */
    private void renderFabChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                if (!normalizeWhitespace(text.content()).isEmpty()) {
                    renderActionButton(
                            parent,
                            null,
                            normalizeWhitespace(text.content()),
                            "",
                            "Button",
                            false,
                            false,
                            warnings,
                            actions);
                }
                continue;
            }
            // An interpolation keeps its expression as placeholder text and gets a binding on
            // android:text. The button carries no action.
            if (child instanceof TemplateNode.Interpolation interpolation) {
                parent.leaf(
                        "Button",
                        actionButtonAttrs("{{ " + interpolation.expression() + " }}", "", "Button", false, false, actions),
                        NativeNodeMetadata.source(
                                "j-fab-action",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (!(child instanceof TemplateNode.Element element)) {
                continue;
            }
            String tag = normalizeTag(element.tag());
            if (SKIPPED_TAGS.contains(tag) || isHidden(element)) {
                continue;
            }
            // The trigger is already rendered from the fab element itself in renderFab, so a
            // marked trigger child is dropped to avoid a second one.
            if (fabTriggerChild(element, tag)) {
                continue;
            }
            if ("template".equals(tag) || "slot".equals(tag)) {
                renderFabChildren(parent, element.children(), warnings, actions, fallbackIslands);
                continue;
            }
            // A fab action is recognised by its tag or by its class. Spread is always false here,
            // so fab actions keep their natural width.
            if ("j-fab-action".equals(tag) || classContains(element, "j-fab-action")) {
                renderFabAction(parent, element, warnings, actions, false);
            } else {
                renderNode(parent, element, warnings, actions, fallbackIslands);
            }
        }
    }

    private void renderFabAction(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            boolean spread) {
        renderActionButton(
                parent,
                element,
                fabActionLabel(element, warnings),
                actionHandle(element, warnings),
                "Button",
                spread,
                false,
                warnings,
                actions);
    }

    /**
     * Renders the buttons of a group or toggle group. With toggle set, every button becomes a
     * ToggleButton, and selectedValue decides which one starts checked.
     */
    private void renderActionButtonChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            boolean spread,
            boolean toggle,
            String selectedValue,
            String target,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String label = normalizeWhitespace(text.content());
                if (!label.isEmpty()) {
                    renderActionButton(
                            parent,
                            null,
                            label,
                            "",
                            toggle ? "ToggleButton" : "Button",
                            spread,
                            false,
                            warnings,
                            actions);
                }
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                parent.leaf(
                        toggle ? "ToggleButton" : "Button",
                        actionButtonAttrs(
                                "{{ " + interpolation.expression() + " }}",
                                "",
                                toggle ? "ToggleButton" : "Button",
                                spread,
                                false,
                                actions),
                        NativeNodeMetadata.source(
                                toggle ? "j-button-toggle-option" : "j-button-group-option",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (!(child instanceof TemplateNode.Element element)) {
                continue;
            }
            String tag = normalizeTag(element.tag());
            // Unlike the fab path, a plain hidden attribute is also checked here.
            if (SKIPPED_TAGS.contains(tag) || isHidden(element) || booleanAttr(element, "hidden")) {
                continue;
            }
            if ("template".equals(tag) || "slot".equals(tag)) {
                renderActionButtonChildren(
                        parent,
                        element.children(),
                        spread,
                        toggle,
                        selectedValue,
                        target,
                        warnings,
                        actions,
                        fallbackIslands);
            } else if (actionButtonChild(element, tag)) {
                boolean active = actionButtonActive(element, selectedValue);
                String action = actionHandle(element, warnings);
                String value = firstAttr(element, "value", "data-value", "name");
                // Only toggle buttons with a value and no explicit action get a default action. It
                // is a button-toggle.select carrying the value, with the group target added as a
                // second payload entry.
                if (toggle && action.isBlank() && !value.isBlank()) {
                    action = actionWithDefaultPayload(actionWithDefaultPayload("button-toggle.select", "value", value), "target", target);
                }
                renderActionButton(
                        parent,
                        element,
                        actionButtonLabel(element, warnings),
                        action,
                        toggle ? "ToggleButton" : "Button",
                        spread,
                        active,
                        warnings,
                        actions);
            } else {
                // Non-button children render as ordinary nodes inside the row.
                renderNode(parent, element, warnings, actions, fallbackIslands);
            }
        }
    }

    /**
     * Attributes for a horizontal row of action buttons that fills the parent's width.
     */
    private Map<String, String> actionRowAttrs(TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:orientation", "horizontal");
        attrs.put("android:gravity", "center_vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        return attrs;
    }

    private void renderActionButton(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            String text,
            String action,
            String viewName,
            boolean spread,
            boolean active,
            Set<String> warnings,
            Set<String> actions) {
        // When element is null, the button only gets the shared button attributes and plain source
        // metadata.
        Map<String, String> attrs = actionButtonAttrs(text, action, viewName, spread, active, actions);
        if (element != null) {
            putId(attrs, element);
            putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "title"));
            // Either disabled or aria-disabled turns the view off.
            if (booleanAttr(element, "disabled") || booleanAttr(element, "aria-disabled")) {
                attrs.put("android:enabled", "false");
            }
        }
        NativeNodeMetadata metadata = element == null
                ? NativeNodeMetadata.source(viewName)
                : metadata(element, interpolationBindings(element.children(), "android:text"));
        parent.leaf(viewName, attrs, metadata);
    }

    private Map<String, String> actionButtonAttrs(
            String text,
            String action,
            String viewName,
            boolean spread,
            boolean active,
            Set<String> actions) {
        // A blank label becomes "Action", so a button never renders empty.
        String normalizedText = firstNonBlank(text, "Action");
        // Spread buttons use 0dp width with weight 1, so a horizontal LinearLayout splits its
        // width equally among them.
        Map<String, String> attrs = baseAttrs(spread ? "0dp" : "wrap_content", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeButton");
        attrs.put("android:text", normalizedText);
        attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "0dp");
        if (spread) {
            attrs.put("android:layout_weight", "1");
        }
        // The action travels in android:tag. Only named actions are recorded in the actions set,
        // and a blank action leaves no tag.
        if (!action.isBlank()) {
            attrs.put("android:tag", action);
            if (isNamedAction(action)) {
                actions.add(actionName(action));
            }
        }
        if ("ToggleButton".equals(viewName)) {
            // Setting textOn and textOff to the same text keeps the label fixed instead of showing
            // the default ON/OFF text.
            attrs.put("android:textOn", normalizedText);
            attrs.put("android:textOff", normalizedText);
            if (active) {
                attrs.put("android:checked", "true");
            }
        }
        // Active buttons get the secondary-container background whether they are Button or
        // ToggleButton.
        if (active) {
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
        }
        return attrs;
    }

    /**
     * A class only maps to a component on div or span. j-fab and j-fab-action are recognised by
     * tag only. An empty string means no match.
     */
    private static String actionComponentTag(TemplateNode.Element element, String tag) {
        if (Set.of("j-button-group", "j-button-dropdown", "j-button-toggle", "j-fab", "j-fab-action").contains(tag)) {
            return tag;
        }
        if ("div".equals(tag) || "span".equals(tag)) {
            for (String componentTag : List.of("j-button-group", "j-button-dropdown", "j-button-toggle")) {
                if (classContains(element, componentTag)) {
                    return componentTag;
                }
            }
        }
        return "";
    }

    /**
     * For the listed container tags, class checks run in this order and the first match wins. So
     * an element with both j-stepper__nav and j-stepper maps to j-stepper-navigation.
     */
    private static String navigationComponentTag(TemplateNode.Element element, String tag) {
        if (Set.of("j-tab-panels", "j-tab-panel", "j-menu", "j-dropdown", "j-stepper", "j-step", "j-stepper-navigation")
                .contains(tag)) {
            return tag;
        }
        if (!Set.of("div", "span", "nav", "ul", "ol", "li").contains(tag)) {
            return "";
        }
        if (classContains(element, "j-tab-panels")) {
            return "j-tab-panels";
        }
        if (classContains(element, "j-tab-panel")) {
            return "j-tab-panel";
        }
        if (classContains(element, "j-dropdown")) {
            return "j-dropdown";
        }
        if (classContains(element, "j-menu")) {
            return "j-menu";
        }
        if (classContains(element, "j-stepper__nav")) {
            return "j-stepper-navigation";
        }
        if (classContains(element, "j-stepper")) {
            return "j-stepper";
        }
        if (classContains(element, "j-step")) {
            return "j-step";
        }
        return "";
    }

    /**
     * Class checks are tried in order and the first match wins. Tags outside the listed set never
     * match by class.
     */
    private static String displayComponentTag(TemplateNode.Element element, String tag) {
        if (Set.of(
                "j-icon",
                "j-fabric-icon",
                "j-chat-message",
                "j-video",
                "j-responsive",
                "j-parallax",
                "j-calendar",
                "j-calendar-event",
                "j-expansion-panel",
                "j-expansion-item",
                "j-virtual-scroll",
                "j-popup-proxy",
                "j-pull-to-refresh",
                "j-tree",
                "j-tree-node",
                "j-timeline",
                "j-timeline-entry",
                "j-intersection",
                "j-resize-observer",
                "j-scroll-observer",
                "j-no-ssr",
                "j-lazy").contains(tag)) {
            return tag;
        }
        if (!Set.of("div", "span", "ul", "ol", "li", "a", "video", "section").contains(tag)) {
            return "";
        }
        if (classContains(element, "j-fabric-icon")) {
            return "j-fabric-icon";
        }
        if (classContains(element, "j-icon")) {
            return "j-icon";
        }
        if (classContains(element, "j-chat-message")) {
            return "j-chat-message";
        }
        // Either the outer or the inner video class counts as a video.
        if (classContains(element, "j-video") || classContains(element, "j-video__inner")) {
            return "j-video";
        }
        if (classContains(element, "j-responsive")) {
            return "j-responsive";
        }
        if (classContains(element, "j-parallax")) {
            return "j-parallax";
        }
        if (classContains(element, "j-calendar-event")) {
            return "j-calendar-event";
        }
        if (classContains(element, "j-calendar")) {
            return "j-calendar";
        }
        if (classContains(element, "j-expansion-panel")) {
            return "j-expansion-panel";
        }
        if (classContains(element, "j-expansion-item")) {
            return "j-expansion-item";
        }
        if (classContains(element, "j-virtual-scroll")) {
            return "j-virtual-scroll";
        }
        if (classContains(element, "j-popup-proxy")) {
            return "j-popup-proxy";
        }
        if (classContains(element, "j-pull-to-refresh")) {
            return "j-pull-to-refresh";
        }
        if (classContains(element, "j-tree")) {
            return "j-tree";
        }
        if (classContains(element, "j-tree-node")) {
            return "j-tree-node";
        }
        if (classContains(element, "j-timeline")) {
            return "j-timeline";
        }
        if (classContains(element, "j-timeline-entry")) {
            return "j-timeline-entry";
        }
        if (classContains(element, "j-intersection")) {
            return "j-intersection";
        }
        if (classContains(element, "j-resize-observer")) {
            return "j-resize-observer";
        }
        if (classContains(element, "j-scroll-observer")) {
            return "j-scroll-observer";
        }
        if (classContains(element, "j-no-ssr")) {
            return "j-no-ssr";
        }
        if (classContains(element, "j-lazy")) {
            return "j-lazy";
        }
        return "";
    }

    private static String formComponentTag(TemplateNode.Element element, String tag) {
        if ("j-editor".equals(tag)) {
            return tag;
        }
        if (Set.of("j-color-picker", "j-rating", "j-knob", "j-popup-edit").contains(tag)) {
            return tag;
        }
        if (!Set.of("div", "span", "input", "textarea").contains(tag)) {
            return "";
        }
        if (classContains(element, "j-editor") || classContains(element, "j-editor__content")) {
            return "j-editor";
        }
        // A color input is also a color picker. Its type is normalised first, so case in the
        // attribute does not matter.
        if (classContains(element, "j-color-picker")
                || classContains(element, "j-color-picker__input")
                || ("input".equals(tag) && "color".equals(normalizeTag(firstAttr(element, "type", "data-type"))))) {
            return "j-color-picker";
        }
        if (classContains(element, "j-rating")) {
            return "j-rating";
        }
        if (classContains(element, "j-knob")) {
            return "j-knob";
        }
        if (classContains(element, "j-popup-edit")) {
            return "j-popup-edit";
        }
        return "";
    }

    /**
     * The part classes are checked before the bare j-dialog class. An element carrying both maps
     * to the part.
     */
    private static String dialogComponentTag(TemplateNode.Element element, String tag) {
        if (Set.of("j-dialog", "j-dialog-panel", "j-dialog-header", "j-dialog-content", "j-dialog-footer", "j-dialog-title")
                .contains(tag)) {
            return tag;
        }
        if (!Set.of("div", "section", "article", "header", "footer", "h1", "h2", "h3", "span").contains(tag)) {
            return "";
        }
        if (classContains(element, "j-dialog__panel") || classContains(element, "j-dialog-panel")) {
            return "j-dialog-panel";
        }
        if (classContains(element, "j-dialog__header") || classContains(element, "j-dialog-header")) {
            return "j-dialog-header";
        }
        if (classContains(element, "j-dialog__content") || classContains(element, "j-dialog-content")) {
            return "j-dialog-content";
        }
        if (classContains(element, "j-dialog__footer")
                || classContains(element, "j-dialog-footer")
                || classContains(element, "j-dialog__actions")) {
            return "j-dialog-footer";
        }
        if (classContains(element, "j-dialog__title") || classContains(element, "j-dialog-title")) {
            return "j-dialog-title";
        }
        if (classContains(element, "j-dialog")) {
            return "j-dialog";
        }
        return "";
    }

    private static String feedbackComponentTag(TemplateNode.Element element, String tag) {
        if (Set.of("j-notify", "j-snackbar", "j-tooltip", "j-skeleton").contains(tag)) {
            return tag;
        }
        if (!Set.of("div", "span").contains(tag)) {
            return "";
        }
        if (classContains(element, "j-notify")) {
            return "j-notify";
        }
        if (classContains(element, "j-snackbar")) {
            return "j-snackbar";
        }
        if (classContains(element, "j-tooltip")) {
            return "j-tooltip";
        }
        if (classContains(element, "j-skeleton")) {
            return "j-skeleton";
        }
        return "";
    }

    private static String uploadComponentTag(TemplateNode.Element element, String tag) {
        if ("j-uploader".equals(tag) || "j-uploader-add-trigger".equals(tag)) {
            return tag;
        }
        if (!Set.of("div", "span", "button", "input").contains(tag)) {
            return "";
        }
        // The add-trigger class is checked before the broader uploader classes. An element with
        // both maps to the trigger.
        if (classContains(element, "j-uploader__add-trigger")) {
            return "j-uploader-add-trigger";
        }
        if (classContains(element, "j-uploader") || classContains(element, "j-uploader__zone") || classContains(element, "j-uploader__input")) {
            return "j-uploader";
        }
        return "";
    }

    private static boolean drawerComponent(TemplateNode.Element element, String tag) {
        return "j-drawer".equals(tag) || classContains(element, "j-drawer");
    }

    /**
     * Returns the first non-blank label among the children, preferring a j-button__label
     * descendant. The dropdown panel is never used as a label source. Returns "" when nothing
     * qualifies.
     */
    private String dropdownChildLabel(TemplateNode.Element element, Set<String> warnings) {
        for (TemplateNode child : element.children()) {
            if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                if (SKIPPED_TAGS.contains(tag) || booleanAttr(childElement, "hidden") || classContains(childElement, "j-button-dropdown__panel")) {
                    continue;
                }
                String label = firstNonBlank(descendantTextByClass(childElement, "j-button__label", warnings), textContent(childElement.children(), warnings));
                if (!label.isBlank()) {
                    return label;
                }
            } else if (child instanceof TemplateNode.Text text) {
                if (!normalizeWhitespace(text.content()).isBlank()) {
                    return normalizeWhitespace(text.content());
                }
            }
        }
        return "";
    }

    /**
     * The label comes from attributes, then label-class descendants, then a trigger child or the
     * first non-blank text child, then "Options".
     */
    private String dropdownLabel(TemplateNode.Element element, Set<String> warnings) {
        String label = firstNonBlank(
                firstAttr(element, "label", "text", "title", "aria-label"),
                descendantTextByClass(element, "j-dropdown__label", warnings),
                descendantTextByClass(element, "j-button__label", warnings));
        String icon = firstAttr(element, "icon", "data-icon");
        if (label.isBlank()) {
            // Element children that are not triggers are passed over. Only a trigger or a text
            // child ends the search.
            for (TemplateNode child : element.children()) {
                if (child instanceof TemplateNode.Element childElement) {
                    String tag = normalizeTag(childElement.tag());
                    if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                        continue;
                    }
                    if (dropdownTriggerChild(childElement, tag)) {
                        label = textContent(childElement.children(), warnings);
                        break;
                    }
                } else if (child instanceof TemplateNode.Text text && !normalizeWhitespace(text.content()).isBlank()) {
                    label = normalizeWhitespace(text.content());
                    break;
                }
            }
        }
        label = firstNonBlank(label, "Options");
        // The icon is prefixed unless already present. For example, icon "menu" with label
        // "Options" gives "menu Options", and "menu Options" is left as is.
        return !icon.isBlank() && !label.startsWith(icon + " ") ? icon + " " + label : label;
    }

    private String actionButtonLabel(TemplateNode.Element element, Set<String> warnings) {
        String label = label(element, "Action", warnings);
        String icon = firstAttr(element, "icon", "data-icon");
        if (icon.isBlank()) {
            icon = descendantTextByClass(element, "j-icon", warnings);
        }
        // Skipping when the label equals the icon avoids "x x" when the label itself came from the
        // icon text.
        if (!icon.isBlank() && !label.equals(icon) && !label.startsWith(icon + " ")) {
            return icon + " " + label;
        }
        return label;
    }

    /**
     * Without a label attribute, the icon alone wins over text content. With a label, the icon is
     * always prefixed, with no check for an existing prefix.
     */
    private String fabLabel(TemplateNode.Element element, Set<String> warnings) {
        String label = firstAttr(element, "label", "aria-label", "title", "text");
        String icon = firstAttr(element, "icon", "data-icon");
        if (icon.isBlank()) {
            icon = descendantTextByClass(element, "j-fab__icon", warnings);
        }
        if (label.isBlank()) {
            return firstNonBlank(icon, textContent(element.children(), warnings), "Action");
        }
        return icon.isBlank() ? label : icon + " " + label;
    }

    private String fabActionLabel(TemplateNode.Element element, Set<String> warnings) {
        String label = firstNonBlank(
                firstAttr(element, "label", "aria-label", "title", "text"),
                descendantTextByClass(element, "j-fab-action__label", warnings));
        // The attribute icon wins over a j-icon descendant's text.
        String icon = firstNonBlank(firstAttr(element, "icon", "data-icon"), descendantTextByClass(element, "j-icon", warnings));
        if (label.isBlank()) {
            return firstNonBlank(icon, textContent(element.children(), warnings), "Action");
        }
        return !icon.isBlank() && !label.startsWith(icon + " ") ? icon + " " + label : label;
    }

    private static boolean actionButtonChild(TemplateNode.Element element, String tag) {
        return Set.of("j-button", "j-icon-button", "j-file", "j-fab-action", "button").contains(tag)
                || classContains(element, "j-button")
                || classContains(element, "j-fab-action");
    }

    /**
     * Explicit flags, or aria-current="page", make the button active. Otherwise it is active only
     * when its value equals a non-blank selectedValue, so a blank selection activates nothing by
     * value.
     */
    private static boolean actionButtonActive(TemplateNode.Element element, String selectedValue) {
        if (booleanAttr(element, "checked")
                || booleanAttr(element, "selected")
                || booleanAttr(element, "active")
                || booleanAttr(element, "aria-pressed")
                || "page".equals(attr(element, "aria-current"))) {
            return true;
        }
        String value = firstAttr(element, "value", "data-value", "name");
        return !selectedValue.isBlank() && selectedValue.equals(value);
    }

    private static boolean fabDirectionHorizontal(TemplateNode.Element element) {
        String direction = normalizeTag(firstAttr(element, "direction", "data-direction"));
        return "left".equals(direction) || "right".equals(direction);
    }

    private static boolean fabTriggerChild(TemplateNode.Element element, String tag) {
        // Both the button tag and the trigger class are required. A div with the class is not
        // treated as a trigger.
        return ("j-button".equals(tag) || "button".equals(tag)) && classContains(element, "j-fab__trigger");
    }

    private static boolean dropdownTriggerChild(TemplateNode.Element element, String tag) {
        // A button with aria-haspopup="menu" counts as a trigger even without a trigger class.
        return classContains(element, "j-dropdown__trigger")
                || classContains(element, "j-button-dropdown__trigger")
                || classContains(element, "j-btn-dropdown__trigger")
                || (("j-button".equals(tag) || "button".equals(tag)) && "menu".equals(normalizeTag(attr(element, "aria-haspopup"))));
    }

    private static String actionTarget(TemplateNode.Element element, String fallback) {
        // The chosen name is passed through androidResourceName, so it is used as a resource name
        // rather than as written.
        return androidResourceName(firstNonBlank(firstAttr(element, "id", "name", "data-target"), fallback));
    }

    private static boolean stepperHorizontal(TemplateNode.Element element) {
        // The first present attribute among orientation, direction and data-orientation decides.
        // The flag and class checks can also make the stepper horizontal.
        String orientation = normalizeTag(firstAttr(element, "orientation", "direction", "data-orientation"));
        return "horizontal".equals(orientation)
                || booleanAttr(element, "horizontal")
                || classContains(element, "j-stepper--horizontal")
                || classContains(element, "horizontal");
    }

}
