package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AndroidNativeRenderer {
    /**
     * Elements with these tags produce no native view among expansion panel and expansion item
     * children.
     */
    private static final Set<String> SKIPPED_TAGS = Set.of(
            "script",
            "style",
            "head",
            "meta",
            "link",
            "title",
            "noscript"
    );

    /**
     * Walks the panel's children. Expansion items, matched by tag or class, become cards. Other
     * elements go through the generic renderer.
     */
    private void renderExpansionPanelChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                // Text nodes that are blank after whitespace normalization produce no view.
                if (!normalized.isBlank()) {
                    renderTextView(parent, normalized, Map.of(), NativeNodeMetadata.source("#text"));
                }
            } else if (child instanceof TemplateNode.Interpolation interpolation) {
                // An interpolation becomes placeholder text plus a binding to android:text. For
                // example, the expression "user.name" shows "{{ user.name }}".
                renderTextView(
                        parent,
                        "{{ " + interpolation.expression() + " }}",
                        Map.of(),
                        NativeNodeMetadata.source(
                                "#interpolation",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))
                        )
                );
            } else if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                // These elements produce nothing: non-visual tags, elements isHidden reports, and
                // elements with a true hidden attribute.
                if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                    continue;
                }
                // Template and slot are flattened recursively. Expansion items nested inside them
                // are still rendered as cards and not as generic nodes.
                if ("template".equals(tag) || "slot".equals(tag)) {
                    renderExpansionPanelChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                } else if ("j-expansion-item".equals(tag) || classContains(childElement, "j-expansion-item")) {
                    renderExpansionItem(parent, childElement, warnings, actions, fallbackIslands);
                } else {
                    renderNode(parent, childElement, warnings, actions, fallbackIslands);
                }
            }
        }
    }

    /**
     * Builds an item card: a vertical LinearLayout holding a header button and, when visible, a
     * body.
     */
    private void renderExpansionItem(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putStyle(attrs, "@style/MelsarenNativeCard");
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        // An expanded item is marked with the secondary container background.
        if (expansionItemExpanded(element)) {
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
        }
        // Disabling a ViewGroup does not disable its children on Android. So the header button is
        // also disabled on its own further down.
        if (expansionItemDisabled(element)) {
            attrs.put("android:enabled", "false");
        }
        NativeNode.Builder item = parent.child("LinearLayout", attrs, metadata(element));

        // An explicit action on the element wins. Otherwise the header sends "expansion.toggle"
        // with this item as its target.
        String action = actionHandle(element, warnings);
        if (action.isBlank()) {
            action = actionWithDefaultPayload("expansion.toggle", "target", actionTarget(element, "expansion"));
        }

        Map<String, String> headerAttrs = baseAttrs("match_parent", "wrap_content");
        putStyle(headerAttrs, "@style/MelsarenNativeButton");
        putActionTag(headerAttrs, action, actions);
        headerAttrs.put("android:text", expansionItemHeader(element, warnings));
        // Zero bottom margin keeps the header flush with the body.
        headerAttrs.put("android:layout_marginBottom", "0dp");
        if (expansionItemDisabled(element)) {
            headerAttrs.put("android:enabled", "false");
        }
        // The header metadata keeps the element's static attributes and any interpolation bindings
        // among its children, bound to the button text.
        item.leaf(
                "Button",
                headerAttrs,
                NativeNodeMetadata.source(
                        "j-expansion-item-header",
                        element.staticAttrs(),
                        interpolationBindings(element.children(), "android:text")
                )
        );

        // A collapsed item still gets its header button, so it can be toggled open. Only the body
        // container and its children are left out.
        if (!expansionItemBodyVisible(element)) {
            return;
        }

        Map<String, String> bodyAttrs = baseAttrs("match_parent", "wrap_content");
        bodyAttrs.put("android:orientation", "vertical");
        bodyAttrs.put("android:paddingTop", "@dimen/melsaren_space_sm");
        NativeNode.Builder body = item.child(
                "LinearLayout",
                bodyAttrs,
                NativeNodeMetadata.source("j-expansion-item-content")
        );
        // The caption fallback runs only when the item's children added no view to the body.
        // Comparing against the count taken here, rather than zero, keeps the check tied to this
        // one render pass.
        int before = body.childCount();
        renderExpansionItemChildren(body, element.children(), warnings, actions, fallbackIslands);
        if (body.childCount() == before) {
            String caption = firstAttr(element, "caption", "subtitle", "description");
            if (!caption.isBlank()) {
                renderTextView(body, caption, Map.of(), NativeNodeMetadata.source("j-expansion-item-caption"));
            }
        }
    }

    /**
     * Renders an item's body content. Header wrappers are skipped and content wrappers are
     * flattened.
     */
    private void renderExpansionItemChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isBlank()) {
                    renderTextView(parent, normalized, Map.of(), NativeNodeMetadata.source("#text"));
                }
            } else if (child instanceof TemplateNode.Interpolation interpolation) {
                renderTextView(
                        parent,
                        "{{ " + interpolation.expression() + " }}",
                        Map.of(),
                        NativeNodeMetadata.source(
                                "#interpolation",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))
                        )
                );
            } else if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                // Header-class children are dropped because the header is already rendered once,
                // as the Button built from expansionItemHeader. Rendering it here would show it
                // twice.
                if (SKIPPED_TAGS.contains(tag)
                        || isHidden(childElement)
                        || booleanAttr(childElement, "hidden")
                        || classContains(childElement, "j-expansion-item__header")) {
                    continue;
                }
                // Content-class wrappers, template and slot are flattened. Their children land
                // directly in the body instead of adding another layout level.
                if ("template".equals(tag)
                        || "slot".equals(tag)
                        || classContains(childElement, "j-expansion-item__content")) {
                    renderExpansionItemChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                } else {
                    renderNode(parent, childElement, warnings, actions, fallbackIslands);
                }
            }
        }
    }

    private void renderVirtualScroll(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", virtualScrollHeight(element));
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        // fillViewport stretches the inner layout to the viewport height even when the content is
        // shorter.
        attrs.put("android:fillViewport", "true");
        attrs.put("android:scrollbars", "vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        // An Android ScrollView takes exactly one direct child. That is why all rendered children
        // go into the vertical LinearLayout below, not straight into the ScrollView.
        NativeNode.Builder scroller = parent.child("ScrollView", attrs, metadata(element));

        Map<String, String> contentAttrs = baseAttrs("match_parent", "wrap_content");
        contentAttrs.put("android:orientation", "vertical");
        NativeNode.Builder content = scroller.child(
                "LinearLayout",
                contentAttrs,
                NativeNodeMetadata.source("j-virtual-scroll-content")
        );
        int before = content.childCount();
        renderChildren(content, element.children(), warnings, actions, fallbackIslands);
        if (content.childCount() == before) {
            renderTextView(content, label(element, "Virtual scroll", warnings), Map.of(), metadata(element));
        }
    }

    private void renderPopupProxy(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putStyle(attrs, "@style/MelsarenNativeCard");
        putActionTag(attrs, popupProxyAction(element, warnings), actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", "@dimen/melsaren_space_md");
        attrs.put("android:elevation", "8dp");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        NativeNode.Builder popup = parent.child("LinearLayout", attrs, metadata(element));
        int before = popup.childCount();
        renderChildren(popup, element.children(), warnings, actions, fallbackIslands);
        if (popup.childCount() == before) {
            renderTextView(popup, label(element, "Popup", warnings), Map.of(), metadata(element));
        }
    }

    private void renderPullToRefresh(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putActionTag(attrs, pullToRefreshAction(element, warnings), actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        NativeNode.Builder refresh = parent.child("LinearLayout", attrs, metadata(element));

        Map<String, String> statusAttrs = baseAttrs("match_parent", "wrap_content");
        statusAttrs.put("android:orientation", "horizontal");
        statusAttrs.put("android:gravity", "center_vertical");
        statusAttrs.put("android:padding", "@dimen/melsaren_space_sm");
        // The status row is added before the scroller, so it stays above the scrolling content.
        NativeNode.Builder status = refresh.child(
                "LinearLayout",
                statusAttrs,
                NativeNodeMetadata.source("j-pull-to-refresh-status")
        );
        Map<String, String> progressAttrs = baseAttrs("24dp", "24dp");
        // The spinner is indeterminate only while refreshing or loading is set. Otherwise the
        // attribute is written explicitly as "false".
        progressAttrs.put(
                "android:indeterminate",
                booleanAttr(element, "refreshing") || booleanAttr(element, "loading") ? "true" : "false"
        );
        progressAttrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
        status.leaf("ProgressBar", progressAttrs, NativeNodeMetadata.source("j-pull-to-refresh-progress"));
        renderTextView(
                status,
                pullToRefreshLabel(element, warnings),
                Map.of("android:layout_marginBottom", "0dp"),
                NativeNodeMetadata.source("j-pull-to-refresh-label")
        );

        Map<String, String> scrollerAttrs = baseAttrs("match_parent", pullToRefreshHeight(element));
        scrollerAttrs.put("android:fillViewport", "true");
        NativeNode.Builder scroller = refresh.child(
                "ScrollView",
                scrollerAttrs,
                NativeNodeMetadata.source("j-pull-to-refresh-scroll")
        );
        Map<String, String> contentAttrs = baseAttrs("match_parent", "wrap_content");
        contentAttrs.put("android:orientation", "vertical");
        // This wrapper is the single child the ScrollView above requires.
        NativeNode.Builder content = scroller.child(
                "LinearLayout",
                contentAttrs,
                NativeNodeMetadata.source("j-pull-to-refresh-content")
        );
        int before = content.childCount();
        renderChildren(content, element.children(), warnings, actions, fallbackIslands);
        if (content.childCount() == before) {
            renderTextView(
                    content,
                    "Pull content",
                    Map.of(),
                    NativeNodeMetadata.source("j-pull-to-refresh-empty")
            );
        }
    }

    private void renderShellContainer(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            String tag,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", shellOrientation(tag));
        attrs.put("android:layout_marginBottom", shellMargin(tag));
        if (shellHorizontal(tag)) {
            attrs.put("android:gravity", "center_vertical");
            attrs.put("android:padding", "@dimen/melsaren_space_sm");
        }
        // For the sticky and scroller tags, the gravity and padding set here replace any set just
        // above, because later puts win.
        if ("j-page-sticky".equals(tag) || "j-page-scroller".equals(tag)) {
            attrs.put("android:gravity", stickyGravity(firstAttr(element, "position", "data-position")));
            attrs.put("android:padding", "@dimen/melsaren_space_sm");
        }
        if (shellSurface(tag)) {
            attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "secondary-container"));
        }
        // The minimum height is set only when shellHeight returns a non-blank value.
        putIfNotBlank(attrs, "android:minHeight", shellHeight(element));
        NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));
        int before = container.childCount();
        renderChildren(container, element.children(), warnings, actions, fallbackIslands);
        if (container.childCount() == before) {
            String text = firstAttr(element, "text", "title", "label", "aria-label");
            if (!text.isBlank()) {
                // The label's source is derived from the tag, so "j-page-sticky" gives
                // "j-page-sticky-label".
                renderTextView(container, text, Map.of(), NativeNodeMetadata.source(tag + "-label"));
            }
        }
    }

    private void renderDrawer(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs(drawerWidth(element), "match_parent");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_gravity", drawerSide(element));
        attrs.put("android:background", drawerBackground(element));
        attrs.put("android:padding", drawerMini(element) ? "@dimen/melsaren_space_sm" : "@dimen/melsaren_space_md");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        putIfNotBlank(attrs, "android:contentDescription", drawerDescription(element));
        // An elevated drawer and an overlay drawer both get the same 8dp elevation.
        if (drawerElevated(element) || drawerOverlay(element)) {
            attrs.put("android:elevation", "8dp");
        }
        if (drawerBordered(element)) {
            attrs.put("android:foreground", "?android:attr/selectableItemBackground");
        }
        NativeNode.Builder drawer = parent.child("LinearLayout", attrs, metadata(element));
        int before = drawer.childCount();
        renderDrawerChildren(drawer, element.children(), warnings, actions, fallbackIslands);
        if (drawer.childCount() == before) {
            // An empty drawer shows its description, or "Navigation" when the description is
            // blank.
            renderTextView(
                    drawer,
                    firstNonBlank(drawerDescription(element), "Navigation"),
                    Map.of(),
                    NativeNodeMetadata.source("j-drawer-label")
            );
        }
    }

    private void renderDrawerChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        for (TemplateNode child : children) {
            // Elements go to renderElement and all other nodes go to renderNode. Unlike the
            // expansion renderers, this loop filters out no tags and no hidden elements.
            if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                if ("template".equals(tag) || "slot".equals(tag)) {
                    renderDrawerChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                } else if (classContains(childElement, "j-drawer__content")) {
                    renderChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                } else {
                    renderElement(parent, childElement, warnings, actions, fallbackIslands);
                }
            } else {
                renderNode(parent, child, warnings, actions, fallbackIslands);
            }
        }
    }

    private void renderToolbarTitle(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings
    ) {
        boolean shrink = booleanAttr(element, "shrink") || classContains(element, "col-shrink");
        // Unless shrink is set, the title gets zero width plus weight 1 below, so it takes the
        // remaining width of the row. A shrink title keeps its natural width and gets no weight.
        Map<String, String> attrs = baseAttrs(shrink ? "wrap_content" : "0dp", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeText");
        putId(attrs, element);
        attrs.put("android:text", label(element, "Title", warnings));
        attrs.put("android:textSize", "@dimen/melsaren_type_title_medium");
        attrs.put("android:textStyle", "bold");
        attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_md");
        attrs.put("android:layout_marginBottom", "0dp");
        if (!shrink) {
            attrs.put("android:layout_weight", "1");
        }
        parent.leaf(
                "TextView",
                attrs,
                metadata(element, interpolationBindings(element.children(), "android:text"))
        );
    }

    private void renderSpace(NativeNode.Builder parent, TemplateNode.Element element) {
        // The type or orientation attribute goes through normalizeTag before it is compared with
        // "vertical".
        boolean vertical = booleanAttr(element, "vertical")
                || "vertical".equals(normalizeTag(firstAttr(element, "type", "orientation")))
                || classContains(element, "vertical");
        String size = firstAttr(element, "size", "data-size", "width", "height");
        // With no size, the space is zero along its main axis and weight 1 below stretches it.
        // With a size, that axis is fixed through androidDimension and there is no weight. The
        // cross axis is always 1dp.
        Map<String, String> attrs = size.isBlank()
                ? baseAttrs(vertical ? "1dp" : "0dp", vertical ? "0dp" : "1dp")
                : baseAttrs(vertical ? "1dp" : androidDimension(size), vertical ? androidDimension(size) : "1dp");
        putId(attrs, element);
        if (size.isBlank()) {
            attrs.put("android:layout_weight", "1");
        }
        parent.leaf("View", attrs, metadata(element));
    }

    private void renderActionComponent(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            String tag,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        // Tags not listed here fall through to renderUnknown.
        switch (tag) {
            case "j-button-group" -> renderButtonGroup(parent, element, warnings, actions, fallbackIslands);
            case "j-button-dropdown" -> renderButtonDropdown(parent, element, warnings, actions);
            case "j-button-toggle" -> renderButtonToggle(parent, element, warnings, actions, fallbackIslands);
            case "j-fab" -> renderFab(parent, element, warnings, actions, fallbackIslands);
            case "j-fab-action" -> renderFabAction(parent, element, warnings, actions, false);
            default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
        }
    }

    private void renderButtonGroup(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = actionRowAttrs(element, warnings, actions);
        attrs.put("android:contentDescription", firstNonBlank(firstAttr(element, "aria-label", "label", "title"), "Button group"));
        NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));
        boolean spread = booleanAttr(element, "spread") || classContains(element, "spread");
        int before = row.childCount();
        // Spread is passed to every child button. The group's target is used for child actions.
        renderActionButtonChildren(
                row,
                element.children(),
                spread,
                false,
                "",
                actionTarget(element, "button_group"),
                warnings,
                actions,
                fallbackIslands
        );
        if (row.childCount() == before) {
            // A group that renders no buttons falls back to one button built from its own label
            // and action.
            renderActionButton(
                    row,
                    element,
                    label(element, "Action", warnings),
                    actionHandle(element, warnings),
                    "Button",
                    spread,
                    false,
                    warnings,
                    actions
            );
        }
    }

    private void renderButtonDropdown(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions
    ) {
        Map<String, String> attrs = actionRowAttrs(element, warnings, actions);
        attrs.put("android:contentDescription", firstNonBlank(firstAttr(element, "aria-label", "label", "title"), "Button dropdown"));
        NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));
        // The label comes from the element's own attributes first, then from its children, then
        // the fixed "Options".
        String label = firstNonBlank(
                firstAttr(element, "label", "text", "title", "aria-label"),
                dropdownChildLabel(element, warnings),
                "Options"
        );
        String icon = firstNonBlank(firstAttr(element, "icon", "data-icon"), "arrow_drop_down");
        String explicitAction = actionHandle(element, warnings);
        String target = actionTarget(element, "dropdown");
        boolean split = booleanAttr(element, "split") || classContains(element, "split");
        // A split dropdown renders two buttons. The first carries the element and its explicit
        // action, which may be blank. The second has no element and always opens the dropdown for
        // the target.
        if (split) {
            renderActionButton(row, element, label, explicitAction, "Button", false, false, warnings, actions);
            renderActionButton(
                    row,
                    null,
                    icon,
                    actionWithDefaultPayload("dropdown.open", "target", target),
                    "Button",
                    false,
                    false,
                    warnings,
                    actions
            );
        } else {
            // Without split, an explicit action replaces the dropdown-open action instead of
            // sitting beside it.
            String action = explicitAction.isBlank()
                    ? actionWithDefaultPayload("dropdown.open", "target", target)
                    : explicitAction;
            renderActionButton(
                    row,
                    element,
                    firstNonBlank(icon.isBlank() ? "" : label + " " + icon, label),
                    action,
                    "Button",
                    false,
                    false,
                    warnings,
                    actions
            );
        }
    }

    private void renderButtonToggle(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = actionRowAttrs(element, warnings, actions);
        attrs.put("android:contentDescription", firstNonBlank(firstAttr(element, "aria-label", "label", "title"), "Button toggle"));
        NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));
        String value = firstAttr(element, "value", "model-value", "selected", "data-value");
        String target = actionTarget(element, "button_toggle");
        int before = row.childCount();
        // The toggle's value and target go to every child button, so each child can compare itself
        // against the current value. Spread is always off here.
        renderActionButtonChildren(row, element.children(), false, true, value, target, warnings, actions, fallbackIslands);
        if (row.childCount() == before) {
            // When no children render, one ToggleButton stands in for the whole group. It is shown
            // active if checked, selected or active is set.
            boolean active = booleanAttr(element, "checked") || booleanAttr(element, "selected") || booleanAttr(element, "active");
            renderActionButton(
                    row,
                    element,
                    label(element, "Toggle", warnings),
                    actionHandle(element, warnings),
                    "ToggleButton",
                    false,
                    active,
                    warnings,
                    actions
            );
        }
    }

}
