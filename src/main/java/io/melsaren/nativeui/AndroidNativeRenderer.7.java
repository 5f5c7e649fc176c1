package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AndroidNativeRenderer {
    /**
     * Tags in this set are dropped without output from tab panel, menu, dropdown and stepper
     * children.
     */
    private static final Set<String> SKIPPED_TAGS = Set.of(
            "script", "style", "head", "meta", "link", "title", "noscript"
    );

    /**
     * Matches wrappers whose children are hoisted into the step list instead of being rendered as
     * their own nodes.
     */
    private static boolean stepperListElement(TemplateNode.Element element, String tag) {
        return "j-stepper-list".equals(tag) || classContains(element, "j-stepper__header")
                || classContains(element, "j-stepper__list") || classContains(element, "j-stepper__steps")
                || classContains(element, "j-stepper__tabs");
    }

    /**
     * Any one of these attribute or class markers makes the step active.
     */
    private static boolean stepActive(TemplateNode.Element element) {
        return booleanAttr(element, "active") || booleanAttr(element, "selected") || booleanAttr(element, "current")
                || "step".equals(attr(element, "aria-current")) || "true".equals(attr(element, "data-active"))
                || classContains(element, "active") || classContains(element, "j-step--active");
    }

    private static boolean stepDone(TemplateNode.Element element) {
        return booleanAttr(element, "done") || booleanAttr(element, "complete") || booleanAttr(element, "completed")
                || "true".equals(attr(element, "data-done")) || classContains(element, "done")
                || classContains(element, "completed") || classContains(element, "j-step--done");
    }

    private static boolean stepError(TemplateNode.Element element) {
        return booleanAttr(element, "error") || "true".equals(attr(element, "data-error"))
                || classContains(element, "error") || classContains(element, "j-step--error");
    }

    /**
     * Precedence is explicit icon, then error, then done, then a step number, then "Step". A step
     * marked both done and error shows "error".
     */
    private static String stepIndicatorText(TemplateNode.Element element) {
        String icon = firstAttr(element, "icon", "data-icon");
        if (!icon.isBlank()) {
            return icon;
        }
        if (stepError(element)) {
            return "error";
        }
        if (stepDone(element)) {
            return "check_circle";
        }
        return firstNonBlank(firstAttr(element, "number", "step", "value", "data-step"), "Step");
    }

    /**
     * Precedence is label attributes, then a j-step__title descendant, then all child text, then
     * "Step", so the title is never blank.
     */
    private String stepTitle(TemplateNode.Element element, Set<String> warnings) {
        return firstNonBlank(
                firstAttr(element, "label", "title", "text", "aria-label"),
                descendantTextByClass(element, "j-step__title", warnings),
                textContent(element.children(), warnings),
                "Step"
        );
    }

    /**
     * An align, justify or gravity attribute wins over the justify-* classes; the classes are read
     * only when no attribute is set. "between" never reaches androidGravity and yields
     * center_vertical. Any value androidGravity maps to blank falls back to "end".
     */
    private static String stepperNavigationGravity(TemplateNode.Element element) {
        String align = normalizeTag(firstAttr(element, "align", "justify", "gravity"));
        if (align.isBlank()) {
            if (classContains(element, "justify-start")) {
                align = "start";
            } else if (classContains(element, "justify-center")) {
                align = "center";
            } else if (classContains(element, "justify-between")) {
                align = "between";
            }
        }
        if ("between".equals(align)) {
            return "center_vertical";
        }
        String gravity = androidGravity(align);
        return gravity.isBlank() ? "end" : gravity;
    }

    /**
     * Tags not listed here go to renderUnknown, which receives the tag so it can report it.
     */
    private void renderNavigationComponent(NativeNode.Builder parent, TemplateNode.Element element, String tag, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        switch (tag) {
            case "j-tabs" -> renderTabs(parent, element, warnings, actions, fallbackIslands);
            case "j-tab", "j-route-tab" -> renderTab(parent, element, warnings, actions);
            case "j-tab-panels" -> renderTabPanels(parent, element, warnings, actions, fallbackIslands);
            case "j-tab-panel" -> renderTabPanel(parent, element, warnings, actions, fallbackIslands);
            case "j-menu" -> renderMenu(parent, element, warnings, actions, fallbackIslands);
            case "j-dropdown" -> renderDropdown(parent, element, warnings, actions, fallbackIslands);
            case "j-breadcrumbs" -> renderBreadcrumbs(parent, element, warnings, actions, fallbackIslands);
            case "j-breadcrumb" -> renderBreadcrumb(parent, element, warnings, actions);
            case "j-pagination" -> renderPagination(parent, element, warnings, actions);
            case "j-stepper" -> renderStepper(parent, element, warnings, actions, fallbackIslands);
            case "j-step" -> renderStep(parent, element, warnings, actions, fallbackIslands);
            case "j-stepper-navigation" -> renderStepperNavigation(parent, element, warnings, actions, fallbackIslands);
            default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
        }
    }

    /**
     * The panels container gets a fallback label from the active-panel value when no child
     * produced a node.
     */
    private void renderTabPanels(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        NativeNode.Builder panels = parent.child("LinearLayout", attrs, metadata(element));
        // The placeholder is added only when the children loop added nothing, whether they were
        // all whitespace text, skipped tags or hidden elements.
        int before = panels.childCount();
        renderTabPanelChildren(panels, element.children(), warnings, actions, fallbackIslands);
        if (panels.childCount() == before) {
            renderItemInlineText(panels, firstAttr(element, "data-active-panel", "value", "model-value"), "j-tab-panels-label", true, true);
        }
    }

    /**
     * Template and slot wrappers are unwrapped recursively. An element counts as a panel by either
     * its tag or the j-tab-panel class; anything else goes through the general renderNode path.
     */
    private void renderTabPanelChildren(NativeNode.Builder parent, List<TemplateNode> children, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    renderTextView(parent, normalized, Map.of(), NativeNodeMetadata.source("#text"));
                }
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                // The text holds the expression in {{ }} form, and the binding records the
                // expression and the android:text attribute it targets.
                renderTextView(parent, "{{ " + interpolation.expression() + " }}", Map.of(), NativeNodeMetadata.source("#interpolation", Map.of(), List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (child instanceof TemplateNode.Element childElement) {
                String childTag = normalizeTag(childElement.tag());
                // Skipped tags and both isHidden and the hidden attribute drop the child entirely,
                // so it also does not count toward the placeholder check.
                if (SKIPPED_TAGS.contains(childTag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                    continue;
                }
                if ("template".equals(childTag) || "slot".equals(childTag)) {
                    renderTabPanelChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                    continue;
                }
                if ("j-tab-panel".equals(childTag) || classContains(childElement, "j-tab-panel")) {
                    renderTabPanel(parent, childElement, warnings, actions, fallbackIslands);
                    continue;
                }
                renderNode(parent, childElement, warnings, actions, fallbackIslands);
            }
        }
    }

    private void renderTabPanel(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        // A hidden panel produces no node at all, not even the placeholder label.
        if (booleanAttr(element, "hidden")) {
            return;
        }
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title", "data-panel"));
        // Any one of these four markers highlights the panel; they are not mutually exclusive.
        if (booleanAttr(element, "active") || booleanAttr(element, "selected") || classContains(element, "j-tab-panel--active") || "true".equals(attr(element, "data-active"))) {
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
        }
        NativeNode.Builder panel = parent.child("LinearLayout", attrs, metadata(element));
        String title = firstAttr(element, "label", "title", "aria-label");
        if (!title.isBlank()) {
            Map<String, String> titleAttrs = Map.of(
                    "android:textStyle", "bold",
                    "android:layout_marginBottom", "@dimen/melsaren_space_sm"
            );
            renderTextView(panel, title, titleAttrs, NativeNodeMetadata.source("j-tab-panel-title"));
        }
        // The count is taken after the title is added, so a title alone does not suppress the
        // fallback label. A titled panel with no rendered children and no data-panel, name, value
        // or id shows the title twice.
        int before = panel.childCount();
        renderChildren(panel, element.children(), warnings, actions, fallbackIslands);
        if (panel.childCount() == before) {
            // The label falls back through data-panel, name, value and id, then the title, then
            // "Panel", so it is never blank.
            renderItemInlineText(panel, firstNonBlank(firstAttr(element, "data-panel", "name", "value", "id"), title, "Panel"), "j-tab-panel-label", true, true);
        }
    }

    private void renderMenu(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        attrs.put("android:background", "@color/melsaren_color_secondary_container");
        // The content description is always set, defaulting to "Menu" when no label attribute is
        // present.
        attrs.put("android:contentDescription", firstNonBlank(firstAttr(element, "aria-label", "label", "title"), "Menu"));
        NativeNode.Builder menu = parent.child("LinearLayout", attrs, metadata(element));
        int before = menu.childCount();
        renderMenuChildren(menu, element.children(), warnings, actions, fallbackIslands);
        if (menu.childCount() == before) {
            // An empty menu gets one non-interactive item using the element's own label, or "Menu
            // item".
            renderItemInlineText(menu, label(element, "Menu item", warnings), "j-menu-item", false, true);
        }
    }

    private void renderDropdown(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        attrs.put("android:contentDescription", firstNonBlank(firstAttr(element, "aria-label", "label", "title"), "Dropdown"));
        NativeNode.Builder dropdown = parent.child("LinearLayout", attrs, metadata(element));
        // Without an explicit handle, a dropdown.open action is built with a target payload, so
        // the button always carries an action.
        String action = actionHandle(element, warnings);
        if (action.isBlank()) {
            action = actionWithDefaultPayload("dropdown.open", "target", actionTarget(element, "dropdown"));
        }
        // The open and expanded attributes mark the trigger button as active. The button is added
        // before the menu container, so it sits above the items.
        renderActionButton(dropdown, null, dropdownLabel(element, warnings), action, "Button", false, booleanAttr(element, "open") || booleanAttr(element, "expanded"), warnings, actions);
        Map<String, String> menuAttrs = baseAttrs("match_parent", "wrap_content");
        menuAttrs.put("android:orientation", "vertical");
        menuAttrs.put("android:padding", "@dimen/melsaren_space_sm");
        menuAttrs.put("android:background", "@color/melsaren_color_secondary_container");
        NativeNode.Builder menu = dropdown.child("LinearLayout", menuAttrs, NativeNodeMetadata.source("j-dropdown-menu"));
        int before = menu.childCount();
        renderDropdownChildren(menu, element.children(), warnings, actions, fallbackIslands);
        // An empty dropdown still shows an "Options" line, so the menu container is never empty.
        if (menu.childCount() == before) {
            renderItemInlineText(menu, "Options", "j-dropdown-empty", true, true);
        }
    }

    private void renderDropdownChildren(NativeNode.Builder parent, List<TemplateNode> children, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                // Children matched by dropdownTriggerChild are dropped here; the button rendered
                // above stands in for the trigger.
                if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden") || dropdownTriggerChild(childElement, tag)) {
                    continue;
                }
                if ("template".equals(tag) || "slot".equals(tag)) {
                    renderDropdownChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                    continue;
                }
                // A nested j-menu inside a dropdown is flattened. Its items go straight into the
                // dropdown menu with no extra container, unlike renderMenuChild, which nests a
                // full renderMenu.
                if ("j-menu".equals(tag) || classContains(childElement, "j-menu")) {
                    renderMenuChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                    continue;
                }
                renderMenuChild(parent, childElement, warnings, actions, fallbackIslands);
                continue;
            }
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    renderItemInlineText(parent, normalized, "j-dropdown-item", false, true);
                }
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                renderTextView(parent, "{{ " + interpolation.expression() + " }}", Map.of(), NativeNodeMetadata.source("j-dropdown-item", Map.of(), List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
            }
        }
    }

    private void renderMenuChildren(NativeNode.Builder parent, List<TemplateNode> children, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    renderItemInlineText(parent, normalized, "j-menu-item", false, true);
                }
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                renderTextView(parent, "{{ " + interpolation.expression() + " }}", Map.of(), NativeNodeMetadata.source("j-menu-item", Map.of(), List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                    continue;
                }
                if ("template".equals(tag) || "slot".equals(tag)) {
                    renderMenuChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                    continue;
                }
                renderMenuChild(parent, childElement, warnings, actions, fallbackIslands);
            }
        }
    }

    /**
     * Checks run in this order, so an element that is both a list item and an action button is
     * rendered as a list item. A j-menu is nested only when neither earlier check matched.
     */
    private void renderMenuChild(NativeNode.Builder parent, TemplateNode.Element childElement, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        String tag = normalizeTag(childElement.tag());
        if ("j-item".equals(tag) || "j-list-item".equals(tag) || "li".equals(tag) || classContains(childElement, "j-menu-item") || classContains(childElement, "j-item")) {
            renderListItem(parent, childElement, warnings, actions, fallbackIslands);
            return;
        }
        if (actionButtonChild(childElement, tag)) {
            renderActionButton(parent, childElement, actionButtonLabel(childElement, warnings), actionHandle(childElement, warnings), "Button", false, actionButtonActive(childElement, ""), warnings, actions);
            return;
        }
        if ("j-menu".equals(tag) || classContains(childElement, "j-menu")) {
            renderMenu(parent, childElement, warnings, actions, fallbackIslands);
            return;
        }
        renderNode(parent, childElement, warnings, actions, fallbackIslands);
    }

    private void renderStepper(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        NativeNode.Builder stepper = parent.child("LinearLayout", attrs, metadata(element));
        Map<String, String> listAttrs = baseAttrs("match_parent", "wrap_content");
        // Horizontal steppers lay steps out in a row centred vertically; vertical ones stack them
        // aligned to the start.
        listAttrs.put("android:orientation", stepperHorizontal(element) ? "horizontal" : "vertical");
        listAttrs.put("android:gravity", stepperHorizontal(element) ? "center_vertical" : "start");
        NativeNode.Builder stepList = stepper.child("LinearLayout", listAttrs, NativeNodeMetadata.source("j-stepper-list"));
        // Steps that are found only land in stepList. Navigation, content and other nodes go to
        // the stepper, so a stepper holding just a navigation block still gets one step built from
        // the stepper element itself.
        int before = stepList.childCount();
        renderStepperChildren(stepList, stepper, element.children(), warnings, actions, fallbackIslands);
        if (stepList.childCount() == before) {
            renderStep(stepList, element, warnings, actions, fallbackIslands);
        }
    }

    // Steps go into stepList; navigation, content and other nodes go into the stepper itself.
    private void renderStepperChildren(NativeNode.Builder stepList, NativeNode.Builder stepper, List<TemplateNode> children, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    // Bare text directly under a stepper is rendered in the step list as a
                    // step-styled line.
                    renderItemInlineText(stepList, normalized, "j-step", false, false);
                }
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                renderTextView(stepList, "{{ " + interpolation.expression() + " }}", Map.of(), NativeNodeMetadata.source("j-step", Map.of(), List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                // Connector elements are purely decorative here and are dropped, so they never
                // become steps.
                if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden") || classContains(childElement, "j-stepper__connector")) {
                    continue;
                }
                // Header, list, steps and tabs wrappers are flattened recursively rather than
                // rendered. Steps nested inside them still end up in the one stepList, and the
                // wrapper leaves no node of its own.
                if ("template".equals(tag) || "slot".equals(tag) || stepperListElement(childElement, tag)) {
                    renderStepperChildren(stepList, stepper, childElement.children(), warnings, actions, fallbackIslands);
                    continue;
                }
                // The step check comes before the navigation and content checks, so an element
                // matching several is treated as a step.
                if ("j-step".equals(tag) || classContains(childElement, "j-step")) {
                    renderStep(stepList, childElement, warnings, actions, fallbackIslands);
                    continue;
                }
                if ("j-stepper-navigation".equals(tag) || classContains(childElement, "j-stepper__nav")) {
                    renderStepperNavigation(stepper, childElement, warnings, actions, fallbackIslands);
                    continue;
                }
                if (classContains(childElement, "j-stepper__content")) {
                    renderStepperContent(stepper, childElement, warnings, actions, fallbackIslands);
                    continue;
                }
                renderNode(stepper, childElement, warnings, actions, fallbackIslands);
            }
        }
    }

    private void renderStep(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:orientation", "horizontal");
        attrs.put("android:gravity", "center_vertical");
        attrs.put("android:padding", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        // Either disabled or aria-disabled disables the step node.
        if (booleanAttr(element, "disabled") || booleanAttr(element, "aria-disabled")) {
            attrs.put("android:enabled", "false");
        }
        // Active, done and error all share one highlight colour, so the state is distinguished
        // only by the indicator text.
        if (stepActive(element) || stepDone(element) || stepError(element)) {
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
        }
        NativeNode.Builder step = parent.child("LinearLayout", attrs, metadata(element));
        // The indicator is added before the labels column, so it sits at the start of the
        // horizontal row.
        renderItemInlineText(step, stepIndicatorText(element), "j-step-icon", true, false);
        Map<String, String> labelAttrs = baseAttrs("wrap_content", "wrap_content");
        labelAttrs.put("android:orientation", "vertical");
        NativeNode.Builder labels = step.child("LinearLayout", labelAttrs, NativeNodeMetadata.source("j-step-labels"));
        String title = stepTitle(element, warnings);
        renderItemInlineText(labels, title, "j-step-title", false, true);
        // Attributes win over a j-step__caption descendant, and a blank result adds no caption
        // line.
        String caption = firstNonBlank(firstAttr(element, "caption", "subtitle", "description", "supporting-text"), descendantTextByClass(element, "j-step__caption", warnings));
        if (!caption.isBlank()) {
            renderItemInlineText(labels, caption, "j-step-caption", true, true);
        }
        // The children are rendered here only when the title and caption calls added no node to
        // labels. Otherwise the element's own children never appear inside the step.
        if (labels.childCount() == 0) {
            renderChildren(labels, element.children(), warnings, actions, fallbackIslands);
        }
    }

    /**
     * Content is laid out as a vertical block below the step list and keeps all its children in
     * order.
     */
    private void renderStepperContent(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
        NativeNode.Builder content = parent.child("LinearLayout", attrs, metadata(element));
        renderChildren(content, element.children(), warnings, actions, fallbackIslands);
    }
}
