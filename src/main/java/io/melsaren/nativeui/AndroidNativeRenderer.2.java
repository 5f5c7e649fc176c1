package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Maps a Melsaren template tree to Android native views. */
final class AndroidNativeRenderer {
    /**
     * Tags that produce no view when found among option-group children.
     */
    private static final Set<String> SKIPPED_TAGS = Set.of(
            "script", "style", "head", "meta", "link", "title", "noscript");

    /**
     * Builds a vertical wrapper holding an optional label and the choice container. Warnings and
     * actions collect across the whole tree.
     */
    private void renderOptionGroup(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> wrapperAttrs = baseAttrs("match_parent", "wrap_content");
        putId(wrapperAttrs, element);
        putTag(wrapperAttrs, element, warnings, actions);
        wrapperAttrs.put("android:orientation", "vertical");
        wrapperAttrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        NativeNode.Builder wrapper = parent.child(
                "LinearLayout",
                wrapperAttrs,
                metadata(element));

        // Label sources in priority order: label, then aria-label, then title.
        String groupLabel = firstAttr(element, "label", "aria-label", "title");
        if (!groupLabel.isBlank()) {
            renderTextView(
                    wrapper,
                    requiredLabel(element, groupLabel),
                    Map.of(),
                    NativeNodeMetadata.source("j-option-group-label"));
        }

        boolean checkboxGroup = optionGroupCheckbox(element);
        // Checkbox groups use a plain LinearLayout because a RadioGroup lets only one RadioButton
        // be checked at a time.
        String groupView = checkboxGroup ? "LinearLayout" : "RadioGroup";
        Map<String, String> groupAttrs = baseAttrs("match_parent", "wrap_content");
        // The inline attribute lays the choices out in a row instead of a column.
        groupAttrs.put("android:orientation", booleanAttr(element, "inline") ? "horizontal" : "vertical");
        NativeNode.Builder group = wrapper.child(
                groupView,
                groupAttrs,
                NativeNodeMetadata.source("j-option-group-control"));

        // The count is compared after the children are rendered, so the fallback choice below is
        // added only when nothing inside produced a view.
        int before = group.childCount();
        renderOptionGroupChildren(group, element.children(), checkboxGroup, warnings, actions, fallbackIslands);
        // Without any rendered choices, the group itself becomes a single choice.
        if (group.childCount() == before) {
            // The fallback label is the group label, then the name attribute, then "Option".
            renderOptionChoice(group, checkboxGroup ? "CheckBox" : "RadioButton", element, firstNonBlank(groupLabel,
                    firstAttr(element, "name"), "Option"), warnings, actions);
        }
    }

    private void renderOptionGroupChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            boolean checkboxGroup,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    renderOptionChoice(parent, checkboxGroup ? "CheckBox" : "RadioButton", null, normalized, warnings, actions);
                }
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                renderOptionChoice(
                        parent,
                        checkboxGroup ? "CheckBox" : "RadioButton",
                        null,
                        "{{ " + interpolation.expression() + " }}",
                        warnings,
                        actions);
                continue;
            }
            if (!(child instanceof TemplateNode.Element childElement)) {
                continue;
            }
            String childTag = normalizeTag(childElement.tag());
            // Skipped tags and hidden elements produce nothing, so they cannot block the fallback
            // choice in renderOptionGroup.
            if (SKIPPED_TAGS.contains(childTag) || isHidden(childElement)) {
                continue;
            }
            if ("template".equals(childTag) || "slot".equals(childTag)) {
                // Template and slot wrappers are flattened, so their choices become direct
                // children of the same group view rather than nested containers.
                renderOptionGroupChildren(parent, childElement.children(), checkboxGroup, warnings, actions, fallbackIslands);
            } else if ("j-checkbox".equals(childTag) || "j-radio".equals(childTag)) {
                // These keep their own view type whatever the group kind. They get no tag and no
                // text bindings, because renderCheckedControl takes no warnings or actions.
                renderCheckedControl(parent, "j-checkbox".equals(childTag) ? "CheckBox" : "RadioButton", childElement);
            } else if ("j-option".equals(childTag) || ("label".equals(childTag) && containsChoiceInput(childElement))) {
                // An explicit checkbox input always yields a CheckBox, even inside a RadioGroup;
                // any other input type follows the group kind, so a radio input inside a checkbox
                // group still becomes a CheckBox.
                String viewName = choiceInputType(childElement).equals("checkbox") ? "CheckBox" : checkboxGroup
                        ? "CheckBox" : "RadioButton";
                renderOptionChoice(parent, viewName, childElement, optionChoiceLabel(childElement, warnings), warnings, actions);
            } else {
                // Any other element is rendered normally as a child of the group view.
                renderNode(parent, childElement, warnings, actions, fallbackIslands);
            }
        }
    }

    /**
     * The element is null for choices made from bare text or interpolations. Those get no id, tag
     * or checked state, and their metadata is only source("j-option"). A blank label becomes
     * "Option".
     */
    private void renderOptionChoice(
            NativeNode.Builder parent,
            String viewName,
            TemplateNode.Element element,
            String label,
            Set<String> warnings,
            Set<String> actions) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeChoice");
        if (element != null) {
            putId(attrs, element);
            putTag(attrs, element, warnings, actions);
            // A choice starts checked if checked or selected is set on the element itself, or if
            // nestedBooleanAttr finds checked.
            if (booleanAttr(element, "checked")
                    || booleanAttr(element, "selected")
                    || nestedBooleanAttr(element, "checked")) {
                attrs.put("android:checked", "true");
            }
        }
        attrs.put("android:text", firstNonBlank(label, "Option"));
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        NativeNodeMetadata metadata = element == null
                ? NativeNodeMetadata.source("j-option")
                : metadata(element, interpolationBindings(element.children(), "android:text"));
        parent.leaf(viewName, attrs, metadata);
    }

    /**
     * Wraps a field's content in a vertical layout: an optional bold label, then the children,
     * then one error or hint line.
     */
    private void renderField(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        NativeNode.Builder field = parent.child(
                "LinearLayout",
                attrs,
                metadata(element));

        String fieldLabel = firstAttr(element, "label", "aria-label", "title");
        if (!fieldLabel.isBlank()) {
            Map<String, String> labelAttrs = new LinkedHashMap<>();
            labelAttrs.put("android:textStyle", "bold");
            renderTextView(field, requiredLabel(element, fieldLabel), labelAttrs,
                    NativeNodeMetadata.source("j-field-label"));
        }

        renderChildren(field, element.children(), warnings, actions, fallbackIslands);

        String error = firstAttr(element, "error", "error-message", "data-error");
        String hint = firstAttr(element, "hint", "helper", "caption", "message", "data-hint");
        // An error takes precedence: when both are set, the hint is not shown. Both come after the
        // children, so the message sits below the control.
        if (!error.isBlank()) {
            Map<String, String> errorAttrs = new LinkedHashMap<>();
            errorAttrs.put("android:textColor", "@color/melsaren_color_error");
            renderTextView(field, error, errorAttrs, NativeNodeMetadata.source("j-field-error"));
        } else if (!hint.isBlank()) {
            Map<String, String> hintAttrs = new LinkedHashMap<>();
            hintAttrs.put("android:textSize", "@dimen/melsaren_type_label_large");
            hintAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
            renderTextView(field, hint, hintAttrs, NativeNodeMetadata.source("j-field-hint"));
        }
    }

    /**
     * Renders a standalone j-checkbox or j-radio. Its text falls back to "Option".
     */
    private void renderCheckedControl(
            NativeNode.Builder parent,
            String viewName,
            TemplateNode.Element element) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeChoice");
        putId(attrs, element);
        attrs.put("android:text", firstNonBlank(
                firstAttr(element, "label", "aria-label", "text"),
                "Option"));
        if (booleanAttr(element, "checked") || booleanAttr(element, "selected")) {
            attrs.put("android:checked", "true");
        }
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        parent.leaf(viewName, attrs, metadata(element));
    }

    /**
     * Children interpolations bind to android:text, and the label defaults to "Choose file".
     */
    private void renderFileButton(NativeNode.Builder parent,
                                  TemplateNode.Element element,
                                  Set<String> warnings,
                                  Set<String> actions) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeButton");
        putId(attrs, element);
        attrs.put("android:text", firstNonBlank(firstAttr(element, "label", "aria-label"), "Choose file"));
        putTag(attrs, element, warnings, actions);
        parent.leaf("Button", attrs, metadata(
                element,
                interpolationBindings(element.children(), "android:text")));
    }

    private void renderUploadComponent(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            String tag,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        switch (tag) {
            case "j-uploader" -> renderUploader(parent, element, warnings, actions);
            case "j-uploader-add-trigger" ->
                    renderUploaderAddTrigger(parent, element, warnings, actions);
            default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
        }
    }

    /**
     * uploaderLabel is called twice, once for the content description and once for the visible
     * label. Because warnings is a Set, an identical warning from the second call is stored only
     * once.
     */
    private void renderUploader(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putIfNotBlank(attrs, "android:contentDescription", uploaderLabel(element, warnings));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", "@dimen/melsaren_space_md");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        attrs.put("android:background", "@color/melsaren_color_secondary_container");
        NativeNode.Builder uploader = parent.child("LinearLayout", attrs, metadata(element));

        // The label TextView is always added, even when the label is blank, unlike the optional
        // constraints line below.
        String label = uploaderLabel(element, warnings);
        Map<String, String> labelAttrs = new LinkedHashMap<>();
        labelAttrs.put("android:textStyle", "bold");
        labelAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
        labelAttrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        renderTextView(uploader, label, labelAttrs, NativeNodeMetadata.source("j-uploader-label"));

        // A null element means the button takes no id or tag; the uploader's id stays on the
        // container.
        renderActionButton(
                uploader,
                null,
                uploaderButtonLabel(element, warnings),
                uploaderAction(element, warnings),
                "Button",
                false,
                false,
                warnings,
                actions);

        String constraints = uploaderConstraintsText(element);
        if (!constraints.isBlank()) {
            Map<String, String> constraintsAttrs = new LinkedHashMap<>();
            constraintsAttrs.put("android:textSize", "@dimen/melsaren_type_label_large");
            constraintsAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
            constraintsAttrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
            constraintsAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(uploader, constraints, constraintsAttrs,
                    NativeNodeMetadata.source("j-uploader-constraints"));
        }
    }

    private void renderUploaderAddTrigger(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions) {
        // Unlike the uploader, the element is passed through, so the button gets the trigger's own
        // id and tag.
        renderActionButton(
                parent,
                element,
                uploaderButtonLabel(element, warnings),
                uploaderAction(element, warnings),
                "Button",
                false,
                false,
                warnings,
                actions);
    }

    private void renderImage(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "alt", "aria-label", "title"));
        // Native-specific attributes are checked before the generic src and source.
        String src = firstAttr(element, "data-native-src", "native-src", "android-src", "src", "source");
        // Only resource references are kept. Any other non-blank value, such as "photo.png", adds
        // a warning and leaves the ImageView without a source.
        if (src.startsWith("@drawable/") || src.startsWith("@mipmap/")) {
            attrs.put("android:src", src);
        } else if (!src.isBlank()) {
            warnings.add("Image source '" + src + "' needs an Android drawable or mipmap resource.");
        }
        attrs.put("android:adjustViewBounds", "true");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        parent.leaf("ImageView", attrs, metadata(element));
    }

    /**
     * Only src and source are checked here. An avatar that sets only data-native-src or
     * android-src gets initials, even though renderImage would read those attributes.
     */
    private void renderAvatar(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        String src = firstAttr(element, "src", "source");
        if (!src.isBlank()) {
            renderImage(parent, element, warnings);
            return;
        }
        // The same size is used for width and height, so the avatar is square; without a size it
        // is 40dp by 40dp.
        String size = androidDimension(firstNonBlank(firstAttr(element, "size", "data-size"), "40dp"));
        Map<String, String> attrs = baseAttrs(size, size);
        putStyle(attrs, "@style/MelsarenNativeText");
        putId(attrs, element);
        attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "primary"));
        attrs.put("android:textColor", "@color/melsaren_color_on_primary");
        attrs.put("android:gravity", "center");
        attrs.put("android:textStyle", "bold");
        // The text falls back from attributes to the child text, then to "J".
        attrs.put("android:text", firstNonBlank(
                firstAttr(element, "text", "initials", "icon", "label", "aria-label"),
                textContent(element.children(), warnings),
                "J"));
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    private void renderBadge(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        // A dot badge is a text-free 8dp by 8dp View, and its color defaults to the error color.
        if (booleanAttr(element, "dot")) {
            Map<String, String> attrs = baseAttrs("8dp", "8dp");
            putId(attrs, element);
            attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "error"));
            attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
            parent.leaf("View", attrs, metadata(element));
            return;
        }
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeText");
        putId(attrs, element);
        attrs.put("android:text", label(element, "Badge", warnings));
        // One color attribute drives both text and background, so badgeTextColor can pick a
        // matching contrast color.
        attrs.put("android:textColor", badgeTextColor(firstAttr(element, "color", "data-color")));
        attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "error"));
        attrs.put("android:gravity", "center");
        attrs.put("android:minWidth", "24dp");
        attrs.put("android:paddingLeft", "@dimen/melsaren_space_sm");
        attrs.put("android:paddingRight", "@dimen/melsaren_space_sm");
        attrs.put("android:paddingTop", "2dp");
        attrs.put("android:paddingBottom", "2dp");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    private void renderChip(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeText");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        boolean selected = booleanAttr(element, "selected");
        attrs.put("android:text", label(element, "Chip", warnings));
        // The color attribute is used only while selected. Unselected chips always use the
        // secondary container colors.
        attrs.put(
                "android:background",
                selected ? colorResource(firstAttr(element, "color", "data-color"), "primary")
                        : "@color/melsaren_color_secondary_container");
        attrs.put(
                "android:textColor",
                selected ? "@color/melsaren_color_on_primary" : "@color/melsaren_color_on_secondary_container");
        attrs.put("android:paddingLeft", "@dimen/melsaren_space_md");
        attrs.put("android:paddingRight", "@dimen/melsaren_space_md");
        attrs.put("android:paddingTop", "@dimen/melsaren_space_sm");
        attrs.put("android:paddingBottom", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        // Disabled only turns off enabling; the colors stay as chosen above.
        if (booleanAttr(element, "disabled")) {
            attrs.put("android:enabled", "false");
        }
        parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    /**
     * Dispatches display tags by exact name. Unmatched tags go to renderUnknown, which also
     * receives the fallback islands.
     */
    private void renderDisplayComponent(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            String tag,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        switch (tag) {
            case "j-icon", "j-fabric-icon" -> renderIcon(parent, element, tag, warnings);
            case "j-chat-message" -> renderChatMessage(parent, element, warnings);
            case "j-video" -> renderVideo(parent, element, warnings, actions);
            case "j-responsive" -> renderResponsive(parent, element, warnings, actions, fallbackIslands);
            case "j-parallax" -> renderParallax(parent, element, warnings, actions, fallbackIslands);
            case "j-calendar" -> renderCalendar(parent, element, warnings, actions, fallbackIslands);
            case "j-calendar-event" -> renderCalendarEvent(parent, element, warnings, actions, fallbackIslands);
            case "j-expansion-panel" -> renderExpansionPanel(parent, element, warnings, actions, fallbackIslands);
            case "j-expansion-item" -> renderExpansionItem(parent, element, warnings, actions, fallbackIslands);
            case "j-virtual-scroll" -> renderVirtualScroll(parent, element, warnings, actions, fallbackIslands);
            case "j-popup-proxy" -> renderPopupProxy(parent, element, warnings, actions, fallbackIslands);
            case "j-pull-to-refresh" -> renderPullToRefresh(parent, element, warnings, actions, fallbackIslands);
            // Observer and lazy wrappers share one pass-through renderer.
            case "j-intersection",
                 "j-resize-observer",
                 "j-scroll-observer",
                 "j-no-ssr",
                 "j-lazy" -> renderNativePassthrough(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-tree" -> renderTreeComponent(parent, element, warnings, actions, fallbackIslands);
            case "j-tree-node" -> renderTreeNode(parent, element, 0, warnings, actions, fallbackIslands);
            case "j-timeline" -> renderTimeline(parent, element, warnings, actions, fallbackIslands);
            case "j-timeline-entry" -> renderTimelineEntry(parent, element, warnings, actions, fallbackIslands);
            default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
        }
    }

    /**
     * Dispatches form tags. Unmatched tags go to renderUnknown.
     */
    private void renderFormComponent(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            String tag,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        switch (tag) {
            case "j-editor" -> renderEditor(parent, element, warnings);
            case "j-color-picker" -> renderColorPicker(parent, element, warnings, actions);
            case "j-knob" -> renderKnob(parent, element);
            case "j-rating" -> renderRating(parent, element, warnings);
            case "j-popup-edit" -> renderPopupEdit(parent, element, warnings);
            default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
        }
    }

    private void renderIcon(NativeNode.Builder parent, TemplateNode.Element element, String tag, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeText");
        putId(attrs, element);
        attrs.put("android:text", iconText(element, tag, warnings));
        attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        String textSize = iconTextSize(element);
        // The text size is set only when iconTextSize returns a value, so the style default
        // applies otherwise.
        if (!textSize.isBlank()) {
            attrs.put("android:textSize", textSize);
        }
        // The color comes from the attribute, then the inline style, then data-fabric-accent. When
        // all are blank, no textColor is set.
        String color = androidTextColor(firstNonBlank(
                firstAttr(element, "color", "data-color"),
                styleDeclarationValue(element, "color"),
                firstAttr(element, "data-fabric-accent")));
        if (!color.isBlank()) {
            attrs.put("android:textColor", color);
        }
        // Icons marked aria-hidden never get a content description.
        if (!booleanAttr(element, "aria-hidden")) {
            putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        }
        parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

}
