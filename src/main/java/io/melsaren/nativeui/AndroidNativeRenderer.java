package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import io.melsaren.template.TemplateNode.Directive;
import io.melsaren.template.TemplateNode.Element;
import io.melsaren.template.TemplateNode.EventBinding;
import io.melsaren.template.TemplateNode.Interpolation;
import io.melsaren.template.TemplateNode.Text;
import io.melsaren.template.TemplateParser;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AndroidNativeRenderer {
    private static final String STYLE_TEXT = "@style/MelsarenNativeText";
    private static final String STYLE_BUTTON = "@style/MelsarenNativeButton";
    private static final String STYLE_INPUT = "@style/MelsarenNativeInput";
    private static final String STYLE_CHOICE = "@style/MelsarenNativeChoice";
    private static final String STYLE_CARD = "@style/MelsarenNativeCard";

    private static final String COLOR_OUTLINE = "@color/melsaren_color_outline";
    private static final String COLOR_SECONDARY_CONTAINER = "@color/melsaren_color_secondary_container";
    private static final String COLOR_ON_SECONDARY_CONTAINER = "@color/melsaren_color_on_secondary_container";

    private static final String SPACE_SM = "@dimen/melsaren_space_sm";
    private static final String SPACE_MD = "@dimen/melsaren_space_md";
    private static final String SPACE_LG = "@dimen/melsaren_space_lg";
    private static final String DENSITY_PADDING = "@dimen/melsaren_density_padding";
    private static final String TYPE_HEADLINE = "@dimen/melsaren_type_headline_large";
    private static final String TYPE_TITLE = "@dimen/melsaren_type_title_medium";
    private static final String TYPE_LABEL = "@dimen/melsaren_type_label_large";

    private static final Set<String> CONTAINER_TAGS = Set.of(
        "j-app", "j-page", "j-view", "j-layout", "j-stack", "j-section", "j-card", "j-card-section",
        "j-card-actions", "j-row", "j-col", "j-toolbar", "j-list", "main", "section", "article",
        "div", "aside", "header", "footer", "nav", "ul", "ol", "li"
    );

    private static final Set<String> TEXT_TAGS = Set.of(
        "h1", "h2", "h3", "h4", "h5", "h6", "p", "span", "small", "strong", "em",
        "label", "time", "code", "pre", "a"
    );

    private static final Set<String> SKIPPED_TAGS = Set.of(
        "script", "style", "head", "meta", "link", "title", "noscript"
    );

    private int generatedCarouselIds;

    NativeRenderResult render(String markup) {
        return render(markup, "/");
    }

    NativeRenderResult render(String markup, String route) {
        NativeTreeResult tree = renderTree(markup);
        AndroidNativeBindingPlan bindingPlan = new AndroidNativeBindingCompiler().compile(route, tree.root());
        String xml = new AndroidNativeXmlWriter().write(bindingPlan.root());
        List<MelsarenNativeFallbackIsland> fallbackIslands = new ArrayList<>();
        for (MelsarenNativeFallbackIsland island : tree.fallbackIslands()) {
            fallbackIslands.add(island.withRoute(route));
        }
        return new NativeRenderResult(
            xml,
            tree.warnings(),
            tree.actions(),
            bindingPlan.bindings(),
            fallbackIslands
        );
    }

    NativeTreeResult renderTree(String markup) {
        generatedCarouselIds = 0;
        List<TemplateNode> nodes = TemplateParser.parse(markup == null ? "" : markup);
        LinkedHashSet<String> warnings = new LinkedHashSet<>();
        LinkedHashSet<String> actions = new LinkedHashSet<>();
        List<MelsarenNativeFallbackIsland> fallbackIslands = new ArrayList<>();
        Map<String, String> rootAttrs = baseAttrs("match_parent", "match_parent");
        rootAttrs.put("xmlns:android", "http://schemas.android.com/apk/res/android");
        rootAttrs.put("android:fillViewport", "true");
        NativeNode.Builder root = NativeNode.builder("ScrollView", rootAttrs, NativeNodeMetadata.source("android-root"));
        Map<String, String> bodyAttrs = baseAttrs("match_parent", "wrap_content");
        bodyAttrs.put("android:orientation", "vertical");
        bodyAttrs.put("android:padding", DENSITY_PADDING);
        NativeNode.Builder body = root.child("LinearLayout", bodyAttrs, NativeNodeMetadata.source("android-body"));

        for (TemplateNode node : nodes) {
            renderNode(body, node, warnings, actions, fallbackIslands);
        }
        return new NativeTreeResult(root.build(), new ArrayList<>(warnings), new ArrayList<>(actions), fallbackIslands);
    }

    private void renderNode(
        NativeNode.Builder parent,
        TemplateNode node,
        Set<String> warnings,
        Set<String> actions,
        List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        if (node instanceof TemplateNode.Text text) {
            renderTextView(parent, normalizeWhitespace(text.content()), Map.of(), NativeNodeMetadata.source("#text"));
            return;
        }
        if (node instanceof TemplateNode.Interpolation interpolation) {
            renderTextView(
                parent,
                "{{ " + interpolation.expression() + " }}",
                Map.of(),
                NativeNodeMetadata.source("#interpolation", Map.of(), List.of(
                    NativeBinding.interpolation(interpolation.expression(), "android:text")
                ))
            );
            return;
        }
        if (node instanceof TemplateNode.Element element) {
            renderElement(parent, element, warnings, actions, fallbackIslands);
        }
    }

    private void renderElement(
        NativeNode.Builder parent,
        TemplateNode.Element element,
        Set<String> warnings,
        Set<String> actions,
        List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        String tag = normalizeTag(element.tag());
        if (tag.isBlank()) {
            return;
        }
        if (SKIPPED_TAGS.contains(tag)) {
            return;
        }
        // Structural wrappers produce no view of their own; only their children are rendered.
        if ("template".equals(tag) || "slot".equals(tag) || "html".equals(tag) || "body".equals(tag)) {
            renderChildren(parent, element.children(), warnings, actions, fallbackIslands);
            return;
        }
        if (isHidden(element)) {
            return;
        }
        String uploadComponentTag = uploadComponentTag(element, tag);
        if (!uploadComponentTag.isBlank()) {
            renderUploadComponent(parent, element, uploadComponentTag, warnings, actions, fallbackIslands);
            return;
        }
        String actionComponentTag = actionComponentTag(element, tag);
        if (!actionComponentTag.isBlank()) {
            renderActionComponent(parent, element, actionComponentTag, warnings, actions, fallbackIslands);
            return;
        }
        String navigationComponentTag = navigationComponentTag(element, tag);
        if (!navigationComponentTag.isBlank()) {
            renderNavigationComponent(parent, element, navigationComponentTag, warnings, actions, fallbackIslands);
            return;
        }
        String displayComponentTag = displayComponentTag(element, tag);
        if (!displayComponentTag.isBlank()) {
            renderDisplayComponent(parent, element, displayComponentTag, warnings, actions, fallbackIslands);
            return;
        }
        String formComponentTag = formComponentTag(element, tag);
        if (!formComponentTag.isBlank()) {
            renderFormComponent(parent, element, formComponentTag, warnings, actions, fallbackIslands);
            return;
        }
        String dialogComponentTag = dialogComponentTag(element, tag);
        if (!dialogComponentTag.isBlank()) {
            renderDialogComponent(parent, element, dialogComponentTag, warnings, actions, fallbackIslands);
            return;
        }
        String feedbackComponentTag = feedbackComponentTag(element, tag);
        if (!feedbackComponentTag.isBlank()) {
            renderFeedbackComponent(parent, element, feedbackComponentTag, warnings, actions, fallbackIslands);
            return;
        }
        if (drawerComponent(element, tag)) {
            renderDrawer(parent, element, warnings, actions, fallbackIslands);
            return;
        }
        if (componentIslandCandidate(tag)) {
            renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
            return;
        }
        warnDynamicSurface(element, warnings);
        if (CONTAINER_TAGS.contains(tag)) {
            renderContainer(parent, element, tag, warnings, actions, fallbackIslands);
            return;
        }
        if (TEXT_TAGS.contains(tag)) {
            renderTextElement(parent, element, tag, warnings);
            return;
        }
        if (tag.startsWith("j-spinner-")) {
            renderLoading(parent, element, tag, warnings, actions, fallbackIslands);
            return;
        }

        switch (tag) {
            case "j-button", "j-icon-button", "button" -> renderButton(parent, element, warnings, actions);
            case "j-input" -> renderInput(parent, element);
            case "j-textarea" -> renderTextArea(parent, element);
            case "j-select" -> renderSpinner(parent, element);
            case "j-option-group" -> renderOptionGroup(parent, element, warnings, actions, fallbackIslands);
            case "j-field" -> renderField(parent, element, warnings, actions, fallbackIslands);
            case "j-checkbox" -> renderCheckedControl(parent, "CheckBox", element);
            case "j-radio" -> renderCheckedControl(parent, "RadioButton", element);
            case "j-toggle" -> renderCheckedControl(parent, "Switch", element);
            case "j-file" -> renderFileButton(parent, element, warnings, actions);
            case "j-img", "j-image", "img", "picture" -> renderImage(parent, element, warnings);
            case "j-avatar" -> renderAvatar(parent, element, warnings);
            case "j-badge" -> renderBadge(parent, element, warnings);
            case "j-chip" -> renderChip(parent, element, warnings, actions);
            case "j-icon", "j-fabric-icon", "j-chat-message", "j-video", "j-responsive", "j-parallax",
                "j-calendar", "j-calendar-event", "j-tree", "j-tree-node", "j-timeline",
                "j-timeline-entry" -> renderDisplayComponent(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-header", "j-footer", "j-bar", "j-page-container", "j-page-sticky", "j-page-scroller" ->
                renderShellContainer(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-drawer" -> renderDrawer(parent, element, warnings, actions, fallbackIslands);
            case "j-toolbar-title" -> renderToolbarTitle(parent, element, warnings);
            case "j-space" -> renderSpace(parent, element);
            case "j-button-group", "j-button-dropdown", "j-button-toggle", "j-fab",
                "j-fab-action" -> renderActionComponent(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-tabs" -> renderTabs(parent, element, warnings, actions, fallbackIslands);
            case "j-tab", "j-route-tab" -> renderTab(parent, element, warnings, actions);
            case "j-tab-panels", "j-tab-panel", "j-menu", "j-dropdown", "j-stepper", "j-step",
                "j-stepper-navigation" -> renderNavigationComponent(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-breadcrumbs" -> renderBreadcrumbs(parent, element, warnings, actions, fallbackIslands);
            case "j-breadcrumb" -> renderBreadcrumb(parent, element, warnings, actions);
            case "j-pagination" -> renderPagination(parent, element, warnings, actions);
            case "j-item", "j-list-item" -> renderListItem(parent, element, warnings, actions, fallbackIslands);
            case "j-item-section" -> renderItemSection(parent, element, warnings, actions, fallbackIslands);
            case "j-item-label" -> renderItemLabel(parent, element, warnings);
            case "j-alert" -> renderAlert(parent, element, warnings, actions, fallbackIslands);
            case "j-banner" -> renderBanner(parent, element, warnings, actions, fallbackIslands);
            case "j-progress", "j-linear-progress", "j-circular-progress" -> renderProgress(parent, element, tag);
            case "j-inner-loading", "j-spinner" -> renderLoading(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-skeleton" -> renderSkeleton(parent, element);
            case "j-intersection", "j-resize-observer", "j-scroll-observer", "j-no-ssr", "j-lazy" ->
                renderNativePassthrough(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-slider" -> renderSlider(parent, element);
            case "j-range" -> renderRange(parent, element, warnings);
            case "j-knob" -> renderKnob(parent, element);
            case "j-rating" -> renderRating(parent, element, warnings);
            case "j-color-picker" -> renderColorPicker(parent, element, warnings, actions);
            case "j-popup-edit" -> renderPopupEdit(parent, element, warnings);
            case "j-date-picker" -> renderDatePicker(parent, element, warnings);
            case "j-time-picker" -> renderTimePicker(parent, element, warnings);
            case "hr", "j-separator" -> renderSeparator(parent, element);
            case "br" -> {
            }
            case "j-form" -> renderContainer(parent, element, tag, warnings, actions, fallbackIslands);
            case "j-table", "j-markup-table", "table" -> renderTable(parent, element, warnings, actions, fallbackIslands);
            case "thead", "tbody", "tfoot" -> renderTableChildren(parent, element.children(), warnings, actions, fallbackIslands);
            case "j-tr", "tr" -> renderTableRow(parent, element, warnings, actions, fallbackIslands);
            case "j-th", "th" -> renderTableCell(parent, element, true, warnings, actions, fallbackIslands);
            case "j-td", "td" -> renderTableCell(parent, element, false, warnings, actions, fallbackIslands);
            case "j-carousel" -> renderCarousel(parent, element, warnings, actions, fallbackIslands);
            case "j-carousel-slide" -> renderCarouselSlide(parent, element, warnings, actions, fallbackIslands);
            case "j-carousel-control" -> renderCarouselControl(parent, element, warnings, actions);
            case "j-expansion-panel" -> renderExpansionPanel(parent, element, warnings, actions, fallbackIslands);
            case "j-expansion-item" -> renderExpansionItem(parent, element, warnings, actions, fallbackIslands);
            case "j-virtual-scroll" -> renderVirtualScroll(parent, element, warnings, actions, fallbackIslands);
            case "j-popup-proxy" -> renderPopupProxy(parent, element, warnings, actions, fallbackIslands);
            case "j-pull-to-refresh" -> renderPullToRefresh(parent, element, warnings, actions, fallbackIslands);
            case "j-dialog", "dialog" -> renderDialog(parent, element, warnings, actions, fallbackIslands);
            default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
        }
    }

    private void renderContainer(
        NativeNode.Builder parent,
        TemplateNode.Element element,
        String tag,
        Set<String> warnings,
        Set<String> actions,
        List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", orientation(tag));
        attrs.put("android:layout_marginBottom", containerMargin(tag));
        if ("j-card".equals(tag)) {
            putStyle(attrs, STYLE_CARD);
            attrs.put("android:padding", SPACE_MD);
        }
        if ("j-toolbar".equals(tag) || "j-card-actions".equals(tag) || "j-row".equals(tag)) {
            attrs.put("android:gravity", "center_vertical");
        }
        NativeNode.Builder container = parent.child(
            "LinearLayout",
            attrs,
            metadata(element)
        );
        renderChildren(container, element.children(), warnings, actions, fallbackIslands);
    }

    private void renderTextElement(NativeNode.Builder parent, TemplateNode.Element element, String tag, Set<String> warnings) {
        String text = label(element, "", warnings);
        Map<String, String> attrs = new LinkedHashMap<>();
        switch (tag) {
            case "h1" -> {
                attrs.put("android:textSize", TYPE_HEADLINE);
                attrs.put("android:textStyle", "bold");
            }
            case "h2", "h3" -> {
                attrs.put("android:textSize", TYPE_TITLE);
                attrs.put("android:textStyle", "bold");
            }
            case "h4", "h5", "h6", "strong" -> attrs.put("android:textStyle", "bold");
            case "small" -> attrs.put("android:textSize", TYPE_LABEL);
            case "code", "pre" -> attrs.put("android:typeface", "monospace");
            default -> {
            }
        }
        renderTextView(parent, text, attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    private void renderButton(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, STYLE_BUTTON);
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:text", label(element, "Action", warnings));
        parent.leaf(
            "Button",
            attrs,
            metadata(element, interpolationBindings(element.children(), "android:text"))
        );
    }

    private void renderInput(NativeNode.Builder parent, TemplateNode.Element element) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, STYLE_INPUT);
        putId(attrs, element);
        putIfNotBlank(attrs, "android:hint", firstAttr(element, "label", "placeholder", "aria-label"));
        putIfNotBlank(attrs, "android:text", attr(element, "value"));
        attrs.put("android:inputType", inputType(attr(element, "type")));
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("EditText", attrs, metadata(element));
    }

    private void renderTextArea(NativeNode.Builder parent, TemplateNode.Element element) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, STYLE_INPUT);
        putId(attrs, element);
        putIfNotBlank(attrs, "android:hint", firstAttr(element, "label", "placeholder", "aria-label"));
        attrs.put("android:inputType", "textMultiLine");
        attrs.put("android:minLines", attrOr(element, "rows", "3"));
        attrs.put("android:gravity", "top|start");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("EditText", attrs, metadata(element));
    }

    private void renderEditor(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        TemplateNode.Element content = editorContentElement(element);
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, STYLE_INPUT);
        putId(attrs, element);
        if (content != element) {
            putId(attrs, content);
        }
        putIfNotBlank(attrs, "android:hint", editorLabel(element, content, warnings));
        putIfNotBlank(attrs, "android:text", editorValue(element, content, warnings));
        putIfNotBlank(attrs, "android:minHeight", editorHeight(element, content));
        putIfNotBlank(attrs, "android:enabled", editorEnabled(element, content));
        attrs.put("android:inputType", "textMultiLine");
        attrs.put("android:minLines", editorMinLines(element, content));
        attrs.put("android:gravity", "top|start");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("EditText", attrs, editorMetadata(element, content));
    }

    private void renderSpinner(NativeNode.Builder parent, TemplateNode.Element element) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, STYLE_INPUT);
        putId(attrs, element);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "label", "placeholder", "aria-label"));
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("Spinner", attrs, metadata(element));
    }

    /* Maps a Melsaren template tree to Android native views. */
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
        wrapperAttrs.put("android:layout_marginBottom", SPACE_SM);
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
            renderOptionChoice(group, checkboxGroup ? "CheckBox" : "RadioButton", withoutId(element), firstNonBlank(groupLabel,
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
        putStyle(attrs, STYLE_CHOICE);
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
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
            hintAttrs.put("android:textSize", TYPE_LABEL);
            hintAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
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
        putStyle(attrs, STYLE_CHOICE);
        putId(attrs, element);
        attrs.put("android:text", firstNonBlank(
                firstAttr(element, "label", "aria-label", "text"),
                "Option"));
        if (booleanAttr(element, "checked") || booleanAttr(element, "selected")) {
            attrs.put("android:checked", "true");
        }
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
        putStyle(attrs, STYLE_BUTTON);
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
        attrs.put("android:padding", SPACE_MD);
        attrs.put("android:layout_marginBottom", SPACE_MD);
        attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        NativeNode.Builder uploader = parent.child("LinearLayout", attrs, metadata(element));

        // The label TextView is always added, even when the label is blank, unlike the optional
        // constraints line below.
        String label = uploaderLabel(element, warnings);
        Map<String, String> labelAttrs = new LinkedHashMap<>();
        labelAttrs.put("android:textStyle", "bold");
        labelAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
        labelAttrs.put("android:layout_marginBottom", SPACE_SM);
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
            constraintsAttrs.put("android:textSize", TYPE_LABEL);
            constraintsAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
            constraintsAttrs.put("android:layout_marginTop", SPACE_SM);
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
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("ImageView", attrs, metadata(element));
    }

    /**
     * The same source attributes as renderImage are checked here.
     */
    private void renderAvatar(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        String src = firstAttr(element, "data-native-src", "native-src", "android-src", "src", "source");
        if (!src.isBlank()) {
            renderImage(parent, element, warnings);
            return;
        }
        // The same size is used for width and height, so the avatar is square; without a size it
        // is 40dp by 40dp.
        String size = androidDimension(firstNonBlank(firstAttr(element, "size", "data-size"), "40dp"));
        Map<String, String> attrs = baseAttrs(size, size);
        putStyle(attrs, STYLE_TEXT);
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
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    private void renderBadge(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        // A dot badge is a text-free 8dp by 8dp View, and its color defaults to the error color.
        if (booleanAttr(element, "dot")) {
            Map<String, String> attrs = baseAttrs("8dp", "8dp");
            putId(attrs, element);
            attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "error"));
            attrs.put("android:layout_marginBottom", SPACE_SM);
            parent.leaf("View", attrs, metadata(element));
            return;
        }
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, STYLE_TEXT);
        putId(attrs, element);
        attrs.put("android:text", label(element, "Badge", warnings));
        // One color attribute drives both text and background, so badgeTextColor can pick a
        // matching contrast color.
        attrs.put("android:textColor", badgeTextColor(firstAttr(element, "color", "data-color")));
        attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "error"));
        attrs.put("android:gravity", "center");
        attrs.put("android:minWidth", "24dp");
        attrs.put("android:paddingLeft", SPACE_SM);
        attrs.put("android:paddingRight", SPACE_SM);
        attrs.put("android:paddingTop", "2dp");
        attrs.put("android:paddingBottom", "2dp");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    private void renderChip(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, STYLE_TEXT);
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        boolean selected = booleanAttr(element, "selected");
        attrs.put("android:text", label(element, "Chip", warnings));
        // The color attribute is used only while selected. Unselected chips always use the
        // secondary container colors.
        attrs.put(
                "android:background",
                selected ? colorResource(firstAttr(element, "color", "data-color"), "primary")
                        : COLOR_SECONDARY_CONTAINER);
        attrs.put(
                "android:textColor",
                selected ? "@color/melsaren_color_on_primary" : COLOR_ON_SECONDARY_CONTAINER);
        attrs.put("android:paddingLeft", SPACE_MD);
        attrs.put("android:paddingRight", SPACE_MD);
        attrs.put("android:paddingTop", SPACE_SM);
        attrs.put("android:paddingBottom", SPACE_SM);
        attrs.put("android:layout_marginEnd", SPACE_SM);
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
        putStyle(attrs, STYLE_TEXT);
        putId(attrs, element);
        attrs.put("android:text", iconText(element, tag, warnings));
        attrs.put("android:layout_marginEnd", SPACE_SM);
        attrs.put("android:layout_marginBottom", SPACE_SM);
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

    /*
     * Android-native renderer boundary for Melsaren native mode.
     *
     * <p>Maps template nodes to Android-facing render commands: native widgets for
     * supported components, text nodes for bindings, actions as tag markers, and
     * warnings for content that needs Android resources.
     */
    private void renderChatMessage(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", "horizontal");
        // Sent messages align to the end and received ones to the start. Both are vertically
        // centered in the row.
        attrs.put("android:gravity", chatMessageSent(element) ? "end|center_vertical" : "start|center_vertical");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));

        String name = chatMessageName(element, warnings);
        // Avatar attributes on the element win; otherwise the src of a descendant with the avatar
        // class is used.
        String avatar = firstNonBlank(
                firstAttr(element, "avatar", "data-avatar", "src"),
                descendantAttrByClass(element, "j-chat-message__avatar", "src"));
        // The avatar is added before the content column, so it sits on the leading side for both
        // sent and received messages.
        if (!avatar.isBlank()) {
            renderChatAvatar(row, element, avatar, name, warnings);
        }

        // A width of 0dp with weight 1 lets the bubble take all the width left after the avatar.
        Map<String, String> contentAttrs = baseAttrs("0dp", "wrap_content");
        contentAttrs.put("android:layout_weight", "1");
        contentAttrs.put("android:orientation", "vertical");
        contentAttrs.put("android:padding", SPACE_SM);
        // Sent bubbles take their color from the color or data-color attribute, defaulting to
        // primary. Received bubbles always use the secondary container color.
        contentAttrs.put("android:background", chatMessageSent(element)
                ? colorResource(firstAttr(element, "color", "data-color"), "primary")
                : COLOR_SECONDARY_CONTAINER);
        NativeNode.Builder content = row.child("LinearLayout", contentAttrs, NativeNodeMetadata.source("j-chat-message-content"));

        if (!name.isBlank()) {
            Map<String, String> nameAttrs = new LinkedHashMap<>();
            nameAttrs.put("android:textStyle", "bold");
            nameAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(content, name, nameAttrs, NativeNodeMetadata.source("j-chat-message-name"));
        }

        Map<String, String> bubbleAttrs = new LinkedHashMap<>();
        bubbleAttrs.put("android:layout_marginBottom", "0dp");
        if (chatMessageSent(element)) {
            bubbleAttrs.put("android:textColor", "@color/melsaren_color_on_primary");
        }
        renderTextView(content, chatMessageText(element, warnings), bubbleAttrs,
                metadata(element, interpolationBindings(element.children(), "android:text")));

        String stamp = chatMessageStamp(element, warnings);
        if (!stamp.isBlank()) {
            Map<String, String> stampAttrs = new LinkedHashMap<>();
            stampAttrs.put("android:textSize", TYPE_LABEL);
            stampAttrs.put("android:textColor", chatMessageSent(element)
                    ? "@color/melsaren_color_on_primary"
                    : COLOR_ON_SECONDARY_CONTAINER);
            stampAttrs.put("android:layout_marginTop", "2dp");
            stampAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(content, stamp, stampAttrs, NativeNodeMetadata.source("j-chat-message-stamp"));
        }
    }

    private void renderChatAvatar(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            String avatar,
            String name,
            Set<String> warnings) {
        // The size defaults to 40dp and is used for both width and height, so the avatar is always
        // square.
        String size = androidDimension(firstNonBlank(
                firstAttr(element, "avatar-size", "data-avatar-size"),
                "40dp"));
        Map<String, String> attrs = baseAttrs(size, size);
        attrs.put("android:layout_marginEnd", SPACE_SM);
        attrs.put("android:layout_marginBottom", "0dp");
        putIfNotBlank(attrs, "android:contentDescription", name);
        // Only @drawable/ and @mipmap/ references become an ImageView. Any other source, such as a
        // URL, adds a warning and shows the initials of name instead, with "J" when none can be
        // formed. Because warnings is a Set, a repeated source warns once.
        if (avatar.startsWith("@drawable/") || avatar.startsWith("@mipmap/")) {
            attrs.put("android:src", avatar);
            attrs.put("android:adjustViewBounds", "true");
            parent.leaf("ImageView", attrs, NativeNodeMetadata.source("j-chat-message-avatar"));
            return;
        }
        warnings.add("Chat message avatar source '" + avatar + "' needs an Android drawable or mipmap resource.");
        putStyle(attrs, STYLE_TEXT);
        attrs.put("android:text", initials(name, "J"));
        attrs.put("android:gravity", "center");
        attrs.put("android:textStyle", "bold");
        attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        parent.leaf("TextView", attrs, NativeNodeMetadata.source("j-chat-message-avatar"));
    }

    private void renderVideo(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions) {
        TemplateNode.Element media = videoMediaElement(element);
        String height = videoHeight(element, media);
        String source = videoSource(element, media);
        String poster = videoPoster(element, media);
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", videoDescription(element, media, source));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_MD);
        NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));

        Map<String, String> frameAttrs = baseAttrs("match_parent", height);
        // Setting minHeight to the same value as height keeps the frame from collapsing below it
        // when height resolves to wrap_content.
        frameAttrs.put("android:minHeight", height);
        frameAttrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        NativeNode.Builder frame = container.child("FrameLayout", frameAttrs, NativeNodeMetadata.source("j-video-frame"));
        // FrameLayout draws later children on top, so the poster is added first and the VideoView
        // is layered above it.
        if (!poster.isBlank()) {
            Map<String, String> posterAttrs = baseAttrs("match_parent", "match_parent");
            putIfNotBlank(posterAttrs, "android:contentDescription", firstNonBlank(
                    firstAttr(element, "poster-alt", "poster-label"),
                    firstAttr(media, "poster-alt", "poster-label"),
                    "Video poster"));
            // As with avatars, only drawable or mipmap posters become images; any other poster is
            // shown as a text label in the frame.
            if (poster.startsWith("@drawable/") || poster.startsWith("@mipmap/")) {
                posterAttrs.put("android:src", poster);
                posterAttrs.put("android:scaleType", "centerCrop");
                frame.leaf("ImageView", posterAttrs, NativeNodeMetadata.source("j-video-poster"));
            } else {
                renderVideoFrameLabel(frame, "Poster: " + poster, NativeNodeMetadata.source("j-video-poster"));
            }
        }
        Map<String, String> videoAttrs = baseAttrs("match_parent", "match_parent");
        // This is an identity check: a separate media element lends its id to the VideoView, while
        // the container already carries the outer element's id.
        if (media != element) {
            putId(videoAttrs, media);
        }
        putIfNotBlank(videoAttrs, "android:contentDescription", videoDescription(element, media, source));
        videoAttrs.put("android:layout_gravity", "center");
        frame.leaf("VideoView", videoAttrs, metadata(media));

        // The generic "Video" label is used only when a source exists. With neither a label nor a
        // source, no label row is rendered.
        String label = firstNonBlank(
                firstAttr(element, "label", "title", "aria-label"),
                firstAttr(media, "label", "title", "aria-label"),
                source.isBlank() ? "" : "Video");
        if (!label.isBlank()) {
            Map<String, String> labelAttrs = new LinkedHashMap<>();
            labelAttrs.put("android:textStyle", "bold");
            labelAttrs.put("android:layout_marginTop", SPACE_SM);
            labelAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(container, label, labelAttrs, NativeNodeMetadata.source("j-video-label"));
        }
        if (!source.isBlank()) {
            Map<String, String> sourceAttrs = new LinkedHashMap<>();
            sourceAttrs.put("android:textSize", TYPE_LABEL);
            sourceAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
            sourceAttrs.put("android:layout_marginBottom", "0dp");
            // The source text takes its bindings from the media element's children, since that
            // element may differ from the outer one.
            renderTextView(container, source, sourceAttrs,
                    metadata(media, interpolationBindings(media.children(), "android:text")));
        }
    }

    private void renderVideoFrameLabel(NativeNode.Builder parent, String text, NativeNodeMetadata metadata) {
        Map<String, String> attrs = baseAttrs("match_parent", "match_parent");
        putStyle(attrs, STYLE_TEXT);
        // Blank text falls back to "Video", so the frame label is never empty.
        attrs.put("android:text", firstNonBlank(text, "Video"));
        attrs.put("android:gravity", "center");
        attrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
        parent.leaf("TextView", attrs, metadata);
    }

    private void renderResponsive(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:minHeight", responsiveHeight(element));
        attrs.put("android:layout_marginBottom", SPACE_SM);
        NativeNode.Builder frame = parent.child("FrameLayout", attrs, metadata(element));
        // Comparing child counts rather than checking element.children() for emptiness also covers
        // children that render nothing, such as skipped tags, hidden elements or blank text. In
        // every such case the frame gets the fallback label instead of staying empty.
        int before = frame.childCount();
        renderChildren(frame, element.children(), warnings, actions, fallbackIslands);
        if (frame.childCount() == before) {
            Map<String, String> labelAttrs = new LinkedHashMap<>();
            labelAttrs.put("android:gravity", "center");
            labelAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(frame, responsiveLabel(element, warnings), labelAttrs,
                    NativeNodeMetadata.source("j-responsive-label"));
        }
    }

    private void renderParallax(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        String height = parallaxHeight(element);
        String source = parallaxSource(element);
        Map<String, String> attrs = baseAttrs("match_parent", height);
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title", "alt"));
        // The background resolves from parallaxColor, with secondary-container as the default.
        attrs.put("android:background", androidBackgroundColor(parallaxColor(element), "secondary-container"));
        attrs.put("android:layout_marginBottom", SPACE_MD);
        NativeNode.Builder frame = parent.child("FrameLayout", attrs, metadata(element));

        if (!source.isBlank()) {
            Map<String, String> mediaAttrs = baseAttrs("match_parent", "match_parent");
            mediaAttrs.put("android:contentDescription", firstNonBlank(
                    firstAttr(element, "media-label", "media-alt", "alt"),
                    "Parallax media"));
            // Non-resource sources are not loaded. They are shown as "Parallax media: <source>"
            // text in place of an image.
            if (source.startsWith("@drawable/") || source.startsWith("@mipmap/")) {
                mediaAttrs.put("android:src", source);
                mediaAttrs.put("android:scaleType", "centerCrop");
                frame.leaf("ImageView", mediaAttrs, NativeNodeMetadata.source("j-parallax-media"));
            } else {
                Map<String, String> sourceAttrs = new LinkedHashMap<>();
                sourceAttrs.put("android:gravity", "center");
                sourceAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
                sourceAttrs.put("android:layout_marginBottom", "0dp");
                renderTextView(frame, "Parallax media: " + source, sourceAttrs,
                        NativeNodeMetadata.source("j-parallax-media"));
            }
        }

        // The content layer is added after the media, so it draws over it inside the frame.
        Map<String, String> contentAttrs = baseAttrs("match_parent", "match_parent");
        contentAttrs.put("android:orientation", "vertical");
        contentAttrs.put("android:gravity", parallaxGravity(element));
        contentAttrs.put("android:padding", SPACE_MD);
        NativeNode.Builder content = frame.child("LinearLayout", contentAttrs, NativeNodeMetadata.source("j-parallax-content"));
        // As in renderResponsive, the label appears only when no child produced a node, not merely
        // when the element has no children.
        int before = content.childCount();
        renderParallaxChildren(content, element.children(), warnings, actions, fallbackIslands);
        if (content.childCount() == before) {
            Map<String, String> labelAttrs = new LinkedHashMap<>();
            labelAttrs.put("android:textStyle", "bold");
            labelAttrs.put("android:gravity", "center");
            labelAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(content, parallaxLabel(element, warnings), labelAttrs,
                    NativeNodeMetadata.source("j-parallax-label"));
        }
    }

    private void renderParallaxChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Element childElement) {
                String tag = normalizeTag(childElement.tag());
                if ("template".equals(tag) || "slot".equals(tag)) {
                    renderParallaxChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                } else if (classContains(childElement, "j-parallax__media")) {
                    continue;
                } else if (classContains(childElement, "j-parallax__content")) {
                    renderChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
                } else {
                    renderElement(parent, childElement, warnings, actions, fallbackIslands);
                }
            } else {
                // Non-element nodes go through renderNode with no skipped-tag or hidden check at
                // this level.
                renderNode(parent, child, warnings, actions, fallbackIslands);
            }
        }
    }

    private void renderCalendar(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_MD);
        attrs.put("android:padding", booleanAttr(element, "dense") || classContains(element, "j-calendar--dense")
                ? SPACE_SM
                : SPACE_MD);
        if (booleanAttr(element, "bordered") || classContains(element, "j-calendar--bordered")) {
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        }
        NativeNode.Builder calendar = parent.child("LinearLayout", attrs, metadata(element));
        // The count is taken before the title, so the plain-text fallback below shows only when
        // neither the title nor the children render anything.
        int before = calendar.childCount();

        // hasDescendantClass looks at the whole subtree, so a header nested at any depth
        // suppresses this standalone title. The header then supplies its own weighted title.
        if (!hasDescendantClass(element, "j-calendar__header")) {
            renderCalendarTitle(calendar, calendarTitle(element, warnings), NativeNodeMetadata.source("j-calendar-title"), false);
        }

        renderCalendarChildren(calendar, element.children(), warnings, actions, fallbackIslands);
        if (calendar.childCount() == before) {
            renderTextView(calendar, calendarTitle(element, warnings), Map.of(), metadata(element));
        }
    }

    private void renderCalendarChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isBlank()) {
                    renderTextView(parent, normalized, Map.of(), NativeNodeMetadata.source("#text"));
                }
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                // The interpolation is shown as literal "{{ expr }}" text, and its binding targets
                // android:text so the bound value can replace it.
                renderTextView(parent, "{{ " + interpolation.expression() + " }}", Map.of(),
                        NativeNodeMetadata.source(
                                "#interpolation",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (!(child instanceof TemplateNode.Element childElement)) {
                continue;
            }
            String tag = normalizeTag(childElement.tag());
            // Both isHidden and a plain hidden attribute exclude an element, along with the
            // non-visual tags in SKIPPED_TAGS.
            if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                continue;
            }
            // Branch order decides the render path, because the first matching class wins. For
            // example, an element carrying both j-calendar-event and j-calendar__agenda-item
            // renders as an event. Template, slot and j-calendar__events are transparent: their
            // children go into the same parent, recursively.
            if ("template".equals(tag) || "slot".equals(tag) || classContains(childElement, "j-calendar__events")) {
                renderCalendarChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
            } else if (classContains(childElement, "j-calendar__header")) {
                renderCalendarHeader(parent, childElement, warnings, actions);
            } else if (classContains(childElement, "j-calendar__weekdays")) {
                renderCalendarWeekdays(parent, childElement, warnings);
            } else if (classContains(childElement, "j-calendar__grid")) {
                renderCalendarGrid(parent, childElement, warnings, actions, fallbackIslands);
            } else if (classContains(childElement, "j-calendar__day")) {
                renderCalendarDay(parent, childElement, warnings, actions, fallbackIslands);
            } else if (classContains(childElement, "j-calendar__agenda")) {
                renderCalendarAgenda(parent, childElement, warnings, actions, fallbackIslands);
            } else if ("j-calendar-event".equals(tag) || classContains(childElement, "j-calendar-event")) {
                renderCalendarEvent(parent, childElement, warnings, actions, fallbackIslands);
            } else if (classContains(childElement, "j-calendar__agenda-item")) {
                renderCalendarAgendaItem(parent, childElement, warnings, actions, fallbackIslands);
            } else if (classContains(childElement, "j-calendar__agenda-date")
                    || classContains(childElement, "j-calendar__empty")
                    || classContains(childElement, "j-calendar__more")) {
                // These labels use flattened text content, so any nested markup inside them is
                // reduced to its text.
                renderCalendarLabel(parent, textContent(childElement.children(), warnings), true);
            } else {
                renderNode(parent, childElement, warnings, actions, fallbackIslands);
            }
        }
    }

    private void renderCalendarHeader(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        attrs.put("android:orientation", "horizontal");
        attrs.put("android:gravity", "center_vertical");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        NativeNode.Builder header = parent.child("LinearLayout", attrs, NativeNodeMetadata.source("j-calendar-header"));
        int before = header.childCount();
        // Only non-blank text, nav elements and title-class elements produce nodes; any other
        // header child is dropped. Text and titles are weighted so they share the row with the nav
        // buttons.
        for (TemplateNode child : element.children()) {
            if (child instanceof TemplateNode.Text text && !normalizeWhitespace(text.content()).isBlank()) {
                renderCalendarTitle(header, normalizeWhitespace(text.content()), NativeNodeMetadata.source("#text"), true);
                continue;
            }
            if (!(child instanceof TemplateNode.Element childElement)) {
                continue;
            }
            String tag = normalizeTag(childElement.tag());
            if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                continue;
            }
            if (calendarNavElement(childElement)) {
                renderCalendarNavButton(header, childElement, warnings, actions);
            } else if (classContains(childElement, "j-calendar__title")) {
                renderCalendarTitle(header, textContent(childElement.children(), warnings), metadata(childElement), true);
            }
        }
        // Nav buttons also raise the child count. A header holding only nav buttons therefore gets
        // no fallback title, while a header with nothing renderable gets one built from
        // calendarTitle.
        if (header.childCount() == before) {
            renderCalendarTitle(header, calendarTitle(element, warnings), metadata(element), true);
        }
    }

    private void renderCalendarTitle(NativeNode.Builder parent, String title, NativeNodeMetadata metadata, boolean weighted) {
        // A blank title always renders as "Calendar", so the TextView is never empty.
        String normalized = firstNonBlank(title, "Calendar");
        // A width of 0dp with weight 1 makes the title fill whatever width is left in a horizontal
        // row. Unweighted titles use match_parent for a vertical parent.
        Map<String, String> attrs = baseAttrs(weighted ? "0dp" : "match_parent", "wrap_content");
        putStyle(attrs, STYLE_TEXT);
        if (weighted) {
            attrs.put("android:layout_weight", "1");
        }
        attrs.put("android:text", normalized);
        attrs.put("android:textStyle", "bold");
        attrs.put("android:textSize", TYPE_TITLE);
        attrs.put("android:layout_marginBottom", "0dp");
        parent.leaf("TextView", attrs, metadata);
    }

    private void renderCalendarNavButton(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions) {
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, STYLE_BUTTON);
        attrs.put("android:text", firstNonBlank(
                textContent(element.children(), warnings),
                firstAttr(element, "aria-label", "label"),
                "Calendar"));
        attrs.put("android:layout_marginEnd", SPACE_SM);
        // A non-blank nav action is written to android:tag, and its action name is recorded.
        // Because actions is a Set, repeated buttons register it once.
        String action = calendarNavAction(element);
        if (!action.isBlank()) {
            attrs.put("android:tag", action);
            actions.add(actionName(action));
        }
        parent.leaf("Button", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    private void renderCalendarWeekdays(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        attrs.put("android:orientation", "horizontal");
        attrs.put("android:layout_marginBottom", "4dp");
        NativeNode.Builder row = parent.child("LinearLayout", attrs, NativeNodeMetadata.source("j-calendar-weekdays"));
        int before = row.childCount();
        // Only direct children with the weekday class count. Nested weekday elements are not
        // searched.
        for (TemplateNode child : element.children()) {
            if (child instanceof TemplateNode.Element childElement
                    && classContains(childElement, "j-calendar__weekday")) {
                renderCalendarGridText(row, textContent(childElement.children(), warnings), true, metadata(childElement));
            }
        }
        // If none are found, seven English abbreviations, Monday first, fill the row.
        if (row.childCount() == before) {
            for (String day : List.of("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")) {
                renderCalendarGridText(row, day, true, NativeNodeMetadata.source("j-calendar-weekday"));
            }
        }
    }

    /*
     * Builds the native node tree (LinearLayout and TextView nodes with android: attributes) for
     * calendar, tree, timeline and expansion panel elements. Every renderer uses warnings, actions and
     * fallbackIslands only to pass them to the helpers it calls.
     */
    /**
     * Lays day cells into horizontal week rows of seven inside one vertical grid. For example, ten
     * days give a row of 7 and a row of 3. Any other child goes straight into the grid between
     * rows. A row is not closed by such a child, so days after it still fill the earlier row,
     * which sits above that child.
     */
    private void renderCalendarGrid(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        attrs.put("android:orientation", "vertical");
        NativeNode.Builder grid = parent.child("LinearLayout", attrs, NativeNodeMetadata.source("j-calendar-grid"));
        NativeNode.Builder row = null;
        int dayCount = 0;
        for (TemplateNode child : element.children()) {
            if (!(child instanceof TemplateNode.Element childElement)) {
                continue;
            }
            String tag = normalizeTag(childElement.tag());
            if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                continue;
            }
            if (classContains(childElement, "j-calendar__day")) {
                // Start a new horizontal week row every seven days.
                if (row == null || dayCount % 7 == 0) {
                    row = grid.child("LinearLayout", Map.of(
                            "android:layout_width", "match_parent",
                            "android:layout_height", "wrap_content",
                            "android:orientation", "horizontal"
                    ), NativeNodeMetadata.source("j-calendar-week"));
                }
                renderCalendarDay(row, childElement, warnings, actions, fallbackIslands);
                // Counted only after a day cell is rendered, so skipped or hidden days take no
                // slot in the week.
                dayCount++;
                continue;
            }
            renderCalendarChildren(grid, List.of(childElement), warnings, actions, fallbackIslands);
        }
    }

    /**
     * One cell in a week row. Width 0dp with weight 1 makes the cells in a row share its width
     * equally. Selected and today cells get the same background and bold label.
     */
    private void renderCalendarDay(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("0dp", "wrap_content");
        attrs.put("android:layout_weight", "1");
        attrs.put("android:orientation", "vertical");
        attrs.put("android:minHeight", "72dp");
        attrs.put("android:padding", "4dp");
        attrs.put("android:layout_marginEnd", "2dp");
        attrs.put("android:layout_marginBottom", "2dp");
        if (calendarDaySelected(element) || calendarDayToday(element)) {
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        }
        if (calendarDayDisabled(element)) {
            attrs.put("android:enabled", "false");
        }
        // aria-label is used first, then data-date. If both are blank, no content description is
        // set.
        putIfNotBlank(attrs, "android:contentDescription", firstNonBlank(
                firstAttr(element, "aria-label"),
                attr(element, "data-date")
        ));
        NativeNode.Builder day = parent.child("LinearLayout", attrs, metadata(element));
        Map<String, String> dayTextAttrs = new LinkedHashMap<>();
        dayTextAttrs.put("android:gravity", "center");
        dayTextAttrs.put("android:layout_marginBottom", "2dp");
        if (calendarDaySelected(element) || calendarDayToday(element)) {
            dayTextAttrs.put("android:textStyle", "bold");
        }
        renderTextView(day, calendarDayLabel(element, warnings), dayTextAttrs,
                NativeNodeMetadata.source("j-calendar-day-label"));

        // Taken after the day label is added, so the label alone does not count as an event and
        // the summary fallback still applies.
        int before = day.childCount();
        for (TemplateNode child : element.children()) {
            // Only children with the j-calendar__events class add events. Other children of the
            // day are not rendered.
            if (child instanceof TemplateNode.Element childElement && classContains(childElement, "j-calendar__events")) {
                renderCalendarChildren(day, childElement.children(), warnings, actions, fallbackIslands);
            }
        }
        // No events rendered: fall back to the "more" summary text, if any.
        if (day.childCount() == before) {
            // Read only when no event rendered, so the "more" text never appears next to events.
            String summary = descendantTextByClass(element, "j-calendar__more", warnings);
            if (!summary.isBlank()) {
                renderCalendarLabel(day, summary, false);
            }
        }
    }

    /**
     * Dates render bold. Items, empty messages and non-blank loose text render plainly. Element
     * children with any other class are ignored.
     */
    private void renderCalendarAgenda(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        attrs.put("android:orientation", "vertical");
        NativeNode.Builder agenda = parent.child("LinearLayout", attrs, NativeNodeMetadata.source("j-calendar-agenda"));
        int before = agenda.childCount();
        for (TemplateNode child : element.children()) {
            if (child instanceof TemplateNode.Element childElement) {
                if (classContains(childElement, "j-calendar__agenda-date")) {
                    renderCalendarLabel(agenda, textContent(childElement.children(), warnings), true);
                } else if (classContains(childElement, "j-calendar__agenda-item")) {
                    renderCalendarAgendaItem(agenda, childElement, warnings, actions, fallbackIslands);
                } else if (classContains(childElement, "j-calendar__empty")) {
                    renderCalendarLabel(agenda, textContent(childElement.children(), warnings), false);
                }
            } else if (child instanceof TemplateNode.Text text && !normalizeWhitespace(text.content()).isBlank()) {
                renderCalendarLabel(agenda, normalizeWhitespace(text.content()), false);
            }
        }
        // Labels with blank text add no child, so an agenda holding only empty dates or blank text
        // still ends up showing "No events".
        if (agenda.childCount() == before) {
            renderCalendarLabel(agenda, "No events", false);
        }
    }

    private void renderCalendarAgendaItem(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        // Items have no wrapper of their own. Their children go straight into the agenda, so the
        // count is taken on the parent.
        int before = parent.childCount();
        renderCalendarChildren(parent, element.children(), warnings, actions, fallbackIslands);
        if (parent.childCount() == before) {
            // data-date takes priority over the item's own text when nothing was rendered from its
            // children.
            renderCalendarLabel(parent, firstNonBlank(attr(element, "data-date"), textContent(element.children(), warnings)), false);
        }
    }

    private void renderCalendarEvent(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title", "data-title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", "4dp");
        attrs.put("android:layout_marginBottom", "2dp");
        // With no event color, the secondary-container background is used.
        attrs.put("android:background", androidBackgroundColor(calendarEventColor(element), "secondary-container"));
        if (calendarEventDisabled(element)) {
            attrs.put("android:enabled", "false");
        }
        NativeNode.Builder event = parent.child("LinearLayout", attrs, metadata(element));
        String time = calendarEventTime(element, warnings);
        if (!time.isBlank()) {
            Map<String, String> timeAttrs = new LinkedHashMap<>();
            timeAttrs.put("android:textSize", TYPE_LABEL);
            timeAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
            timeAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(event, time, timeAttrs, NativeNodeMetadata.source("j-calendar-event-time"));
        }
        // Always rendered, even when blank, unlike the time and description. It carries the
        // interpolation bindings of the event's children for android:text.
        String title = calendarEventTitle(element, warnings);
        Map<String, String> titleAttrs = new LinkedHashMap<>();
        titleAttrs.put("android:textStyle", "bold");
        titleAttrs.put("android:layout_marginBottom", "0dp");
        renderTextView(event, title, titleAttrs, metadata(element, interpolationBindings(element.children(), "android:text")));
        String description = firstAttr(element, "description", "data-description");
        if (!description.isBlank()) {
            Map<String, String> descAttrs = new LinkedHashMap<>();
            descAttrs.put("android:textSize", TYPE_LABEL);
            descAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
            descAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(event, description, descAttrs, NativeNodeMetadata.source("j-calendar-event-description"));
        }
    }

    /**
     * Equal-width grid cell. A blank header becomes "Day", while a blank body cell stays empty.
     */
    private void renderCalendarGridText(NativeNode.Builder parent, String text, boolean header, NativeNodeMetadata metadata) {
        Map<String, String> attrs = baseAttrs("0dp", "wrap_content");
        putStyle(attrs, STYLE_TEXT);
        attrs.put("android:layout_weight", "1");
        attrs.put("android:text", firstNonBlank(text, header ? "Day" : ""));
        attrs.put("android:gravity", "center");
        attrs.put("android:layout_marginBottom", "0dp");
        if (header) {
            attrs.put("android:textStyle", "bold");
            attrs.put("android:textSize", TYPE_LABEL);
        }
        parent.leaf("TextView", attrs, metadata);
    }

    /**
     * Text that is blank after whitespace normalization adds nothing. Callers that compare child
     * counts rely on this. Otherwise the text is rendered as passed in, not normalized.
     */
    private void renderCalendarLabel(NativeNode.Builder parent, String text, boolean strong) {
        if (normalizeWhitespace(text).isBlank()) {
            return;
        }
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("android:layout_marginBottom", "2dp");
        if (strong) {
            attrs.put("android:textStyle", "bold");
        }
        renderTextView(parent, text, attrs, NativeNodeMetadata.source("j-calendar-label"));
    }

    private void renderTreeComponent(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_MD);
        NativeNode.Builder tree = parent.child("LinearLayout", attrs, metadata(element));
        int before = tree.childCount();
        // Top-level nodes start at depth 0, which sets the indent of the first level.
        renderTreeChildren(tree, element.children(), 0, warnings, actions, fallbackIslands);
        if (tree.childCount() == before) {
            // Shown only when the children produced no nodes.
            renderTextView(tree, label(element, "Tree", warnings), Map.of(), metadata(element));
        }
    }

    /**
     * depth is passed unchanged through text, wrappers and non-node elements. Only renderTreeNode
     * increases it, when it renders the node's nested children.
     */
    private void renderTreeChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            int depth,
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
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                // The expression is shown as a "{{ expr }}" placeholder. The binding targets
                // android:text, so the value can replace it.
                renderTextView(parent, "{{ " + interpolation.expression() + " }}", Map.of(),
                        NativeNodeMetadata.source("#interpolation", Map.of(), List.of(
                                NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (!(child instanceof TemplateNode.Element childElement)) {
                continue;
            }
            String tag = normalizeTag(childElement.tag());
            if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                continue;
            }
            // Wrapper elements are flattened at the same depth.
            if ("template".equals(tag) || "slot".equals(tag) || classContains(childElement, "j-tree-node__children")) {
                renderTreeChildren(parent, childElement.children(), depth, warnings, actions, fallbackIslands);
            } else if ("j-tree-node".equals(tag) || classContains(childElement, "j-tree-node")) {
                renderTreeNode(parent, childElement, depth, warnings, actions, fallbackIslands);
            } else {
                // General elements render without depth or indent.
                renderNode(parent, childElement, warnings, actions, fallbackIslands);
            }
        }
    }

    /**
     * The outer vertical node holds the clickable row and, when expanded, a container for child
     * nodes. The disabled state is set on both the node and the row.
     */
    private void renderTreeNode(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            int depth,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", "0dp");
        if (treeNodeSelected(element)) {
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        }
        if (treeNodeDisabled(element)) {
            attrs.put("android:enabled", "false");
        }
        NativeNode.Builder node = parent.child("LinearLayout", attrs, metadata(element));

        Map<String, String> rowAttrs = baseAttrs("match_parent", "wrap_content");
        rowAttrs.put("android:orientation", "horizontal");
        rowAttrs.put("android:gravity", "center_vertical");
        rowAttrs.put("android:paddingTop", "6dp");
        rowAttrs.put("android:paddingBottom", "6dp");
        // Indent grows with nesting depth, so child rows shift right of their parent.
        rowAttrs.put("android:paddingStart", treeNodeIndent(depth));
        rowAttrs.put("android:paddingEnd", SPACE_SM);
        if (treeNodeDisabled(element)) {
            rowAttrs.put("android:enabled", "false");
        }
        NativeNode.Builder row = node.child("LinearLayout", rowAttrs, NativeNodeMetadata.source("j-tree-node-row"));

        // Decides between the toggle glyph and the fixed-width spacer. It also gates whether
        // nested nodes can render at all.
        boolean hasChildren = hasTreeNodeChildren(element);
        if (hasChildren) {
            renderItemInlineText(row, treeNodeExpanded(element) ? "expand_more" : "chevron_right",
                    "j-tree-node-toggle", false, false);
        } else {
            // Spacer keeps leaf labels aligned with expandable siblings.
            row.leaf("View", Map.of("android:layout_width", "24dp", "android:layout_height", "1dp",
                    "android:layout_marginEnd", SPACE_MD), NativeNodeMetadata.source("j-tree-node-spacer"));
        }

        String icon = treeNodeIcon(element, warnings);
        if (!icon.isBlank()) {
            renderItemInlineText(row, icon, "j-tree-node-icon", false, false);
        }
        Map<String, String> labelAttrs = baseAttrs("0dp", "wrap_content");
        putStyle(labelAttrs, STYLE_TEXT);
        labelAttrs.put("android:layout_weight", "1");
        labelAttrs.put("android:text", treeNodeLabel(element, warnings));
        labelAttrs.put("android:layout_marginBottom", "0dp");
        if (treeNodeSelected(element)) {
            labelAttrs.put("android:textStyle", "bold");
        }
        // Label width 0dp with weight 1 fills the row after the toggle or spacer and the optional
        // icon.
        row.leaf("TextView", labelAttrs, metadata(element, interpolationBindings(treeNodeOwnChildren(element.children()), "android:text")));

        // Nested nodes render only when present and visible. Each one is rendered as a tree node
        // one level deeper, and recursion follows the template's nesting.
        if (hasChildren && treeNodeChildrenVisible(element)) {
            NativeNode.Builder childContainer = node.child("LinearLayout", Map.of(
                    "android:layout_width", "match_parent",
                    "android:layout_height", "wrap_content",
                    "android:orientation", "vertical"
            ), NativeNodeMetadata.source("j-tree-node-children"));
            for (TemplateNode.Element child : treeNodeChildren(element)) {
                renderTreeNode(childContainer, child, depth + 1, warnings, actions, fallbackIslands);
            }
        }
    }

    private void renderTimeline(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_MD);
        NativeNode.Builder timeline = parent.child("LinearLayout", attrs, metadata(element));
        int before = timeline.childCount();
        renderTimelineChildren(timeline, element.children(), warnings, actions, fallbackIslands);
        if (timeline.childCount() == before) {
            // Shown only when the children produced no nodes.
            renderTextView(timeline, label(element, "Timeline", warnings), Map.of(), metadata(element));
        }
    }

    /**
     * Only template and slot are flattened here, unlike the tree, which also flattens its children
     * container.
     */
    private void renderTimelineChildren(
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
                continue;
            }
            if (child instanceof TemplateNode.Interpolation interpolation) {
                renderTextView(parent, "{{ " + interpolation.expression() + " }}", Map.of(),
                        NativeNodeMetadata.source("#interpolation", Map.of(), List.of(
                                NativeBinding.interpolation(interpolation.expression(), "android:text"))));
                continue;
            }
            if (!(child instanceof TemplateNode.Element childElement)) {
                continue;
            }
            String tag = normalizeTag(childElement.tag());
            if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
                continue;
            }
            if ("template".equals(tag) || "slot".equals(tag)) {
                renderTimelineChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
            } else if ("j-timeline-entry".equals(tag) || classContains(childElement, "j-timeline-entry")) {
                renderTimelineEntry(parent, childElement, warnings, actions, fallbackIslands);
            } else {
                renderNode(parent, childElement, warnings, actions, fallbackIslands);
            }
        }
    }

    /**
     * A horizontal row with a 32dp marker on the left and a weighted content column on the right.
     * Disabled applies when either disabled or aria-disabled is set.
     */
    private void renderTimelineEntry(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:orientation", "horizontal");
        attrs.put("android:gravity", "top");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        if (booleanAttr(element, "disabled") || booleanAttr(element, "aria-disabled")) {
            attrs.put("android:enabled", "false");
        }
        NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));

        Map<String, String> markerAttrs = baseAttrs("32dp", "32dp");
        putStyle(markerAttrs, STYLE_TEXT);
        // "*" is used when the entry has no icon.
        markerAttrs.put("android:text", firstNonBlank(timelineEntryIcon(element, warnings), "*"));
        markerAttrs.put("android:gravity", "center");
        markerAttrs.put("android:textStyle", "bold");
        markerAttrs.put("android:textColor", "@color/melsaren_color_on_primary");
        markerAttrs.put("android:background", androidBackgroundColor(timelineEntryColor(element), "primary"));
        markerAttrs.put("android:layout_marginEnd", SPACE_MD);
        row.leaf("TextView", markerAttrs, NativeNodeMetadata.source("j-timeline-entry-dot"));

        Map<String, String> contentAttrs = baseAttrs("0dp", "wrap_content");
        contentAttrs.put("android:layout_weight", "1");
        contentAttrs.put("android:orientation", "vertical");
        NativeNode.Builder content = row.child("LinearLayout", contentAttrs, NativeNodeMetadata.source("j-timeline-entry-content"));
        String title = timelineEntryTitle(element, warnings);
        if (!title.isBlank()) {
            Map<String, String> titleAttrs = new LinkedHashMap<>();
            titleAttrs.put("android:textStyle", "bold");
            titleAttrs.put("android:layout_marginBottom", "0dp");
            // When the title is the child text, it carries the children's interpolation bindings.
            boolean titleFromChildren = firstAttr(element, "title", "label", "text", "aria-label").isBlank()
                    && !timelineEntryGeneratedMarkup(element);
            renderTextView(content, title, titleAttrs, NativeNodeMetadata.source("j-timeline-entry-title", Map.of(),
                    titleFromChildren ? interpolationBindings(element.children(), "android:text") : List.of()));
        }
        String subtitle = timelineEntrySubtitle(element, warnings);
        if (!subtitle.isBlank()) {
            Map<String, String> subtitleAttrs = new LinkedHashMap<>();
            subtitleAttrs.put("android:textSize", TYPE_LABEL);
            subtitleAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
            subtitleAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(content, subtitle, subtitleAttrs, NativeNodeMetadata.source("j-timeline-entry-subtitle"));
        }
        String body = timelineEntryBody(element, warnings);
        if (!body.isBlank()) {
            Map<String, String> bodyAttrs = new LinkedHashMap<>();
            bodyAttrs.put("android:layout_marginBottom", "0dp");
            // The body carries the interpolation bindings of the entry's children; it shows only
            // when the title is not the child text, so the subtitle has none.
            renderTextView(content, body, bodyAttrs, metadata(element, interpolationBindings(element.children(), "android:text")));
        } else if (content.childCount() == 0) {
            renderTextView(content, "Timeline entry", Map.of(), metadata(element));
        }
    }

    /**
     * The panel's children are rendered into one vertical container with the panel's id, tag and
     * description.
     */
    private void renderExpansionPanel(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands
    ) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_MD);
        NativeNode.Builder panel = parent.child("LinearLayout", attrs, metadata(element));
        int before = panel.childCount();
        renderExpansionPanelChildren(panel, element.children(), warnings, actions, fallbackIslands);
        // When no child renders anything, the panel element itself is rendered as a single
        // expansion item.
        if (panel.childCount() == before) {
            renderExpansionItem(panel, element, warnings, actions, fallbackIslands);
        }
    }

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
        putStyle(attrs, STYLE_CARD);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", SPACE_SM);
        attrs.put("android:layout_marginBottom", SPACE_SM);
        // An expanded item is marked with the secondary container background.
        if (expansionItemExpanded(element)) {
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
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
        putStyle(headerAttrs, STYLE_BUTTON);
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
        bodyAttrs.put("android:paddingTop", SPACE_SM);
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
        attrs.put("android:layout_marginBottom", SPACE_MD);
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
        putStyle(attrs, STYLE_CARD);
        putActionTag(attrs, popupProxyAction(element, warnings), actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", SPACE_MD);
        attrs.put("android:elevation", "8dp");
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
        attrs.put("android:layout_marginBottom", SPACE_MD);
        NativeNode.Builder refresh = parent.child("LinearLayout", attrs, metadata(element));

        Map<String, String> statusAttrs = baseAttrs("match_parent", "wrap_content");
        statusAttrs.put("android:orientation", "horizontal");
        statusAttrs.put("android:gravity", "center_vertical");
        statusAttrs.put("android:padding", SPACE_SM);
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
        progressAttrs.put("android:layout_marginEnd", SPACE_SM);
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
            attrs.put("android:padding", SPACE_SM);
        }
        // For the sticky and scroller tags, the gravity and padding set here replace any set just
        // above, because later puts win.
        if ("j-page-sticky".equals(tag) || "j-page-scroller".equals(tag)) {
            attrs.put("android:gravity", stickyGravity(firstAttr(element, "position", "data-position")));
            attrs.put("android:padding", SPACE_SM);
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
        attrs.put("android:padding", drawerMini(element) ? SPACE_SM : SPACE_MD);
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
        putStyle(attrs, STYLE_TEXT);
        putId(attrs, element);
        attrs.put("android:text", label(element, "Title", warnings));
        attrs.put("android:textSize", TYPE_TITLE);
        attrs.put("android:textStyle", "bold");
        attrs.put("android:layout_marginEnd", SPACE_MD);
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

    /*
     * Turns template elements into Android native view nodes. Warnings and the names of referenced
     * actions are added to the sets the caller passes in.
     */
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
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
                withoutId(element),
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
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
        putStyle(attrs, STYLE_BUTTON);
        attrs.put("android:text", normalizedText);
        attrs.put("android:layout_marginEnd", SPACE_SM);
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
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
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
        return !icon.isBlank() && !label.startsWith(icon + " ") ? icon + " " + label : label;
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
        attrs.put("android:layout_marginBottom", SPACE_MD);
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
        attrs.put("android:padding", SPACE_SM);
        attrs.put("android:layout_marginBottom", SPACE_SM);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title", "data-panel"));
        // Any one of these four markers highlights the panel; they are not mutually exclusive.
        if (booleanAttr(element, "active") || booleanAttr(element, "selected") || classContains(element, "j-tab-panel--active") || "true".equals(attr(element, "data-active"))) {
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        }
        NativeNode.Builder panel = parent.child("LinearLayout", attrs, metadata(element));
        String title = firstAttr(element, "label", "title", "aria-label");
        if (!title.isBlank()) {
            Map<String, String> titleAttrs = Map.of(
                    "android:textStyle", "bold",
                    "android:layout_marginBottom", SPACE_SM
            );
            renderTextView(panel, title, titleAttrs, NativeNodeMetadata.source("j-tab-panel-title"));
        }
        // The count is taken after the title is added, so a title alone does not suppress the
        // fallback label.
        int before = panel.childCount();
        renderChildren(panel, element.children(), warnings, actions, fallbackIslands);
        if (panel.childCount() == before) {
            // The label falls back through data-panel, name, value and id, then "Panel" when the
            // panel has no title; a title shown above is not repeated.
            renderItemInlineText(panel, firstNonBlank(firstAttr(element, "data-panel", "name", "value", "id"), title.isBlank() ? "Panel" : ""), "j-tab-panel-label", true, true);
        }
    }

    private void renderMenu(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:padding", SPACE_SM);
        attrs.put("android:layout_marginBottom", SPACE_SM);
        attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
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
        attrs.put("android:layout_marginBottom", SPACE_SM);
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
        menuAttrs.put("android:padding", SPACE_SM);
        menuAttrs.put("android:background", COLOR_SECONDARY_CONTAINER);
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
        attrs.put("android:layout_marginBottom", SPACE_MD);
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
        attrs.put("android:padding", SPACE_SM);
        attrs.put("android:layout_marginEnd", SPACE_SM);
        attrs.put("android:layout_marginBottom", SPACE_SM);
        // Either disabled or aria-disabled disables the step node.
        if (booleanAttr(element, "disabled") || booleanAttr(element, "aria-disabled")) {
            attrs.put("android:enabled", "false");
        }
        // Active, done and error all share one highlight colour, so the state is distinguished
        // only by the indicator text.
        if (stepActive(element) || stepDone(element) || stepError(element)) {
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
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
        attrs.put("android:layout_marginTop", SPACE_SM);
        NativeNode.Builder content = parent.child("LinearLayout", attrs, metadata(element));
        renderChildren(content, element.children(), warnings, actions, fallbackIslands);
    }

    /*
     * Maps template navigation, list and message elements to Android view nodes built from
     * LinearLayout, Button and TextView.
     */
  private void renderStepperNavigation(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "horizontal");
    attrs.put("android:gravity", stepperNavigationGravity(element));
    attrs.put("android:layout_marginTop", SPACE_SM);
    attrs.put("android:layout_marginBottom", SPACE_SM);
    NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));
    String target = actionTarget(element, "stepper");
    int before = row.childCount();
    renderStepperNavigationChildren(row, element.children(), target, warnings, actions, fallbackIslands);
    // Back and Next are added only when the children produced nothing. Children that are all
    // hidden or skipped also count as nothing.
    if (row.childCount() == before) {
      renderActionButton(row, null, "Back", actionWithDefaultPayload("stepper.back", "target", target), "Button", false, false, warnings, actions);
      renderActionButton(row, null, "Next", actionWithDefaultPayload("stepper.next", "target", target), "Button", false, false, warnings, actions);
    }
  }

  private void renderStepperNavigationChildren(
      NativeNode.Builder parent,
      List<TemplateNode> children,
      String target,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    for (TemplateNode child : children) {
      if (child instanceof TemplateNode.Text text) {
        String normalized = normalizeWhitespace(text.content());
        if (!normalized.isEmpty()) {
          // Bare text becomes a button with an empty action, so it carries no tag.
          renderActionButton(parent, null, normalized, "", "Button", false, false, warnings, actions);
        }
        continue;
      }
      if (child instanceof TemplateNode.Interpolation interpolation) {
        parent.leaf(
            "Button",
            actionButtonAttrs("{{ " + interpolation.expression() + " }}", "", "Button", false, false, actions),
            NativeNodeMetadata.source("j-stepper-action", Map.of(), List.of(NativeBinding.interpolation(
                interpolation.expression(),
                "android:text"))));
        continue;
      }
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }

      String tag = normalizeTag(childElement.tag());
      // Unlike tabs, stepper children are also dropped on a plain hidden attribute.
      if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
        continue;
      }
      // Template and slot add no wrapper of their own; their children are flattened into the same
      // row.
      if ("template".equals(tag) || "slot".equals(tag)) {
        renderStepperNavigationChildren(parent, childElement.children(), target, warnings, actions, fallbackIslands);
        continue;
      }
      if (actionButtonChild(childElement, tag)) {
        String action = actionHandle(childElement, warnings);
        String stepperAction = firstAttr(childElement, "data-jv-stepper-action", "data-stepper-action", "stepper-action");
        // An explicit action handle takes precedence. The stepper-action attribute is used only
        // when there is none, turning it into "stepper.<value>" with the stepper target as
        // payload.
        if (action.isBlank() && !stepperAction.isBlank()) {
          action = actionWithDefaultPayload("stepper." + normalizeTag(stepperAction), "target", target);
        }
        renderActionButton(parent, childElement, actionButtonLabel(childElement, warnings), action, "Button", false, false, warnings, actions);
        continue;
      }
      renderNode(parent, childElement, warnings, actions, fallbackIslands);
    }
  }

  private void renderTabs(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
    // Scrollbars stay hidden unless the scrollbar attribute is set.
    attrs.put("android:scrollbars", booleanAttr(element, "scrollbar") ? "horizontal" : "none");
    attrs.put("android:layout_marginBottom", SPACE_SM);
    NativeNode.Builder scroller = parent.child("HorizontalScrollView", attrs, metadata(element));

    Map<String, String> rowAttrs = baseAttrs("wrap_content", "wrap_content");
    rowAttrs.put("android:orientation", "horizontal");
    rowAttrs.put("android:gravity", "center_vertical");
    NativeNode.Builder row = scroller.child("LinearLayout", rowAttrs, NativeNodeMetadata.source("j-tabs-row"));
    int before = row.childCount();
    renderTabsChildren(row, element.children(), warnings, actions, fallbackIslands);
    // If nothing was rendered, the tabs element itself becomes one tab, using its own label and
    // action.
    if (row.childCount() == before) {
      renderTab(row, element, warnings, actions);
    }
  }

  private void renderTabsChildren(
      NativeNode.Builder parent,
      List<TemplateNode> children,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    for (TemplateNode child : children) {
      if (child instanceof TemplateNode.Text text) {
        String normalized = normalizeWhitespace(text.content());
        if (!normalized.isEmpty()) {
          renderNavigationButton(parent, normalized, "", false, false, NativeNodeMetadata.source("j-tab"), actions);
        }
        continue;
      }
      if (child instanceof TemplateNode.Interpolation interpolation) {
        renderNavigationButton(
            parent,
            "{{ " + interpolation.expression() + " }}",
            "",
            false,
            false,
            NativeNodeMetadata.source("j-tab", Map.of(), List.of(NativeBinding.interpolation(
                interpolation.expression(),
                "android:text"))),
            actions);
        continue;
      }
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      String childTag = normalizeTag(childElement.tag());
      if (SKIPPED_TAGS.contains(childTag) || isHidden(childElement)) {
        continue;
      }
      if ("template".equals(childTag) || "slot".equals(childTag)) {
        renderTabsChildren(parent, childElement.children(), warnings, actions, fallbackIslands);
      } else if ("j-tab".equals(childTag) || "j-route-tab".equals(childTag)) {
        renderTab(parent, childElement, warnings, actions);
      } else {
        renderNode(parent, childElement, warnings, actions, fallbackIslands);
      }
    }
  }

  private void renderTab(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions) {
    String label = navigationLabel(element, "j-tab__label", "Tab", warnings);
    String icon = firstAttr(element, "icon", "data-icon");
    // An icon is prefixed to the label with a space. Without an icon the combined string is empty
    // and the label alone is used.
    String text = firstNonBlank(icon.isBlank() ? "" : icon + " " + label, label);
    renderNavigationButton(
        parent,
        text,
        actionHandle(element, warnings),
        booleanAttr(element, "disabled") || booleanAttr(element, "aria-disabled"),
        booleanAttr(element, "active") || booleanAttr(element, "selected") || "page".equals(attr(element, "aria-current")),
        metadata(element, interpolationBindings(element.children(), "android:text")),
        actions);
  }

  private void renderBreadcrumbs(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "horizontal");
    putIfNotBlank(attrs, "android:gravity", androidGravity(firstAttr(element, "align", "gravity")));
    attrs.put("android:layout_marginBottom", SPACE_SM);
    NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));
    int before = row.childCount();
    renderBreadcrumbsChildren(
        row,
        element.children(),
        firstNonBlank(firstAttr(element, "separator", "data-separator"), "/"),
        warnings,
        actions,
        fallbackIslands);
    // If no child produced a view, the breadcrumbs element itself is rendered as a single crumb.
    if (row.childCount() == before) {
      renderBreadcrumb(row, element, warnings, actions);
    }
  }

  private void renderBreadcrumbsChildren(
      NativeNode.Builder parent,
      List<TemplateNode> children,
      String separator,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    List<TemplateNode.Element> crumbs = new ArrayList<>();
    collectBreadcrumbs(parent, children, crumbs, warnings, actions, fallbackIslands);
    // Crumbs are rendered after the other children, with a separator between each pair.
    for (int i = 0; i < crumbs.size(); i++) {
      renderBreadcrumb(parent, crumbs.get(i), warnings, actions);
      if (i < crumbs.size() - 1) {
        renderBreadcrumbSeparator(parent, separator);
      }
    }
  }

  /**
   * Crumbs inside template and slot wrappers join the one trail; other children render as they
   * are met, and hidden crumbs are dropped.
   */
  private void collectBreadcrumbs(
      NativeNode.Builder parent,
      List<TemplateNode> children,
      List<TemplateNode.Element> crumbs,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    for (TemplateNode child : children) {
      // Text and interpolation children of breadcrumbs are dropped; only elements produce output.
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      String tag = normalizeTag(childElement.tag());
      if ("template".equals(tag) || "slot".equals(tag)) {
        collectBreadcrumbs(parent, childElement.children(), crumbs, warnings, actions, fallbackIslands);
      } else if ("j-breadcrumb".equals(tag) && !isHidden(childElement)) {
        crumbs.add(childElement);
      } else if (!SKIPPED_TAGS.contains(tag) && !isHidden(childElement)) {
        renderNode(parent, childElement, warnings, actions, fallbackIslands);
      }
    }
  }

  private void renderBreadcrumb(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions) {
    String label = navigationLabel(element, "j-breadcrumb__label", "Breadcrumb", warnings);
    String icon = firstAttr(element, "icon", "data-icon");
    String text = firstNonBlank(icon.isBlank() ? "" : icon + " " + label, label);
    String action = actionHandle(element, warnings);
    // A crumb with no action becomes plain text rather than a disabled button, so it gets no tag
    // and records no action.
    if (action.isBlank()) {
      renderItemInlineText(parent, text, "j-breadcrumb", false, false);
      return;
    }
    renderNavigationButton(
        parent,
        text,
        action,
        false,
        "page".equals(attr(element, "aria-current")) || booleanAttr(element, "active"),
        metadata(element, interpolationBindings(element.children(), "android:text")),
        actions);
  }

  private void renderBreadcrumbSeparator(NativeNode.Builder parent, String separator) {
    Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
    putStyle(attrs, STYLE_TEXT);
    attrs.put("android:text", separator);
    attrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
    attrs.put("android:layout_marginEnd", SPACE_SM);
    attrs.put("android:layout_marginStart", SPACE_SM);
    attrs.put("android:layout_marginBottom", "0dp");
    parent.leaf("TextView", attrs, NativeNodeMetadata.source("j-breadcrumb-separator"));
  }

  private void renderPagination(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions) {
    Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "horizontal");
    attrs.put("android:gravity", "center");
    attrs.put("android:layout_marginBottom", SPACE_SM);
    NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));

    // The clamps keep pages at 1 or more. Current stays within 1..pages, so a page of 9 with 5
    // pages renders as page 5. The window size is at least 1 and defaults to 7.
    int pages = Math.max(1, integerValue(firstAttr(element, "pages", "page-count", "max-pages", "data-pages"), 1));
    int current = Math.max(1, Math.min(pages, integerValue(firstAttr(element, "model-value", "value", "current", "page", "data-page"), 1)));
    int maxVisible = Math.max(1, integerValue(firstAttr(element, "max", "max-visible", "data-max"), 7));
    boolean boundary = !falseAttr(element, "boundary");
    boolean direction = !falseAttr(element, "direction");
    boolean ellipsis = !falseAttr(element, "ellipsis");
    String action = firstNonBlank(firstAttr(element, "data-page-action", "data-native-page-action"), "pagination.goto");
    String target = firstNonBlank(firstAttr(element, "id", "name", "data-target"), "pagination");

    if (boundary) {
      // On page 1 the first-page button is both disabled and highlighted as active.
      renderPaginationButton(row, "1", "First", 1, current == 1, current == 1, action, target, actions);
    }
    if (direction) {
      // The previous target is clamped to 1. The button is disabled on page 1, so it never asks
      // for page 0.
      renderPaginationButton(row, "Prev", "Previous page", Math.max(1, current - 1), current == 1, false, action, target, actions);
    }

    // Centre the visible page window on the current page, shifting it back when it hits the last page.
    // With the boundary buttons on, the window sits between them, so no page number shows twice.
    int first = boundary ? 2 : 1;
    int last = boundary ? pages - 1 : pages;
    int half = maxVisible / 2;
    // Integer halving skews even windows backwards. With max 4, half is 2, so two pages come
    // before the current page and one comes after.
    int start = Math.max(first, current - half);
    int end = Math.min(last, start + maxVisible - 1);
    // Re-anchoring start on end fills the window when it hits the last page. For example, without
    // boundary buttons, pages 20, current 19, max 7: half 3, start 16, end 20, then start becomes
    // 14, so pages 14 to 20 show.
    start = Math.max(first, end - maxVisible + 1);
    // The leading ellipsis only appears when at least page 2 lies between page 1 and the window.
    // When start is 2 there is no gap to mark, so none is drawn.
    if (ellipsis && start > 2) {
      renderPaginationText(row, "...");
    }
    for (int page = start; page <= end; page++) {
      renderPaginationButton(row, String.valueOf(page), "Page " + page, page, false, page == current, action, target, actions);
    }
    // This mirrors the leading check: the ellipsis is drawn only when at least one page lies
    // between the window and the last page.
    if (ellipsis && end < pages - 1) {
      renderPaginationText(row, "...");
    }
    if (direction) {
      renderPaginationButton(row, "Next", "Next page", Math.min(pages, current + 1), current == pages, false, action, target, actions);
    }
    if (boundary && pages > 1) {
      renderPaginationButton(row, String.valueOf(pages), "Last", pages, current == pages, current == pages, action, target, actions);
    }
    if (row.childCount() == 0) {
      renderPaginationText(row, String.valueOf(current));
    }
  }

  private void renderPaginationButton(
      NativeNode.Builder parent,
      String text,
      String contentDescription,
      int page,
      boolean disabled,
      boolean active,
      String action,
      String target,
      Set<String> actions) {
    // The page payload is added first and the target second. The target goes through
    // androidResourceName, so the payload matches the form used for resource names.
    String tag = actionWithDefaultPayload(
        actionWithDefaultPayload(action, "page", String.valueOf(page)),
        "target",
        androidResourceName(target));
    Map<String, String> attrs = navigationButtonAttrs(text, tag, disabled, active, actions);
    attrs.put("android:contentDescription", contentDescription);
    parent.leaf("Button", attrs, NativeNodeMetadata.source("j-pagination-button"));
  }

  private void renderPaginationText(NativeNode.Builder parent, String text) {
    Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
    putStyle(attrs, STYLE_TEXT);
    attrs.put("android:text", text);
    attrs.put("android:layout_marginEnd", SPACE_SM);
    attrs.put("android:layout_marginBottom", "0dp");
    parent.leaf("TextView", attrs, NativeNodeMetadata.source("j-pagination-text"));
  }

  private void renderNavigationButton(
      NativeNode.Builder parent,
      String text,
      String action,
      boolean disabled,
      boolean active,
      NativeNodeMetadata metadata,
      Set<String> actions) {
    parent.leaf("Button", navigationButtonAttrs(text, action, disabled, active, actions), metadata);
  }

  private Map<String, String> navigationButtonAttrs(
      String text,
      String action,
      boolean disabled,
      boolean active,
      Set<String> actions) {
    Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
    putStyle(attrs, STYLE_BUTTON);
    // Blank text falls back to "Navigate", so a button never renders empty.
    attrs.put("android:text", firstNonBlank(text, "Navigate"));
    attrs.put("android:layout_marginEnd", SPACE_SM);
    attrs.put("android:layout_marginBottom", "0dp");
    // A blank action leaves the button untagged. Only named actions are recorded in the actions
    // set.
    if (!action.isBlank()) {
      attrs.put("android:tag", action);
      if (isNamedAction(action)) {
        actions.add(actionName(action));
      }
    }
    if (disabled) {
      attrs.put("android:enabled", "false");
    }
    if (active) {
      attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
    }
    return attrs;
  }

  private void renderListItem(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    attrs.put("android:orientation", "horizontal");
    attrs.put("android:gravity", "center_vertical");
    attrs.put("android:padding", booleanAttr(element, "dense") ? "6dp" : SPACE_SM);
    attrs.put("android:layout_marginBottom", "0dp");
    if (booleanAttr(element, "active") || booleanAttr(element, "selected")) {
      attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
    }
    if (booleanAttr(element, "disabled") || booleanAttr(element, "aria-disabled")) {
      attrs.put("android:enabled", "false");
    }
    NativeNode.Builder item = parent.child("LinearLayout", attrs, metadata(element));
    int before = item.childCount();
    renderChildren(item, element.children(), warnings, actions, fallbackIslands);
    // If children produced nothing, a row is built from attributes instead: icon, label and
    // caption. The label falls back to the text content and then to "Item".
    if (item.childCount() == before) {
      renderListItemShortcut(item, element, warnings);
    }
  }

  private void renderListItemShortcut(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings) {
    String icon = firstAttr(element, "icon", "leading-icon", "data-icon");
    if (!icon.isBlank()) {
      renderItemInlineText(parent, icon, "j-item-icon", false, false);
    }
    // A width of 0dp with weight 1 makes the main section take the space left after the icon.
    Map<String, String> mainAttrs = baseAttrs("0dp", "wrap_content");
    mainAttrs.put("android:layout_weight", "1");
    mainAttrs.put("android:orientation", "vertical");
    NativeNode.Builder main = parent.child("LinearLayout", mainAttrs, NativeNodeMetadata.source("j-item-section"));
    renderItemInlineText(
        main,
        firstNonBlank(firstAttr(element, "label", "text", "title", "aria-label"), textContent(element.children(), warnings), "Item"),
        "j-item-label",
        false,
        true);
    String sublabel = firstAttr(element, "sublabel", "subtitle", "caption", "description", "supporting-text");
    if (!sublabel.isBlank()) {
      renderItemInlineText(main, sublabel, "j-item-label-caption", true, false);
    }
  }

  private void renderItemSection(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    boolean side = itemSectionSide(element);
    // Side sections wrap their content and get an end margin. Main sections use 0dp plus weight so
    // they share the remaining width.
    Map<String, String> attrs = baseAttrs(side ? "wrap_content" : "0dp", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:gravity", booleanAttr(element, "top") ? "top" : "center_vertical");
    if (side) {
      attrs.put("android:layout_marginEnd", SPACE_MD);
    } else {
      attrs.put("android:layout_weight", "1");
    }
    NativeNode.Builder section = parent.child("LinearLayout", attrs, metadata(element));
    int before = section.childCount();
    renderChildren(section, element.children(), warnings, actions, fallbackIslands);
    // With no rendered children, the section falls back to the element label. A blank label
    // renders nothing, since inline text skips empty strings.
    if (section.childCount() == before) {
      renderItemInlineText(section, label(element, "", warnings), "j-item-label", false, true);
    }
  }

  private void renderItemLabel(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings) {
    String text = label(element, "", warnings);
    // A blank label produces no view at all.
    if (text.isBlank()) {
      return;
    }
    boolean caption = booleanAttr(element, "caption") || classContains(element, "caption");
    boolean overline = booleanAttr(element, "overline") || classContains(element, "overline");
    boolean header = booleanAttr(element, "header") || classContains(element, "header");
    Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
    putStyle(attrs, STYLE_TEXT);
    putId(attrs, element);
    attrs.put("android:text", text);
    attrs.put("android:layout_marginBottom", "0dp");
    if (caption || overline) {
      attrs.put("android:textSize", TYPE_LABEL);
      attrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
    }
    if (overline || header) {
      attrs.put("android:textStyle", "bold");
    }
    putIfNotBlank(attrs, "android:maxLines", firstAttr(element, "lines", "max-lines", "data-lines"));
    // Ellipsizing is applied only when a line limit was given.
    if (attrs.containsKey("android:maxLines")) {
      attrs.put("android:ellipsize", "end");
    }
    parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  private void renderItemInlineText(
      NativeNode.Builder parent,
      String text,
      String sourceTag,
      boolean caption,
      boolean fillWidth) {
    String normalized = normalizeWhitespace(text);
    // Whitespace-only text renders nothing; several callers rely on this when passing possibly
    // blank labels.
    if (normalized.isEmpty()) {
      return;
    }
    Map<String, String> attrs = baseAttrs(fillWidth ? "match_parent" : "wrap_content", "wrap_content");
    putStyle(attrs, STYLE_TEXT);
    attrs.put("android:text", normalized);
    attrs.put("android:layout_marginBottom", "0dp");
    if (!fillWidth) {
      attrs.put("android:layout_marginEnd", SPACE_MD);
    }
    if (caption) {
      attrs.put("android:textSize", TYPE_LABEL);
      attrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
    }
    parent.leaf("TextView", attrs, NativeNodeMetadata.source(sourceTag));
  }

  private void renderAlert(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    Map<String, String> attrs = messageContainerAttrs(element, warnings, actions);
    // This is put after messageContainerAttrs, so it replaces any background already in the map.
    attrs.put("android:background", alertBackground(element));
    NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));
    renderMessageContainerChildren(container, element, warnings, actions, fallbackIslands, "Alert", alertTextColor(element));
  }

  private void renderBanner(
      NativeNode.Builder parent,
      TemplateNode.Element element,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    Map<String, String> attrs = messageContainerAttrs(element, warnings, actions);
    attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
    NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));
    renderMessageContainerChildren(container, element, warnings, actions, fallbackIslands, "Banner", COLOR_ON_SECONDARY_CONTAINER);
  }

  /**
   * These are shared container attributes for message-style components: a vertical stack with
   * medium padding and bottom spacing. Callers add their own background and description.
   */
  private Map<String, String> messageContainerAttrs(TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:padding", SPACE_MD);
    attrs.put("android:layout_marginBottom", SPACE_MD);
    return attrs;
  }

  private void renderMessageContainerChildren(NativeNode.Builder container, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands, String fallback, String textColor) {
    String icon = firstAttr(element, "icon", "data-icon");
    if (!icon.isBlank()) {
      Map<String, String> iconAttrs = new LinkedHashMap<>();
      iconAttrs.put("android:textStyle", "bold");
      iconAttrs.put("android:textColor", textColor);
      renderTextView(container, icon, iconAttrs, NativeNodeMetadata.source("j-icon"));
    }
    // The icon is added before the count is taken, so it does not count as rendered content and
    // the plain label still appears when only the icon is present.
    int before = container.childCount();
    renderChildren(container, element.children(), warnings, actions, fallbackIslands);
    // Nothing rendered from the children: show a plain label instead.
    if (container.childCount() == before) {
      Map<String, String> messageAttrs = new LinkedHashMap<>();
      messageAttrs.put("android:textColor", textColor);
      renderTextView(container, label(element, fallback, warnings), messageAttrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }
  }

  private void renderDialogComponent(NativeNode.Builder parent, TemplateNode.Element element, String tag, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    // Tags not listed here fall through to renderUnknown.
    switch (tag) {
      case "j-dialog" -> renderDialog(parent, element, warnings, actions, fallbackIslands);
      case "j-dialog-panel" -> renderDialogPanel(parent, element, warnings, actions, fallbackIslands);
      case "j-dialog-header" -> renderDialogHeader(parent, element, warnings, actions, fallbackIslands);
      case "j-dialog-content" -> renderDialogContent(parent, element, warnings, actions, fallbackIslands);
      case "j-dialog-footer" -> renderDialogFooter(parent, element, warnings, actions, fallbackIslands);
      case "j-dialog-title" -> renderDialogTitle(parent, element, warnings);
      default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
    }
  }

  private void renderDialog(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:padding", SPACE_SM);
    attrs.put("android:layout_marginBottom", SPACE_MD);
    attrs.put("android:contentDescription", dialogTitleText(element, warnings));
    attrs.put("android:elevation", "8dp");
    // The dialog description is taken from its title text, so it is announced even when no title
    // view is rendered.
    var dialog = parent.child("LinearLayout", attrs, metadata(element));
    int before = dialog.childCount();
    renderChildren(dialog, element.children(), warnings, actions, fallbackIslands);
    // If the children render nothing, the same element is rendered again as a panel, without its
    // id. That panel then falls back to a title and content built from this element.
    if (dialog.childCount() == before) {
      renderDialogPanel(dialog, withoutId(element), warnings, actions, fallbackIslands);
    }
  }

  private void renderDialogPanel(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putStyle(attrs, STYLE_CARD);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:padding", SPACE_MD);
    attrs.put("android:layout_marginBottom", SPACE_SM);
    putIfNotBlank(attrs, "android:contentDescription", dialogTitleText(element, warnings));
    var panel = parent.child("LinearLayout", attrs, metadata(element));
    int before = panel.childCount();
    renderChildren(panel, element.children(), warnings, actions, fallbackIslands);
    // The fallback builds the title and body from this element's own text, which suits a bare
    // dialog or panel with no structured children.
    if (panel.childCount() == before) {
      renderDialogTitle(panel, element, warnings);
      renderDialogContent(panel, withoutId(element), warnings, actions, fallbackIslands);
    }
  }

  private void renderDialogHeader(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "horizontal");
    attrs.put("android:gravity", "center_vertical");
    attrs.put("android:layout_marginBottom", SPACE_SM);
    var header = parent.child("LinearLayout", attrs, metadata(element));
    int before = header.childCount();
    renderChildren(header, element.children(), warnings, actions, fallbackIslands);
    if (header.childCount() == before) {
      renderDialogTitle(header, element, warnings);
    }
  }

  private void renderDialogTitle(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
    String title = dialogTitleText(element, warnings);
    // A blank title adds nothing, so a header or panel falling back here can stay empty.
    if (title.isBlank()) {
      return;
    }
    var attrs = new LinkedHashMap<String, String>();
    attrs.put("android:textStyle", "bold");
    attrs.put("android:textSize", TYPE_TITLE);
    attrs.put("android:layout_marginBottom", "0dp");
    renderTextView(parent, title, attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  private void renderDialogContent(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:layout_marginTop", SPACE_SM);
    attrs.put("android:layout_marginBottom", SPACE_SM);
    var content = parent.child("LinearLayout", attrs, metadata(element));
    int before = content.childCount();
    renderChildren(content, element.children(), warnings, actions, fallbackIslands);
    if (content.childCount() == before) {
      renderTextView(content, dialogBodyText(element, warnings), Map.of(), metadata(element, interpolationBindings(element.children(), "android:text")));
    }
  }

  /**
   * Unlike the other dialog parts, the footer has no fallback, so a footer without rendered
   * children stays an empty row.
   */
  private void renderDialogFooter(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "horizontal");
    attrs.put("android:gravity", "end|center_vertical");
    attrs.put("android:layout_marginTop", SPACE_SM);
    var footer = parent.child("LinearLayout", attrs, metadata(element));
    renderChildren(footer, element.children(), warnings, actions, fallbackIslands);
  }

  private void renderFeedbackComponent(NativeNode.Builder parent, TemplateNode.Element element, String tag, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    switch (tag) {
      case "j-notify" -> renderNotify(parent, element, warnings, actions);
      case "j-snackbar" -> renderSnackbar(parent, element, warnings, actions, fallbackIslands);
      case "j-tooltip" -> renderTooltip(parent, element, warnings);
      case "j-skeleton" -> renderSkeleton(parent, element);
      default -> renderUnknown(parent, element, tag, warnings, actions, fallbackIslands);
    }
  }

  private void renderNotify(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
    var attrs = messageContainerAttrs(element, warnings, actions);
    attrs.put("android:background", feedbackBackground(element));
    // The spoken description uses the same message as the visible text, with "Notification" as the
    // fallback. The warnings are a Set, so repeating the lookup does not add a duplicate warning.
    attrs.put("android:contentDescription", feedbackMessage(element, "Notification", warnings));
    var notify = parent.child("LinearLayout", attrs, metadata(element));
    // The icon comes from an icon or data-icon attribute first, then from the text of a descendant
    // with class j-notify__icon.
    String icon = firstNonBlank(firstAttr(element, "icon", "data-icon"), descendantTextByClass(element, "j-notify__icon", warnings));
    if (!icon.isBlank()) {
      Map<String, String> iconAttrs = new LinkedHashMap<>();
      iconAttrs.put("android:textStyle", "bold");
      iconAttrs.put("android:textColor", feedbackTextColor(element));
      renderTextView(notify, icon, iconAttrs, NativeNodeMetadata.source("j-notify-icon"));
    }
    Map<String, String> messageAttrs = new LinkedHashMap<>();
    messageAttrs.put("android:textColor", feedbackTextColor(element));
    // The message is always rendered as a single text view, and the element's children are not
    // rendered as views.
    renderTextView(notify, feedbackMessage(element, "Notification", warnings), messageAttrs, metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  private void renderSnackbar(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    attrs.put("android:orientation", "horizontal");
    attrs.put("android:gravity", "center_vertical");
    attrs.put("android:padding", SPACE_MD);
    attrs.put("android:layout_marginBottom", SPACE_MD);
    attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
    // The description matches the visible message, with "Snackbar" as the fallback.
    attrs.put("android:contentDescription", feedbackMessage(element, "Snackbar", warnings));
    var snackbar = parent.child("LinearLayout", attrs, metadata(element));
    var messageAttrs = new LinkedHashMap<String, String>();
    // A width of 0dp with weight 1 makes the message fill the space left in the horizontal row,
    // which pushes the optional action button to the end.
    messageAttrs.put("android:layout_width", "0dp");
    messageAttrs.put("android:layout_weight", "1");
    messageAttrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
    messageAttrs.put("android:layout_marginBottom", "0dp");
    renderTextView(snackbar, feedbackMessage(element, "Snackbar", warnings), messageAttrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    // The action button is added only when an action element is found. Otherwise the snackbar
    // holds just the message.
    var actionElement = snackbarActionElement(element);
    if (actionElement != null) {
      renderActionButton(snackbar, actionElement, actionButtonLabel(actionElement, warnings), actionHandle(actionElement, warnings), "Button", false, false, warnings, actions);
    }
  }

  /**
   * A tooltip is a single TextView whose text comes from the message, so its child elements are
   * not rendered as separate views.
   */
  private void renderTooltip(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
    var attrs = baseAttrs("wrap_content", "wrap_content");
    putStyle(attrs, STYLE_TEXT);
    putId(attrs, element);
    attrs.put("android:text", feedbackMessage(element, "Tooltip", warnings));
    attrs.put("android:textSize", TYPE_LABEL);
    attrs.put("android:textColor", COLOR_ON_SECONDARY_CONTAINER);
    attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
    attrs.put("android:paddingLeft", SPACE_SM);
    attrs.put("android:paddingRight", SPACE_SM);
    attrs.put("android:paddingTop", "2dp");
    attrs.put("android:paddingBottom", "2dp");
    attrs.put("android:layout_marginBottom", SPACE_SM);
    parent.leaf("TextView", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  private void renderSkeleton(NativeNode.Builder parent, TemplateNode.Element element) {
    // Zero or negative counts are clamped to one. For example, lines="0" or lines="-2" gives a
    // single bar, and the default is also 1.
    int lines = Math.max(1, integerValue(firstAttr(element, "lines", "data-lines", "count"), 1));
    // A single bar carries the element id and description itself. With several bars, only the
    // wrapping container carries them (the lines pass false), so the id is not repeated.
    if (lines == 1) {
      parent.leaf("View", skeletonLineAttrs(element, true), metadata(element));
      return;
    }
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    // The container describes itself as "Loading" unless aria-label, label or title supplies a
    // description.
    putIfNotBlank(attrs, "android:contentDescription", skeletonDescription(element));
    attrs.put("android:orientation", "vertical");
    attrs.put("android:layout_marginBottom", SPACE_SM);
    var container = parent.child("LinearLayout", attrs, metadata(element));
    for (int i = 0; i < lines; i++) {
      container.leaf("View", skeletonLineAttrs(element, false), NativeNodeMetadata.source("j-skeleton-line"));
    }
  }

  private void renderNativePassthrough(NativeNode.Builder parent, TemplateNode.Element element, String tag, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
    attrs.put("android:orientation", "vertical");
    // Only j-lazy gets a bottom margin. Other passthrough tags add no spacing of their own.
    attrs.put("android:layout_marginBottom", "j-lazy".equals(tag) ? SPACE_SM : "0dp");
    var container = parent.child("LinearLayout", attrs, metadata(element));
    int before = container.childCount();
    renderChildren(container, element.children(), warnings, actions, fallbackIslands);
    if (container.childCount() == before) {
      // The fallback text is read in a different order from the description above: label first
      // here, aria-label first there.
      String label = firstAttr(element, "label", "title", "aria-label", "text");
      if (!label.isBlank()) {
        renderTextView(container, label, Map.of("android:layout_marginBottom", "0dp"), metadata(element));
      }
    }
  }

  private Map<String, String> skeletonLineAttrs(TemplateNode.Element element, boolean includeElementId) {
    String type = normalizeTag(firstAttr(element, "type", "data-type", "kind", "variant"));
    // Avatar and circle types get 48dp, image-like types get 96dp, and any other type gets a 16dp
    // text-line height.
    String fallbackHeight = switch (type) {
      case "avatar", "circle" -> "48dp";
      case "rect", "rectangle", "thumbnail", "image" -> "96dp";
      default -> "16dp";
    };
    // Width is resolved from data-native-width, then data-width, then width, then the inline style
    // width, and finally match_parent.
    String width = androidDimensionOr(firstNonBlank(firstAttr(element, "data-native-width", "data-width", "width"), styleDeclarationValue(element, "width")), "match_parent");
    // Height uses the same order. The type-based fallback (48dp, 96dp or 16dp) applies only when
    // no height is set anywhere.
    String height = androidDimensionOr(firstNonBlank(firstAttr(element, "data-native-height", "data-height", "height"), styleDeclarationValue(element, "height")), fallbackHeight);
    var attrs = baseAttrs(width, height);
    if (includeElementId) {
      putId(attrs, element);
      putIfNotBlank(attrs, "android:contentDescription", skeletonDescription(element));
    }
    attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "secondary-container"));
    attrs.put("android:layout_marginBottom", SPACE_SM);
    return attrs;
  }

  private static String skeletonDescription(TemplateNode.Element element) {
    return firstNonBlank(firstAttr(element, "aria-label", "label", "title"), "Loading");
  }

  private void renderProgress(NativeNode.Builder parent, TemplateNode.Element element, String tag) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    // Only linear variants get the horizontal style. j-circular-progress keeps the default
    // ProgressBar style.
    if (!"j-circular-progress".equals(tag)) {
      attrs.put("style", "?android:attr/progressBarStyleHorizontal");
    }
    String value = firstAttr(element, "value", "aria-valuenow", "progress");
    // The bar is indeterminate only when there is neither a value nor a progress binding. A
    // binding with a blank value still gets a determinate bar.
    if (value.isBlank() && !hasProgressBinding(element)) {
      attrs.put("android:indeterminate", "true");
    } else {
      attrs.put("android:indeterminate", "false");
      String max = firstAttr(element, "max", "aria-valuemax");
      attrs.put("android:max", String.valueOf(progressMax(max)));
      attrs.put("android:progress", progressValue(value, max));
    }
    attrs.put("android:layout_marginBottom", SPACE_SM);
    parent.leaf("ProgressBar", attrs, metadata(element));
  }

  private void renderLoading(NativeNode.Builder parent, TemplateNode.Element element, String tag, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    if ("j-inner-loading".equals(tag)) {
      renderInnerLoading(parent, element, warnings, actions, fallbackIslands);
      return;
    }
    // The same size is used for width and height, so the spinner is square. Unlike the inner
    // loader, width and height attributes are also read here, and 40dp is the default.
    String size = androidDimension(firstNonBlank(firstAttr(element, "size", "data-size", "width", "height"), "40dp"));
    var attrs = baseAttrs(size, size);
    putId(attrs, element);
    attrs.put("android:indeterminate", "true");
    attrs.put("android:layout_marginBottom", SPACE_SM);
    attrs.put("android:contentDescription", loadingLabel(element, tag, warnings));
    parent.leaf("ProgressBar", attrs, metadata(element));
  }

  private void renderInnerLoading(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:gravity", "center");
    attrs.put("android:padding", SPACE_MD);
    attrs.put("android:layout_marginBottom", SPACE_SM);
    attrs.put("android:contentDescription", loadingLabel(element, "j-inner-loading", warnings));
    var container = parent.child("LinearLayout", attrs, metadata(element));
    // Only size and data-size are read here, so width or height attributes do not resize the inner
    // spinner.
    String size = androidDimension(firstNonBlank(firstAttr(element, "size", "data-size"), "40dp"));
    var progressAttrs = baseAttrs(size, size);
    progressAttrs.put("android:indeterminate", "true");
    container.leaf("ProgressBar", progressAttrs, NativeNodeMetadata.source("j-inner-loading-spinner"));
    // The count is taken after the spinner is added, so the spinner alone never suppresses the
    // label below.
    int before = container.childCount();
    renderChildren(container, element.children(), warnings, actions, fallbackIslands);
    String label = firstAttr(element, "label", "aria-label", "title", "text");
    // The label is shown only when the children rendered nothing and a non-blank label exists.
    if (container.childCount() == before && !label.isBlank()) {
      renderTextView(container, label, Map.of(), NativeNodeMetadata.source("j-inner-loading-label"));
    }
  }

  private void renderSlider(NativeNode.Builder parent, TemplateNode.Element element) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "label", "aria-label", "title"));
    putIfNotBlank(attrs, "android:enabled", disabledValue(element));
    // The defaults are 0 and 100 when the attributes are absent.
    int min = integerValue(firstAttr(element, "min", "aria-valuemin"), 0);
    int max = integerValue(firstAttr(element, "max", "aria-valuemax"), 100);
    attrs.put("android:max", String.valueOf(sliderMax(min, max)));
    // When no value is given, the slider starts at min.
    attrs.put("android:progress", String.valueOf(sliderProgress(firstAttr(element, "value", "model-value", "aria-valuenow"), min, max, min)));
    attrs.put("android:layout_marginBottom", SPACE_SM);
    parent.leaf("SeekBar", attrs, metadata(element));
  }

  private void renderRange(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:layout_marginBottom", SPACE_SM);
    var container = parent.child("LinearLayout", attrs, metadata(element));
    String label = firstAttr(element, "label", "aria-label", "title");
    if (!label.isBlank()) {
      renderTextView(container, label, Map.of(), NativeNodeMetadata.source("j-range-label"));
    }
    int min = integerValue(firstAttr(element, "min", "data-min", "aria-valuemin"), 0);
    int max = integerValue(firstAttr(element, "max", "data-max", "aria-valuemax"), 100);
    // The from handle defaults to min and the to handle defaults to max, so an unset range spans
    // the whole scale. A blank label yields "Range from" and "Range to"; label "Price" yields
    // "Price from".
    renderRangeHandle(container, element, firstAttr(element, "from", "data-from"), min, max, min, firstNonBlank(label, "Range") + " from", "j-range-from");
    renderRangeHandle(container, element, firstAttr(element, "to", "data-to"), min, max, max, firstNonBlank(label, "Range") + " to", "j-range-to");
  }

  private void renderRangeHandle(NativeNode.Builder parent, TemplateNode.Element element, String value, int min, int max, int fallback, String contentDescription, String sourceTag) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    // Each handle gets its own description so the two SeekBars can be told apart when read aloud.
    attrs.put("android:contentDescription", contentDescription);
    putIfNotBlank(attrs, "android:enabled", disabledValue(element));
    attrs.put("android:max", String.valueOf(sliderMax(min, max)));
    attrs.put("android:progress", String.valueOf(sliderProgress(value, min, max, fallback)));
    parent.leaf("SeekBar", attrs, NativeNodeMetadata.source(sourceTag));
  }

    /**
     * With no label the SeekBar goes straight into the parent with no wrapper. Otherwise a
     * vertical container holds the label TextView above the SeekBar.
     */
    private void renderKnob(NativeNode.Builder parent, TemplateNode.Element element) {
        String label = firstAttr(element, "label", "aria-label", "title");
        if (label.isBlank()) {
            renderKnobSeekBar(parent, element, "");
            return;
        }
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        NativeNode.Builder container = parent.child("LinearLayout", attrs, NativeNodeMetadata.source("j-knob-container"));
        renderTextView(container, label, Map.of(), NativeNodeMetadata.source("j-knob-label"));
        renderKnobSeekBar(container, element, label);
    }

    private void renderKnobSeekBar(NativeNode.Builder parent, TemplateNode.Element element, String label) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        // A visible label takes precedence as the accessibility description. From the unlabeled
        // path label is "", so aria-label or title is used.
        putIfNotBlank(attrs, "android:contentDescription", firstNonBlank(label, firstAttr(element, "aria-label", "title")));
        putIfNotBlank(attrs, "android:enabled", disabledValue(element));
        // Min defaults to 0 and max to 100 when absent. Both bounds feed the max and progress
        // values, so a nonzero min still maps onto the SeekBar. The progress falls back to min
        // when value, model-value and aria-valuenow are all absent.
        int min = integerValue(firstAttr(element, "min", "aria-valuemin"), 0);
        int max = integerValue(firstAttr(element, "max", "aria-valuemax"), 100);
        attrs.put("android:max", String.valueOf(sliderMax(min, max)));
        attrs.put("android:progress", String.valueOf(sliderProgress(firstAttr(element, "value", "model-value", "aria-valuenow"), min, max, min)));
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("SeekBar", attrs, metadata(element));
    }

    private void renderRating(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putId(attrs, element);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "label", "aria-label", "title"));
        putIfNotBlank(attrs, "android:enabled", disabledValue(element));
        // Math.max keeps at least one star even when max is 0 or negative. The default is 5.
        attrs.put("android:numStars", String.valueOf(Math.max(1, integerValue(firstAttr(element, "max", "max-value", "stars", "data-stars"), 5))));
        attrs.put("android:rating", decimalValue(firstAttr(element, "value", "model-value", "rating", "aria-valuenow"), "0"));
        attrs.put("android:stepSize", decimalValue(firstAttr(element, "step", "data-step"), "1"));
        // Either spelling of readonly makes the bar indicator-only, so the user cannot change the
        // rating.
        if (booleanAttr(element, "readonly") || booleanAttr(element, "read-only")) {
            attrs.put("android:isIndicator", "true");
        }
        attrs.put("android:layout_marginBottom", SPACE_SM);
        // Interpolations among the children bind to android:rating, so the rating can come from an
        // expression.
        parent.leaf("RatingBar", attrs, metadata(element, interpolationBindings(element.children(), "android:rating")));
    }

    private void renderPopupEdit(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, STYLE_INPUT);
        putId(attrs, element);
        putIfNotBlank(attrs, "android:hint", firstAttr(element, "label", "placeholder", "aria-label", "title"));
        // An explicit value attribute wins. Otherwise the element's text content becomes the
        // initial text.
        attrs.put("android:text", firstNonBlank(firstAttr(element, "value", "model-value", "text"), textContent(element.children(), warnings)));
        // Single-line unless the multiline attribute is present.
        attrs.put("android:singleLine", booleanAttr(element, "multiline") ? "false" : "true");
        putIfNotBlank(attrs, "android:enabled", disabledValue(element));
        attrs.put("android:layout_marginBottom", SPACE_SM);
        parent.leaf("EditText", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    /**
     * Layout is a vertical container. It holds an optional bold label, then a row with a 40dp
     * colour swatch, the value in monospace and an optional action button. Value and label may
     * come from the outer element or its nested input.
     */
    private void renderColorPicker(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
        TemplateNode.Element input = colorPickerInputElement(element);
        String value = colorPickerValue(element, input);
        String label = colorPickerLabel(element, input, warnings);
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        // The accessibility description falls back to the colour value when there is no label.
        putIfNotBlank(attrs, "android:contentDescription", firstNonBlank(label, value));
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));
        if (!colorPickerNoHeader(element) && !label.isBlank()) {
            Map<String, String> labelAttrs = new LinkedHashMap<>();
            labelAttrs.put("android:textStyle", "bold");
            labelAttrs.put("android:layout_marginBottom", "2dp");
            renderTextView(container, label, labelAttrs, NativeNodeMetadata.source("j-color-picker-label"));
        }
        Map<String, String> rowAttrs = baseAttrs("match_parent", "wrap_content");
        rowAttrs.put("android:orientation", "horizontal");
        rowAttrs.put("android:gravity", "center_vertical");
        NativeNode.Builder row = container.child("LinearLayout", rowAttrs, NativeNodeMetadata.source("j-color-picker-control"));
        Map<String, String> swatchAttrs = baseAttrs("40dp", "40dp");
        swatchAttrs.put("android:background", androidBackgroundColor(value, "primary"));
        // Combines label and value, e.g. "Color #3366ff" when no label is set.
        swatchAttrs.put("android:contentDescription", firstNonBlank(label, "Color") + " " + value);
        swatchAttrs.put("android:layout_marginEnd", SPACE_SM);
        row.leaf("View", swatchAttrs, NativeNodeMetadata.source("j-color-picker-swatch"));
        Map<String, String> valueAttrs = new LinkedHashMap<>();
        // A 0dp width with weight 1 makes the value text take the space left between the swatch
        // and the button.
        valueAttrs.put("android:layout_width", "0dp");
        valueAttrs.put("android:layout_weight", "1");
        valueAttrs.put("android:typeface", "monospace");
        valueAttrs.put("android:layout_marginBottom", "0dp");
        renderTextView(row, value, valueAttrs, colorPickerValueMetadata(element, input));
        TemplateNode.Element actionElement = colorPickerActionElement(element, input, warnings);
        if (actionElement != null) {
            Map<String, String> buttonAttrs = baseAttrs("wrap_content", "wrap_content");
            putStyle(buttonAttrs, STYLE_BUTTON);
            putTag(buttonAttrs, actionElement, warnings, actions);
            // Precedence is the outer element's action-label, then the input's, then "Choose".
            buttonAttrs.put("android:text", firstNonBlank(
                    firstAttr(element, "action-label", "data-action-label"),
                    firstAttr(input, "action-label", "data-action-label"),
                    "Choose"));
            row.leaf("Button", buttonAttrs, NativeNodeMetadata.source("j-color-picker-action"));
        }
    }

    private void renderDatePicker(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        renderPickerContainer(parent, element, warnings, "Date", "DatePicker", "j-date-picker-control");
    }

    private void renderTimePicker(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        renderPickerContainer(parent, element, warnings, "Time", "TimePicker", "j-time-picker-control");
    }

    /**
     * The label row is always rendered, falling back to "Date" or "Time", so the picker's
     * contentDescription is never blank. The element's id goes on the container, not on the picker
     * view.
     */
    private void renderPickerContainer(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            String fallbackLabel,
            String viewName,
            String controlTag) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", "vertical");
        attrs.put("android:layout_marginBottom", SPACE_SM);
        NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));
        String label = firstNonBlank(firstAttr(element, "label", "placeholder", "aria-label", "title"), fallbackLabel);
        // The label's source tag is derived from the control tag, e.g.
        // "j-date-picker-control-label".
        renderTextView(container, label, Map.of(), NativeNodeMetadata.source(controlTag + "-label"));
        Map<String, String> pickerAttrs = baseAttrs("match_parent", "wrap_content");
        pickerAttrs.put("android:contentDescription", label);
        putIfNotBlank(pickerAttrs, "android:enabled", disabledValue(element));
        container.leaf(viewName, pickerAttrs, NativeNodeMetadata.source(controlTag));
    }

    private void renderSeparator(NativeNode.Builder parent, TemplateNode.Element element) {
        // Any one of the attribute, type/orientation or class marks the separator vertical. It is
        // then 1dp wide and full height; otherwise full width and 1dp high.
        boolean vertical = booleanAttr(element, "vertical")
                || "vertical".equals(normalizeTag(firstAttr(element, "type", "orientation")))
                || classContains(element, "vertical");
        Map<String, String> attrs = baseAttrs(vertical ? "1dp" : "match_parent", vertical ? "match_parent" : "1dp");
        putId(attrs, element);
        attrs.put("android:background", colorResource(firstAttr(element, "color", "data-color"), "outline"));
        attrs.put("android:layout_marginTop", SPACE_SM);
        attrs.put("android:layout_marginBottom", SPACE_SM);
        // Inset indents only the start side.
        if (booleanAttr(element, "inset")) {
            attrs.put("android:layout_marginStart", SPACE_LG);
        }
        parent.leaf("View", attrs, metadata(element));
    }

    private void renderTable(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        // "*" applies to every column, so all columns share spare width and may shrink when space
        // is short.
        attrs.put("android:stretchColumns", "*");
        attrs.put("android:shrinkColumns", "*");
        attrs.put("android:layout_marginBottom", SPACE_MD);
        NativeNode.Builder table = parent.child("TableLayout", attrs, metadata(element));
        renderTableChildren(table, element.children(), warnings, actions, fallbackIslands);
    }

    /**
     * Flattens table content into rows of the TableLayout. Wrappers, template, slot and any
     * element with table structure are walked through without producing a view of their own, so
     * their id and attributes are dropped. Loose text, interpolations and stray cells each become
     * a one-cell row. Anything else renders as an ordinary child of the table.
     */
    private void renderTableChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    renderTableTextRow(parent, normalized, false);
                }
            } else if (child instanceof TemplateNode.Interpolation interpolation) {
                // The literal "{{ expression }}" is placeholder text. The attached binding targets
                // android:text, so the rendered value replaces it.
                renderTableTextRow(
                        parent,
                        "{{ " + interpolation.expression() + " }}",
                        false,
                        NativeNodeMetadata.source(
                                "#interpolation",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
            } else if (child instanceof TemplateNode.Element element) {
                String tag = normalizeTag(element.tag());
                if (SKIPPED_TAGS.contains(tag) || isHidden(element)) {
                    continue;
                }
                if (isTableWrapper(tag) || "template".equals(tag) || "slot".equals(tag)) {
                    renderTableChildren(parent, element.children(), warnings, actions, fallbackIslands);
                } else if (isTableRow(tag)) {
                    renderTableRow(parent, element, warnings, actions, fallbackIslands);
                } else if (isTableCell(tag)) {
                    renderTableTextRow(
                            parent,
                            tableCellText(element, warnings),
                            isTableHeaderCell(tag),
                            metadata(element, interpolationBindings(element.children(), "android:text")));
                } else if (hasTableStructure(element)) {
                    renderTableChildren(parent, element.children(), warnings, actions, fallbackIslands);
                } else {
                    renderNode(parent, element, warnings, actions, fallbackIslands);
                }
            }
        }
    }

    private void renderTableRow(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        // A selected row uses the same background colour as header cells.
        if (booleanAttr(element, "selected")) {
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        }
        NativeNode.Builder row = parent.child("TableRow", attrs, metadata(element));
        int before = row.childCount();
        renderTableRowChildren(row, element.children(), warnings, actions, fallbackIslands);
        // Compares against the count taken before the walk. If no child produced a view, for
        // example when every cell is blank or hidden, the row falls back to the element's whole
        // text as one cell. If that text is blank too, the row stays empty.
        if (row.childCount() == before) {
            renderTableCellText(row, tableCellText(element, warnings), false, Map.of(), metadata(element));
        }
    }

    /**
     * Inside a row, only real cells keep their own attributes. Any other element, including a
     * nested row, collapses to its text in a single plain cell rather than being rendered as a
     * widget.
     */
    private void renderTableRowChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    renderTableCellText(parent, normalized, false, Map.of(), NativeNodeMetadata.source("#text"));
                }
            } else if (child instanceof TemplateNode.Interpolation interpolation) {
                renderTableCellText(
                        parent,
                        "{{ " + interpolation.expression() + " }}",
                        false,
                        Map.of(),
                        NativeNodeMetadata.source(
                                "#interpolation",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
            } else if (child instanceof TemplateNode.Element element) {
                String tag = normalizeTag(element.tag());
                if (SKIPPED_TAGS.contains(tag) || isHidden(element)) {
                    continue;
                }
                if ("template".equals(tag) || "slot".equals(tag) || isTableWrapper(tag)) {
                    renderTableRowChildren(parent, element.children(), warnings, actions, fallbackIslands);
                } else if (isTableCell(tag)) {
                    renderTableCell(parent, element, isTableHeaderCell(tag), warnings, actions, fallbackIslands);
                } else {
                    renderTableCellText(parent, tableCellText(element, warnings), false, Map.of(), metadata(element));
                }
            }
        }
    }

    private void renderTableCell(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            boolean header,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = new LinkedHashMap<>();
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:gravity", androidGravity(firstAttr(element, "align", "gravity")));
        renderTableCellText(
                parent,
                tableCellText(element, warnings),
                header,
                attrs,
                metadata(element, interpolationBindings(element.children(), "android:text")));
    }

    private void renderTableTextRow(NativeNode.Builder parent, String text, boolean header) {
        renderTableTextRow(parent, text, header, NativeNodeMetadata.source("#text"));
    }

    /**
     * Returns before creating the TableRow, so blank text never leaves an empty row in the table.
     */
    private void renderTableTextRow(NativeNode.Builder parent, String text, boolean header, NativeNodeMetadata metadata) {
        if (text.isBlank()) {
            return;
        }
        NativeNode.Builder row = parent.child(
                "TableRow", baseAttrs("match_parent", "wrap_content"), NativeNodeMetadata.source("table-row"));
        renderTableCellText(row, text, header, Map.of(), metadata);
    }

    private void renderTableCellText(
            NativeNode.Builder parent,
            String text,
            boolean header,
            Map<String, String> extraAttrs,
            NativeNodeMetadata metadata) {
        // Whitespace is normalized again here because callers pass raw cell text. Text that
        // collapses to empty adds no view.
        String normalized = normalizeWhitespace(text);
        if (normalized.isEmpty()) {
            return;
        }
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, STYLE_TEXT);
        attrs.put("android:text", normalized);
        attrs.put("android:padding", SPACE_SM);
        // A minimum width keeps narrow cells readable when shrinkColumns squeezes the table.
        attrs.put("android:minWidth", "72dp");
        if (header) {
            attrs.put("android:textStyle", "bold");
            attrs.put("android:background", COLOR_SECONDARY_CONTAINER);
        }
        // Extra attributes are applied last and override the defaults above. A cell's own gravity,
        // id or tag wins over the base style.
        attrs.putAll(extraAttrs);
        parent.leaf("TextView", attrs, metadata);
    }

    private void renderCarousel(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        String carouselId = carouselViewId(element);
        Map<String, String> wrapperAttrs = baseAttrs("match_parent", "wrap_content");
        wrapperAttrs.put("android:orientation", "vertical");
        wrapperAttrs.put("android:layout_marginBottom", SPACE_MD);
        putTag(wrapperAttrs, element, warnings, actions);
        NativeNode.Builder wrapper = parent.child("LinearLayout", wrapperAttrs, metadata(element));

        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        // The scroller always gets this id, even when the element has none, so the control row can
        // refer to it. The element's own id is not applied to the wrapper or the scroller.
        attrs.put("android:id", "@+id/" + carouselId);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        // fillViewport stretches the track to the scroller's width when the slides are narrower
        // than the screen.
        attrs.put("android:fillViewport", "true");
        // Scrollbars stay hidden unless the scrollbar attribute is present.
        attrs.put("android:scrollbars", booleanAttr(element, "scrollbar") ? "horizontal" : "none");
        NativeNode.Builder scroller = wrapper.child("HorizontalScrollView", attrs, NativeNodeMetadata.source("j-carousel-scroll"));

        Map<String, String> trackAttrs = baseAttrs("wrap_content", "wrap_content");
        trackAttrs.put("android:orientation", "horizontal");
        NativeNode.Builder track = scroller.child("LinearLayout", trackAttrs, NativeNodeMetadata.source("j-carousel-track"));
        List<TemplateNode.Element> controls = new ArrayList<>();
        renderCarouselChildren(track, element.children(), warnings, actions, fallbackIslands, controls);
        // Controls render below the scroller, after all slides, and only when at least one was
        // found. Each control is given carouselId so it can address the scroller.
        if (!controls.isEmpty()) {
            Map<String, String> controlAttrs = baseAttrs("match_parent", "wrap_content");
            controlAttrs.put("android:orientation", "horizontal");
            controlAttrs.put("android:gravity", "center");
            controlAttrs.put("android:layout_marginTop", SPACE_SM);
            NativeNode.Builder controlRow = wrapper.child(
                    "LinearLayout", controlAttrs, NativeNodeMetadata.source("j-carousel-controls"));
            for (TemplateNode.Element control : controls) {
                renderCarouselControl(controlRow, control, carouselId, warnings, actions);
            }
        }
    }

    /**
     * Controls are only collected here, never rendered into the track. The same list is passed
     * through template and slot recursion, so controls nested inside them are still collected in
     * document order.
     */
    private void renderCarouselChildren(
            NativeNode.Builder parent,
            List<TemplateNode> children,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands,
            List<TemplateNode.Element> controls) {
        for (TemplateNode child : children) {
            if (child instanceof TemplateNode.Text text) {
                String normalized = normalizeWhitespace(text.content());
                if (!normalized.isEmpty()) {
                    renderCarouselTextSlide(parent, normalized, NativeNodeMetadata.source("#text"));
                }
            } else if (child instanceof TemplateNode.Interpolation interpolation) {
                renderCarouselTextSlide(
                        parent,
                        "{{ " + interpolation.expression() + " }}",
                        NativeNodeMetadata.source(
                                "#interpolation",
                                Map.of(),
                                List.of(NativeBinding.interpolation(interpolation.expression(), "android:text"))));
            } else if (child instanceof TemplateNode.Element element) {
                String tag = normalizeTag(element.tag());
                if (SKIPPED_TAGS.contains(tag) || isHidden(element)) {
                    continue;
                }
                if ("template".equals(tag) || "slot".equals(tag)) {
                    renderCarouselChildren(parent, element.children(), warnings, actions, fallbackIslands, controls);
                } else if ("j-carousel-slide".equals(tag)) {
                    renderCarouselSlide(parent, element, warnings, actions, fallbackIslands);
                } else if ("j-carousel-control".equals(tag)) {
                    controls.add(element);
                } else {
                    renderCarouselWrappedNode(parent, element, warnings, actions, fallbackIslands);
                }
            }
        }
    }

    /**
     * Non-slide elements are boxed in a slide-shaped LinearLayout. The box carries no id or tag;
     * renderNode applies those to the inner view.
     */
    private void renderCarouselWrappedNode(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = carouselSlideAttrs(element);
        NativeNode.Builder slide = parent.child("LinearLayout", attrs, metadata(element));
        renderNode(slide, element, warnings, actions, fallbackIslands);
    }

    private void renderCarouselSlide(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions,
            List<MelsarenNativeFallbackIsland> fallbackIslands) {
        Map<String, String> attrs = carouselSlideAttrs(element);
        putId(attrs, element);
        putTag(attrs, element, warnings, actions);
        putIfNotBlank(attrs, "android:contentDescription", firstAttr(element, "aria-label", "label", "title"));
        NativeNode.Builder slide = parent.child("LinearLayout", attrs, metadata(element));
        int before = slide.childCount();
        renderChildren(slide, element.children(), warnings, actions, fallbackIslands);
        // A slide whose children produced no views shows its label text, falling back to "Slide",
        // so it never renders as an empty box.
        if (slide.childCount() == before) {
            renderTextView(slide, label(element, "Slide", warnings), Map.of(), metadata(element));
        }
    }

    /**
     * Text slides pass null to carouselSlideAttrs because there is no element to read. The blank
     * check happens before the slide container is created, so whitespace-only text adds no empty
     * slide.
     */
    private void renderCarouselTextSlide(NativeNode.Builder parent, String text, NativeNodeMetadata metadata) {
        if (normalizeWhitespace(text).isEmpty()) {
            return;
        }
        NativeNode.Builder slide = parent.child("LinearLayout", carouselSlideAttrs(null), NativeNodeMetadata.source("j-carousel-slide"));
        renderTextView(slide, text, Map.of(), metadata);
    }

    /*
     * Renders template elements into Android native views.
     */
  private void renderCarouselControl(NativeNode.Builder parent, Element element, Set<String> warnings, Set<String> actions) {
    // Renders a control without a target carousel id.
    renderCarouselControl(parent, element, "", warnings, actions);
  }

  private void renderCarouselControl(
      NativeNode.Builder parent,
      Element element,
      String carouselId,
      Set<String> warnings,
      Set<String> actions) {
    Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
    putStyle(attrs, STYLE_BUTTON);
    putId(attrs, element);
    putCarouselControlTag(attrs, element, carouselId, warnings, actions);
    attrs.put("android:text", label(element, "Control", warnings));
    attrs.put("android:layout_marginEnd", SPACE_SM);
    parent.leaf("Button", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  /**
   * Accepts a null element. In that case the defaults of 280dp width and 96dp minimum height
   * apply.
   */
  private Map<String, String> carouselSlideAttrs(Element element) {
    Map<String, String> attrs = baseAttrs(
        element == null ? "280dp" : androidDimensionOr(firstAttr(element, "data-native-width", "data-width", "width"), "280dp"),
        "wrap_content");
    putStyle(attrs, STYLE_CARD);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:padding", SPACE_MD);
    attrs.put("android:minHeight", element == null
        ? "96dp"
        : androidDimensionOr(firstAttr(element, "data-native-min-height", "data-min-height"), "96dp"));
    attrs.put("android:layout_marginEnd", SPACE_SM);
    return attrs;
  }

  /**
   * A source id is used as the resource name, and the counter advances only when no id is given.
   */
  private String carouselViewId(Element element) {
    String sourceId = attr(element, "id");
    if (!sourceId.isBlank()) {
      return androidResourceName(sourceId);
    }
    generatedCarouselIds++;
    return "melsaren_carousel_" + generatedCarouselIds;
  }

  private void renderUnknown(
      NativeNode.Builder parent,
      Element element,
      String tag,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    // Unknown "j-" tags become fallback islands: a placeholder TextView plus a policy record
    // carrying the element's rebuilt markup. Unknown tags without the prefix are unwrapped or
    // shown as text instead.
    if (tag.startsWith("j-")) {
      warnings.add("Native Android export does not yet support <" + tag + ">.");
      // The id has to be chosen before this element's island is added below, because
      // fallbackIslandViewId numbers from the list's current size.
      String viewId = fallbackIslandViewId(element, tag, fallbackIslands);
      Map<String, String> attrs = new LinkedHashMap<>();
      attrs.put("android:id", "@+id/" + viewId);
      putIfNotBlank(attrs, "android:minHeight", androidDimensionOr(
          firstAttr(element, "data-native-min-height", "data-fallback-min-height", "data-min-height"),
          "96dp"));
      // Content description falls back to the tag name so the placeholder is never unlabelled.
      attrs.put("android:contentDescription", firstNonBlank(firstAttr(element, "aria-label", "label", "title"), tag));
      renderTextView(
          parent,
          label(element, "Unsupported: " + tag, warnings),
          attrs,
          metadata(element, interpolationBindings(element.children(), "android:text")));
      String origin = firstNonBlank(
          firstAttr(element, "data-native-fallback-origin", "data-fallback-origin"),
          "melsaren://fallback/component/" + viewId);
      MelsarenNativeFallbackPolicy policy = MelsarenNativeFallbackPolicy.componentIsland(
          origin,
          csv(firstAttr(element, "data-native-bridge-actions", "data-bridge-actions")),
          fallbackBridgePayloadSchemas(element),
          fallbackStateExpressions(element),
          csv(firstAttr(element, "data-native-permissions", "data-permissions")));
      fallbackIslands.add(new MelsarenNativeFallbackIsland("/", viewId, tag, sourceMarkup(element), policy));
      return;
    }
    // A non-"j-" wrapper with element children is transparent. Only its children are rendered, and
    // its own attributes and bindings produce no node.
    if (hasElementChildren(element)) {
      renderChildren(parent, element.children(), warnings, actions, fallbackIslands);
      return;
    }
    // Renders only when the element's label text is non-blank.
    renderTextView(parent, label(element, "", warnings), Map.of(), metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  /**
   * Only "j-" tags that are neither containers nor native widgets qualify as component islands.
   */
  private static boolean componentIslandCandidate(String tag) {
    return tag != null
        && tag.startsWith("j-")
        && !CONTAINER_TAGS.contains(tag)
        && !nativeWidgetTag(tag)
        && !"j-dialog".equals(tag);
  }

  /**
   * tag must not be null. A null tag passes the prefix check and reaches the switch, which throws
   * NullPointerException. componentIslandCandidate checks for null before calling this.
   */
  private static boolean nativeWidgetTag(String tag) {
    // Any "j-spinner-" variant counts as a native widget.
    if (tag != null && tag.startsWith("j-spinner-")) {
      return true;
    }
    return switch (tag) {
      case "j-button",
          "j-icon-button",
          "j-input",
          "j-textarea",
          "j-editor",
          "j-select",
          "j-option-group",
          "j-field",
          "j-checkbox",
          "j-radio",
          "j-toggle",
          "j-file",
          "j-img",
          "j-image",
          "j-avatar",
          "j-badge",
          "j-chip",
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
          "j-header",
          "j-footer",
          "j-drawer",
          "j-bar",
          "j-page-container",
          "j-page-sticky",
          "j-page-scroller",
          "j-toolbar-title",
          "j-space",
          "j-button-group",
          "j-button-dropdown",
          "j-button-toggle",
          "j-fab",
          "j-fab-action",
          "j-tabs",
          "j-tab",
          "j-route-tab",
          "j-tab-panels",
          "j-tab-panel",
          "j-menu",
          "j-dropdown",
          "j-breadcrumbs",
          "j-breadcrumb",
          "j-pagination",
          "j-stepper",
          "j-step",
          "j-stepper-navigation",
          "j-item",
          "j-list-item",
          "j-item-section",
          "j-item-label",
          "j-alert",
          "j-banner",
          "j-progress",
          "j-linear-progress",
          "j-circular-progress",
          "j-inner-loading",
          "j-spinner",
          "j-slider",
          "j-range",
          "j-knob",
          "j-rating",
          "j-color-picker",
          "j-popup-edit",
          "j-date-picker",
          "j-time-picker",
          "j-form",
          "j-separator",
          "j-table",
          "j-markup-table",
          "j-tr",
          "j-th",
          "j-td",
          "j-carousel",
          "j-carousel-slide",
          "j-carousel-control",
          "j-dialog",
          "j-dialog-panel",
          "j-dialog-header",
          "j-dialog-content",
          "j-dialog-footer",
          "j-dialog-title",
          "j-notify",
          "j-snackbar",
          "j-tooltip",
          "j-skeleton",
          "j-uploader",
          "j-uploader-add-trigger",
          "j-intersection",
          "j-resize-observer",
          "j-scroll-observer",
          "j-no-ssr",
          "j-lazy" -> true;
      default -> false;
    };
  }

  /**
   * Builds a view id that no recorded island uses yet. Numbering starts at the current island
   * count plus one and counts up past taken ids. For example, with two islands already recorded,
   * the first try is base + "_3", then "_4" if that is taken.
   */
  private static String fallbackIslandViewId(
      Element element,
      String tag,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    String sourceId = firstAttr(element, "id", "name");
    // The name base comes from the id or name attribute, else the tag, else "component".
    String base = androidResourceName("melsaren_fallback_" + firstNonBlank(sourceId, tag, "component"));
    int index = fallbackIslands.size() + 1;
    String candidate;
    do {
      candidate = base + "_" + index++;
    } while (containsFallbackIslandId(fallbackIslands, candidate));
    return candidate;
  }

  private static boolean containsFallbackIslandId(List<MelsarenNativeFallbackIsland> fallbackIslands, String viewId) {
    for (MelsarenNativeFallbackIsland island : fallbackIslands) {
      if (island.viewId().equals(viewId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Splits on commas, trims, and drops empty and repeated items while keeping first-seen order.
   * For example, " a, b,,a " gives [a, b]. Null or blank input gives an empty list. The result is
   * unmodifiable.
   */
  private static List<String> csv(String value) {
    String text = value == null ? "" : value.trim();
    if (text.isEmpty()) {
      return List.of();
    }
    List<String> values = new ArrayList<>();
    for (String item : text.split(",")) {
      String normalized = item.trim();
      if (!normalized.isEmpty() && !values.contains(normalized)) {
        values.add(normalized);
      }
    }
    return List.copyOf(values);
  }

  /**
   * The insertion-ordered set keeps the order in which expressions are found and removes repeats.
   */
  private static List<String> fallbackStateExpressions(Element element) {
    LinkedHashSet<String> expressions = new LinkedHashSet<>();
    collectFallbackStateExpressions(element, expressions);
    return List.copyOf(expressions);
  }

  private static List<String> fallbackBridgePayloadSchemas(Element element) {
    return payloadSchemas(firstAttr(
        element,
        "data-native-bridge-payloads",
        "data-bridge-payloads",
        "data-native-payload-schemas"));
  }

  /**
   * Entries are separated by ';' and repeats are dropped after normalizing. For example,
   * "save:id,name; save:id, name;delete" gives ["save:id,name", "delete"].
   */
  private static List<String> payloadSchemas(String value) {
    String text = value == null ? "" : value.trim();
    if (text.isEmpty()) {
      return List.of();
    }
    LinkedHashSet<String> schemas = new LinkedHashSet<>();
    for (String item : text.split(";")) {
      String normalized = normalizePayloadSchema(item);
      if (!normalized.isEmpty()) {
        schemas.add(normalized);
      }
    }
    return List.copyOf(schemas);
  }

  /**
   * Trims the action and each key, and drops empty and repeated keys. For example, " save : id,
   * ,id,name" becomes "save:id,name". An entry without a colon is only trimmed.
   */
  private static String normalizePayloadSchema(String value) {
    String text = value == null ? "" : value.trim();
    int colon = text.indexOf(':');
    if (text.isEmpty() || colon < 0) {
      return text;
    }
    String action = text.substring(0, colon).trim();
    LinkedHashSet<String> keys = new LinkedHashSet<>();
    for (String key : text.substring(colon + 1).split(",")) {
      String normalized = key.trim();
      if (!normalized.isEmpty()) {
        keys.add(normalized);
      }
    }
    return action + ":" + String.join(",", keys);
  }

  /**
   * Collects state paths from interpolations, bound attribute values, directive expressions and
   * explicit state attributes, across the whole subtree. Text nodes and event handler expressions
   * add nothing.
   */
  private static void collectFallbackStateExpressions(TemplateNode node, Set<String> expressions) {
    if (node instanceof Interpolation interpolation) {
      addSimpleStateExpression(expressions, interpolation.expression());
      return;
    }
    if (node instanceof Element element) {
      for (String expression : element.boundAttrs().values()) {
        addSimpleStateExpression(expressions, expression);
      }
      for (Directive directive : element.directives()) {
        addSimpleStateExpression(expressions, directive.expression());
      }
      addExplicitStateExpressions(expressions, firstAttr(
          element,
          "data-native-state",
          "data-native-state-expressions",
          "data-bridge-state",
          "data-state"));
      for (TemplateNode child : element.children()) {
        collectFallbackStateExpressions(child, expressions);
      }
    }
  }

  private static void addExplicitStateExpressions(Set<String> expressions, String value) {
    for (String expression : csv(value)) {
      addSimpleStateExpression(expressions, expression);
    }
  }

  /**
   * Only plain dotted identifier paths are kept, such as "user.name" or "$store.count".
   * Expressions like "items[0]", "a + b" or "user." are dropped without a warning.
   */
  private static void addSimpleStateExpression(Set<String> expressions, String expression) {
    String normalized = expression == null ? "" : expression.trim();
    if (normalized.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*")) {
      expressions.add(normalized);
    }
  }

  /**
   * Rebuilds template-like markup for a fallback island. Attributes come out in the order static,
   * bound (":"), events ("@"), then directives ("v-").
   */
  private static String sourceMarkup(Element element) {
    StringBuilder out = new StringBuilder();
    appendSourceMarkup(out, element);
    return out.toString();
  }

  private static void appendSourceMarkup(StringBuilder out, TemplateNode node) {
    if (node instanceof Text text) {
      out.append(escapeHtml(text.content()));
      return;
    }
    if (node instanceof Interpolation interpolation) {
      out.append("{{ ").append(escapeHtml(interpolation.expression())).append(" }}");
      return;
    }
    if (node instanceof Element element) {
      String tag = normalizeTag(element.tag());
      // Skipped tags, html and body are dropped together with their whole subtree, so their
      // children never appear in the rebuilt markup.
      if (tag.isBlank() || SKIPPED_TAGS.contains(tag) || "html".equals(tag) || "body".equals(tag)) {
        return;
      }
      out.append('<').append(tag);
      appendSourceAttributes(out, element);
      // Childless elements are always written as an open/close pair and never self-closed.
      if (element.children().isEmpty()) {
        out.append("></").append(tag).append('>');
        return;
      }
      out.append('>');
      for (TemplateNode child : element.children()) {
        appendSourceMarkup(out, child);
      }
      out.append("</").append(tag).append('>');
    }
  }

  private static void appendSourceAttributes(StringBuilder out, Element element) {
    for (Map.Entry<String, String> entry : element.staticAttrs().entrySet()) {
      appendSourceAttribute(out, entry.getKey(), entry.getValue());
    }
    for (Map.Entry<String, String> entry : element.boundAttrs().entrySet()) {
      appendSourceAttribute(out, ":" + entry.getKey(), entry.getValue());
    }
    for (Map.Entry<String, EventBinding> entry : element.events().entrySet()) {
      EventBinding event = entry.getValue();
      StringBuilder name = new StringBuilder("@").append(entry.getKey());
      for (String modifier : event.modifiers()) {
        if (modifier != null && !modifier.trim().isEmpty()) {
          name.append('.').append(modifier.trim());
        }
      }
      appendSourceAttribute(out, name.toString(), event.expression());
    }
    for (Directive directive : element.directives()) {
      StringBuilder name = new StringBuilder("v-").append(directive.name());
      if (directive.argument() != null && !directive.argument().trim().isEmpty()) {
        name.append(':').append(directive.argument().trim());
      }
      for (String modifier : directive.modifiers()) {
        if (modifier != null && !modifier.trim().isEmpty()) {
          name.append('.').append(modifier.trim());
        }
      }
      appendSourceAttribute(out, name.toString(), directive.expression());
    }
  }

  private static void appendSourceAttribute(StringBuilder out, String name, String value) {
    String normalizedName = name == null ? "" : name.trim();
    if (normalizedName.isEmpty()) {
      return;
    }
    out.append(' ').append(escapeAttributeName(normalizedName));
    // A null or empty value writes the attribute name alone, without ="".
    if (value != null && !value.isEmpty()) {
      out.append("=\"").append(escapeHtml(value)).append('"');
    }
  }

  /**
   * Characters outside the allowed set are removed, not escaped.
   */
  private static String escapeAttributeName(String value) {
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':' || c == '.' || c == '@' || c == '#') {
        out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Null is treated as the empty string.
   */
  private static String escapeHtml(String value) {
    String text = value == null ? "" : value;
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&' -> out.append("&amp;");
        case '<' -> out.append("&lt;");
        case '>' -> out.append("&gt;");
        case '"' -> out.append("&quot;");
        case '\'' -> out.append("&#39;");
        default -> out.append(c);
      }
    }
    return out.toString();
  }

  private void renderChildren(
      NativeNode.Builder parent,
      List<TemplateNode> children,
      Set<String> warnings,
      Set<String> actions,
      List<MelsarenNativeFallbackIsland> fallbackIslands) {
    for (TemplateNode child : children) {
      renderNode(parent, child, warnings, actions, fallbackIslands);
    }
  }

  private void renderTextView(NativeNode.Builder parent, String text, Map<String, String> extraAttrs) {
    renderTextView(parent, text, extraAttrs, NativeNodeMetadata.empty());
  }

  private void renderTextView(
      NativeNode.Builder parent,
      String text,
      Map<String, String> extraAttrs,
      NativeNodeMetadata metadata) {
    // Text that is empty after whitespace normalization produces no view at all.
    String normalized = normalizeWhitespace(text);
    if (normalized.isEmpty()) {
      return;
    }
    Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
    putStyle(attrs, STYLE_TEXT);
    attrs.put("android:text", normalized);
    attrs.put("android:layout_marginBottom", SPACE_SM);
    // Extra attributes are applied last, so they override the defaults set above.
    attrs.putAll(extraAttrs);
    parent.leaf("TextView", attrs, metadata);
  }

  private NativeNodeMetadata metadata(Element element) {
    return metadata(element, List.of());
  }

  /**
   * Bindings declared on the element come first, followed by the caller's extra bindings.
   */
  private NativeNodeMetadata metadata(Element element, List<NativeBinding> extraBindings) {
    List<NativeBinding> bindings = new ArrayList<>();
    bindings.addAll(elementBindings(element));
    bindings.addAll(extraBindings);
    return NativeNodeMetadata.source(
        normalizeTag(element.tag()),
        element.staticAttrs(),
        bindings);
  }

  private List<NativeBinding> elementBindings(Element element) {
    List<NativeBinding> bindings = new ArrayList<>();
    for (Map.Entry<String, String> entry : element.boundAttrs().entrySet()) {
      bindings.add(NativeBinding.boundAttribute(entry.getKey(), entry.getValue()));
    }
    for (Map.Entry<String, EventBinding> entry : element.events().entrySet()) {
      EventBinding event = entry.getValue();
      bindings.add(NativeBinding.event(entry.getKey(), event.expression(), event.modifiers()));
    }
    for (Directive directive : element.directives()) {
      bindings.add(NativeBinding.directive(
          directive.name(),
          directive.argument(),
          directive.expression(),
          directive.modifiers()));
    }
    return bindings;
  }

  private List<NativeBinding> interpolationBindings(List<TemplateNode> children, String target) {
    List<NativeBinding> bindings = new ArrayList<>();
    collectInterpolationBindings(children, target, bindings);
    return bindings;
  }

  /**
   * Recurses into nested elements, so interpolations anywhere in the subtree are bound to the same
   * target attribute.
   */
  private void collectInterpolationBindings(List<TemplateNode> children, String target, List<NativeBinding> bindings) {
    for (TemplateNode child : children) {
      if (child instanceof Interpolation interpolation) {
        bindings.add(NativeBinding.interpolation(interpolation.expression(), target));
        continue;
      }
      if (child instanceof Element element) {
        collectInterpolationBindings(element.children(), target, bindings);
      }
    }
  }

  /**
   * Only a click whose expression passes simpleActionExpression escapes a warning. Every other
   * event, unsupported directive or unsupported bound attribute adds one. The set collapses
   * identical messages.
   */
  private void warnDynamicSurface(Element element, Set<String> warnings) {
    String tag = normalizeTag(element.tag());
    for (Directive directive : element.directives()) {
      if (supportedDirective(element, directive)) {
        continue;
      }
      warnings.add("Native Android export does not evaluate v-" + directive.name()
          + " on <" + tag + ">.");
    }
    for (String attr : element.boundAttrs().keySet()) {
      if (supportedBoundAttribute(element, attr)) {
        continue;
      }
      warnings.add("Native Android export does not evaluate bound attribute :" + attr
          + " on <" + tag + ">.");
    }
    for (Map.Entry<String, EventBinding> event : element.events().entrySet()) {
      if ("click".equals(event.getKey()) && simpleActionExpression(event.getValue().expression())) {
        continue;
      }
      warnings.add("Native Android export records UI only; wire @" + event.getKey()
          + " on <" + tag + "> through a native host handler.");
    }
  }

  /**
   * Only spaces are removed and case is folded before matching. "Display: None" counts as hidden,
   * but a tab inside the declaration is not removed.
   */
  private static boolean isHidden(Element element) {
    String style = attr(element, "style").replace(" ", "").toLowerCase(Locale.ROOT);
    return style.contains("display:none");
  }

  /**
   * Attributes win over child text, and child text wins over the fallback.
   */
  private String label(Element element, String fallback, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "label", "text", "title", "aria-label", "placeholder"),
        textContent(element.children(), warnings),
        fallback);
  }

  private String navigationLabel(Element element, String labelClass, String fallback, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "label", "text", "title", "aria-label"),
        descendantTextByClass(element, labelClass, warnings),
        textContent(element.children(), warnings),
        fallback);
  }

  /**
   * An empty label stays empty, so a required field never gets a lone " *".
   */
  private static String requiredLabel(Element element, String label) {
    String normalized = normalizeWhitespace(label);
    if (normalized.isEmpty()) {
      return "";
    }
    return booleanAttr(element, "required") ? normalized + " *" : normalized;
  }

  /**
   * The last fallback is the tag name itself, except that j-spinner and its variants fall back to
   * "Loading".
   */
  private String loadingLabel(Element element, String tag, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "aria-label", "label", "title", "text"),
        textContent(element.children(), warnings),
        !"j-spinner".equals(tag) && !tag.startsWith("j-spinner-") ? tag : "Loading");
  }

  private String iconText(Element element, String tag, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "name", "icon", "value", "data-icon", "data-fabric-token", "data-fabric-intent"),
        textContent(element.children(), warnings),
        "j-fabric-icon".equals(tag) ? "fabric" : "icon");
  }

  /**
   * An explicit size attribute wins over the CSS custom properties.
   */
  private static String iconTextSize(Element element) {
    return androidTextSize(firstNonBlank(
        firstAttr(element, "size", "data-size"),
        styleDeclarationValue(element, "--jv-icon-size"),
        styleDeclarationValue(element, "--jv-fabric-icon-size")));
  }

    private static String androidTextSize(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank()) {
            return "";
        }
        // A bare number is taken as sp, so "14" becomes "14sp". Anything else, such as em, percent
        // or a negative value, falls through to an empty result.
        if (normalized.matches("\\d+(\\.\\d+)?")) {
            return normalized + "sp";
        }
        if (normalized.matches("\\d+(\\.\\d+)?(px|dp|sp)")) {
            // All three accepted units are two characters long, so dropping the last two
            // characters leaves the number, which is relabelled as sp without converting it. For
            // example "12px" becomes "12sp" and "1.5dp" becomes "1.5sp".
            return normalized.substring(0, normalized.length() - 2) + "sp";
        }
        return "";
    }

    private static String androidTextColor(String value) {
        String normalized = value == null ? "" : value.trim();
        // CSS variable references have no Android equivalent and are dropped. Hex values and color
        // resources pass through verbatim. Other names go through colorResource with an empty
        // fallback.
        if (normalized.isBlank() || normalized.startsWith("var(")) {
            return "";
        }
        if (normalized.startsWith("#") || normalized.startsWith("@color/")) {
            return normalized;
        }
        return colorResource(normalized, "");
    }

    private String chatMessageName(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "name", "sender", "author", "aria-label"),
                descendantTextByClass(element, "j-chat-message__name", unsupportedOutputs)
        );
    }

    private String chatMessageText(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "message", "text", "body", "label"),
                descendantTextByClass(element, "j-chat-message__bubble", unsupportedOutputs),
                textContent(element.children(), unsupportedOutputs),
                "Message"
        );
    }

    private String chatMessageStamp(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "stamp", "timestamp", "time", "date"),
                descendantTextByClass(element, "j-chat-message__stamp", unsupportedOutputs)
        );
    }

    private static boolean chatMessageSent(TemplateNode.Element element) {
        return booleanAttr(element, "sent")
                || booleanAttr(element, "outgoing")
                || classContains(element, "j-chat-message--sent")
                || classContains(element, "sent");
    }

    /**
     * Returns the element itself when no inner video exists, so the source and poster lookups read
     * the same attributes twice but never see null.
     */
    private static TemplateNode.Element videoMediaElement(TemplateNode.Element element) {
        if ("video".equals(normalizeTag(element.tag())) || classContains(element, "j-video__inner")) {
            return element;
        }
        TemplateNode.Element media = descendantElementByTagOrClass(element, "video", "j-video__inner");
        return media == null ? element : media;
    }

    private static String videoSource(TemplateNode.Element element, TemplateNode.Element media) {
        return firstNonBlank(
                firstAttr(element, "src", "source", "data-src", "href"),
                firstAttr(media, "src", "source", "data-src", "href")
        );
    }

    private static String videoPoster(TemplateNode.Element element, TemplateNode.Element media) {
        return firstNonBlank(
                firstAttr(element, "poster", "data-poster"),
                firstAttr(media, "poster", "data-poster")
        );
    }

    private static String videoHeight(TemplateNode.Element element, TemplateNode.Element media) {
        // Attributes on the outer element win over the inner media, and attributes win over inline
        // height styles. The default height is 180dp.
        return androidDimensionOr(firstNonBlank(
                firstAttr(element, "data-native-height", "data-height", "height"),
                firstAttr(media, "data-native-height", "data-height", "height"),
                styleDeclarationValue(element, "height"),
                styleDeclarationValue(media, "height")
        ), "180dp");
    }

    private static String videoDescription(
            TemplateNode.Element element,
            TemplateNode.Element media,
            String source
    ) {
        // The source URL is the last-resort description.
        return firstNonBlank(
                firstAttr(element, "aria-label", "label", "title", "alt"),
                firstAttr(media, "aria-label", "label", "title", "alt"),
                source
        );
    }

    private static TemplateNode.Element colorPickerInputElement(TemplateNode.Element element) {
        String tag = normalizeTag(element.tag());
        if ("input".equals(tag) || classContains(element, "j-color-picker__input")) {
            return element;
        }
        TemplateNode.Element input = descendantElementByTagOrClass(element, "input", "j-color-picker__input");
        return input == null ? element : input;
    }

    private static String colorPickerValue(
            TemplateNode.Element element,
            TemplateNode.Element input
    ) {
        // An empty tag is passed, so the swatch is looked up by its class. The final "#000000"
        // means the value is never blank.
        TemplateNode.Element swatch = descendantElementByTagOrClass(element, "", "j-color-picker__swatch");
        return firstNonBlank(
                firstAttr(element, "value", "model-value", "color", "data-value", "data-color"),
                firstAttr(input, "value", "model-value", "color", "data-value", "data-color"),
                styleDeclarationValue(element, "background"),
                styleDeclarationValue(element, "background-color"),
                swatch == null ? "" : styleDeclarationValue(swatch, "background"),
                swatch == null ? "" : styleDeclarationValue(swatch, "background-color"),
                "#000000"
        );
    }

    private String colorPickerLabel(
            TemplateNode.Element element,
            TemplateNode.Element input,
            Set<String> unsupportedOutputs
    ) {
        return firstNonBlank(
                firstAttr(element, "label", "title", "text", "name"),
                descendantTextByClass(element, "j-color-picker__label", unsupportedOutputs),
                firstAttr(element, "aria-label"),
                firstAttr(input, "label", "title", "name", "aria-label"),
                "Color"
        );
    }

    private NativeNodeMetadata colorPickerValueMetadata(
            TemplateNode.Element element,
            TemplateNode.Element input
    ) {
        java.util.List<NativeBinding> bindings = new java.util.ArrayList<>(elementBindings(element));
        // The reference check keeps bindings from being added twice when the picker element is its
        // own input.
        if (input != element) {
            bindings.addAll(elementBindings(input));
        }
        return NativeNodeMetadata.source("j-color-picker", element.staticAttrs(), bindings);
    }

    private static TemplateNode.Element colorPickerActionElement(
            TemplateNode.Element element,
            TemplateNode.Element input,
            Set<String> unsupportedOutputs
    ) {
        if (!actionHandle(element, unsupportedOutputs).isBlank()) {
            return element;
        }
        if (input != element && !actionHandle(input, unsupportedOutputs).isBlank()) {
            return input;
        }
        // Returns null when neither element has an action, so callers must check for null.
        return null;
    }

    private static boolean colorPickerNoHeader(TemplateNode.Element element) {
        return booleanAttr(element, "no-header")
                || booleanAttr(element, "noHeader")
                || classContains(element, "j-color-picker--no-header");
    }

    private static TemplateNode.Element editorContentElement(TemplateNode.Element element) {
        String tag = normalizeTag(element.tag());
        if ("textarea".equals(tag) || classContains(element, "j-editor__content")) {
            return element;
        }
        TemplateNode.Element content = descendantElementByTagOrClass(element, "textarea", "j-editor__content");
        return content == null ? element : content;
    }

    private String editorLabel(
            TemplateNode.Element element,
            TemplateNode.Element content,
            Set<String> unsupportedOutputs
    ) {
        return firstNonBlank(
                firstAttr(element, "label", "placeholder", "aria-label", "title", "name"),
                firstAttr(content, "label", "placeholder", "aria-label", "title", "name"),
                descendantTextByClass(element, "j-editor__label", unsupportedOutputs),
                "Editor"
        );
    }

    private String editorValue(
            TemplateNode.Element element,
            TemplateNode.Element content,
            Set<String> unsupportedOutputs
    ) {
        String explicit = firstNonBlank(
                firstAttr(element, "value", "model-value", "text"),
                firstAttr(content, "value", "model-value", "text")
        );
        if (!explicit.isBlank()) {
            return explicit;
        }
        // Child text of the outer element is only used when no separate content element was found.
        if (content != element) {
            return textContent(content.children(), unsupportedOutputs);
        }
        return textContent(element.children(), unsupportedOutputs);
    }

    private static String editorHeight(TemplateNode.Element element, TemplateNode.Element content) {
        String height = firstNonBlank(
                firstAttr(element, "data-native-height", "data-height", "height", "min-height"),
                firstAttr(content, "data-native-height", "data-height", "height", "min-height"),
                styleDeclarationValue(element, "height"),
                styleDeclarationValue(content, "height"),
                styleDeclarationValue(element, "min-height"),
                styleDeclarationValue(content, "min-height")
        );
        if (height.isBlank()) {
            return "";
        }
        // The fallback is empty, so no default height is imposed when the value cannot be
        // converted.
        return androidDimensionOr(height, "");
    }

    private static String editorMinLines(TemplateNode.Element element, TemplateNode.Element content) {
        String lines = firstNonBlank(
                firstAttr(element, "rows", "lines", "data-rows", "data-lines"),
                firstAttr(content, "rows", "lines", "data-rows", "data-lines")
        );
        if (!lines.isBlank()) {
            // An explicit rows or lines value is returned as written, without checking that it is
            // a number.
            return lines;
        }
        String height = editorHeight(element, content);
        double numericHeight = numericDimension(height);
        if (numericHeight > 0) {
            // Rows are estimated at one line per 48 units of height, with at least 3. For example
            // 240dp gives 5 lines, 96dp gives 2 and is raised to 3. With no usable height the
            // editor gets 6 lines.
            return String.valueOf(Math.max(3, (int) Math.round(numericHeight / 48.0d)));
        }
        return "6";
    }

    private static String editorEnabled(TemplateNode.Element element, TemplateNode.Element content) {
        boolean disabled = booleanAttr(element, "disabled")
                || booleanAttr(element, "readonly")
                || booleanAttr(content, "disabled")
                || booleanAttr(content, "readonly");
        // This never returns "true". An editable editor gets an empty string.
        return disabled ? "false" : "";
    }

    private NativeNodeMetadata editorMetadata(
            TemplateNode.Element element,
            TemplateNode.Element content
    ) {
        java.util.List<NativeBinding> bindings = new java.util.ArrayList<>(elementBindings(element));
        // Text interpolation bindings come from the same element whose children editorValue reads.
        // The two methods must stay in step.
        if (content != element) {
            bindings.addAll(elementBindings(content));
            bindings.addAll(interpolationBindings(content.children(), "android:text"));
        } else {
            bindings.addAll(interpolationBindings(element.children(), "android:text"));
        }
        return NativeNodeMetadata.source("j-editor", element.staticAttrs(), bindings);
    }

    private String dialogTitleText(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "title", "label", "aria-label", "text"),
                descendantTextByClass(element, "j-dialog__title", unsupportedOutputs),
                descendantTextByClass(element, "j-dialog-title", unsupportedOutputs),
                textContent(element.children(), unsupportedOutputs),
                "Dialog"
        );
    }

    private String dialogBodyText(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        // This falls back to all child text and then to "Dialog", the same default as the title.
        return firstNonBlank(
                firstAttr(element, "message", "body", "description"),
                descendantTextByClass(element, "j-dialog__content", unsupportedOutputs),
                descendantTextByClass(element, "j-dialog-content", unsupportedOutputs),
                textContent(element.children(), unsupportedOutputs),
                "Dialog"
        );
    }

    private String feedbackMessage(
            TemplateNode.Element element,
            String fallback,
            Set<String> unsupportedOutputs
    ) {
        return firstNonBlank(
                firstAttr(element, "message", "text", "label", "title", "aria-label"),
                descendantTextByClass(element, "j-notify__message", unsupportedOutputs),
                descendantTextByClass(element, "j-snackbar__message", unsupportedOutputs),
                descendantTextByClass(element, "j-tooltip__content", unsupportedOutputs),
                textContent(element.children(), unsupportedOutputs),
                fallback
        );
    }

    private static String feedbackBackground(TemplateNode.Element element) {
        // Explicit attributes win over the j-notify modifier, which wins over the text- and bg-
        // class prefixes. The value is passed through normalizeTag before being matched against
        // the cases below.
        String tone = normalizeTag(firstNonBlank(
                firstAttr(element, "type", "status", "color", "level"),
                classModifier(element, "j-notify"),
                classPrefixModifier(element, "text-"),
                classPrefixModifier(element, "bg-")
        ));
        return switch (tone) {
            case "error", "negative", "danger" -> "@color/melsaren_color_error";
            case "primary" -> "@color/melsaren_color_primary";
            case "secondary" -> "@color/melsaren_color_secondary";
            case "tertiary" -> "@color/melsaren_color_tertiary";
            // Any unknown or missing tone falls back to the secondary container colour.
            default -> COLOR_SECONDARY_CONTAINER;
        };
    }

    private static String feedbackTextColor(TemplateNode.Element element) {
        // The text colour is derived from the background, so any new tone added to
        // feedbackBackground needs a matching branch here. Without one, it gets the
        // on-secondary-container colour. Secondary and tertiary backgrounds both use the
        // on-primary colour.
        String background = feedbackBackground(element);
        if ("@color/melsaren_color_error".equals(background)) {
            return "@color/melsaren_color_on_error";
        }
        if ("@color/melsaren_color_primary".equals(background)) {
            return "@color/melsaren_color_on_primary";
        }
        if ("@color/melsaren_color_secondary".equals(background)) {
            return "@color/melsaren_color_on_primary";
        }
        if ("@color/melsaren_color_tertiary".equals(background)) {
            return "@color/melsaren_color_on_primary";
        }
        return COLOR_ON_SECONDARY_CONTAINER;
    }

    private static TemplateNode.Element snackbarActionElement(TemplateNode.Element element) {
        return descendantElementByTagOrClass(element, "button", "j-snackbar__action");
    }

    private String uploaderLabel(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "label", "title", "aria-label", "text"),
                descendantTextByClass(element, "j-uploader__label", unsupportedOutputs),
                descendantTextByClass(element, "j-uploader__zone-label", unsupportedOutputs),
                "Upload files"
        );
    }

    private String uploaderButtonLabel(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "button-label", "action-label", "label", "aria-label", "title"),
                descendantTextByClass(element, "j-uploader__add-trigger-label", unsupportedOutputs),
                descendantTextByClass(element, "j-uploader__label", unsupportedOutputs),
                "Add files"
        );
    }

    private String uploaderConstraintsText(TemplateNode.Element element) {
        String accept = uploaderAccept(element);
        String maxFiles = uploaderMaxFiles(element);
        String maxFileSize = uploaderMaxFileSize(element);
        List<String> parts = new ArrayList<>();
        if (!accept.isBlank()) {
            parts.add("Accept: " + accept);
        }
        if (!maxFiles.isBlank()) {
            parts.add("Max files: " + maxFiles);
        }
        if (!maxFileSize.isBlank()) {
            parts.add("Max size: " + maxFileSize);
        }
        return String.join(" | ", parts);
    }

    private String uploaderAction(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        String action = actionHandle(element, unsupportedOutputs);
        if (action.isBlank()) {
            // Without a template action, picking falls back to the uploader.pick action.
            action = "uploader.pick";
        }
        action = actionWithDefaultPayload(action, "target", uploaderTarget(element));
        action = actionWithDefaultPayload(action, "accept", uploaderAccept(element));
        // A false multiple flag is passed as an empty string rather than "false".
        action = actionWithDefaultPayload(action, "multiple", uploaderMultiple(element) ? "true" : "");
        action = actionWithDefaultPayload(action, "maxFiles", uploaderMaxFiles(element));
        action = actionWithDefaultPayload(action, "maxFileSize", uploaderMaxFileSize(element));
        action = actionWithDefaultPayload(action, "url", uploaderUrl(element));
        return action;
    }

    private static String uploaderTarget(TemplateNode.Element element) {
        TemplateNode.Element input = uploaderInputElement(element);
        // The target is converted with androidResourceName. "uploader" is used when neither the
        // element nor its input names one.
        return androidResourceName(firstNonBlank(
                firstAttr(element, "id", "name", "data-target", "input-id", "for", "aria-controls"),
                firstAttr(input, "id", "name", "data-target"),
                "uploader"
        ));
    }

    private static TemplateNode.Element uploaderInputElement(TemplateNode.Element element) {
        if ("input".equals(normalizeTag(element.tag())) || classContains(element, "j-uploader__input")) {
            return element;
        }
        TemplateNode.Element input = descendantElementByTagOrClass(element, "input", "j-uploader__input");
        return input == null ? element : input;
    }

    private static String uploaderAccept(TemplateNode.Element element) {
        TemplateNode.Element input = uploaderInputElement(element);
        return firstNonBlank(
                firstAttr(element, "accept", "data-accept"),
                firstAttr(input, "accept", "data-accept")
        );
    }

    private static boolean uploaderMultiple(TemplateNode.Element element) {
        TemplateNode.Element input = uploaderInputElement(element);
        return booleanAttr(element, "multiple") || booleanAttr(input, "multiple");
    }

    private static String uploaderMaxFiles(TemplateNode.Element element) {
        // The file limits and upload URL are read from the root element only, unlike accept and
        // multiple, which also consult the inner input.
        return firstAttr(element, "max-files", "maxFiles", "data-max-files");
    }

    private static String uploaderMaxFileSize(TemplateNode.Element element) {
        return firstAttr(
                element,
                "max-file-size",
                "maxFileSize",
                "data-max-file-size",
                "max-size",
                "data-max-size"
        );
    }

    private static String uploaderUrl(TemplateNode.Element element) {
        return firstAttr(element, "url", "upload-url", "data-url", "data-upload-url");
    }

    private static String responsiveHeight(TemplateNode.Element element) {
        return androidDimensionOr(firstNonBlank(
                firstAttr(element, "data-native-height", "data-height", "height"),
                styleDeclarationValue(element, "height"),
                responsiveRatioHeight(element)
        ), "180dp");
    }

    private String responsiveLabel(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "label", "title", "aria-label", "alt"),
                textContent(element.children(), unsupportedOutputs),
                "Responsive content"
        );
    }

    private static String responsiveRatioHeight(TemplateNode.Element element) {
        String width = firstNonBlank(
                firstAttr(element, "data-native-width", "data-width", "width"),
                styleDeclarationValue(element, "width")
        );
        double widthValue = numericDimension(width);
        String ratio = firstNonBlank(
                firstAttr(element, "ratio", "aspect-ratio", "data-ratio"),
                styleDeclarationValue(element, "aspect-ratio")
        );
        double ratioValue = aspectRatioValue(ratio);
        // If the width or the ratio is missing, zero, negative or unparseable, this returns an
        // empty string, so responsiveHeight moves on to its 180dp default.
        if (widthValue <= 0 || ratioValue <= 0) {
            return "";
        }
        // For example a width of 320 with a ratio of "16/9" (about 1.778) gives 320 / 1.778 = 180,
        // so the result is "180dp".
        return Math.round(widthValue / ratioValue) + "dp";
    }

    private static String parallaxHeight(TemplateNode.Element element) {
        TemplateNode.Element media = parallaxMediaElement(element);
        // Element attributes come before media attributes, which come before inline styles. The
        // default height is 300dp.
        return androidDimensionOr(firstNonBlank(
                firstAttr(element, "data-native-height", "data-height", "height"),
                media == null ? "" : firstAttr(media, "data-native-height", "data-height", "height"),
                styleDeclarationValue(element, "height"),
                media == null ? "" : styleDeclarationValue(media, "height")
        ), "300dp");
    }

    private static String parallaxSource(TemplateNode.Element element) {
        TemplateNode.Element media = parallaxMediaElement(element);
        return firstNonBlank(
                firstAttr(element, "src", "source", "data-src", "background", "image"),
                media == null ? "" : firstAttr(media, "src", "source", "data-src", "background", "image"),
                cssUrl(styleDeclarationValue(element, "background-image")),
                media == null ? "" : cssUrl(styleDeclarationValue(media, "background-image"))
        );
    }

    /**
     * May return null when there is no media child, which is why the height and source helpers
     * guard every media lookup.
     */
    private static TemplateNode.Element parallaxMediaElement(TemplateNode.Element element) {
        if (classContains(element, "j-parallax__media")) {
            return element;
        }
        return descendantElementByTagOrClass(element, "", "j-parallax__media");
    }

    private static String parallaxColor(TemplateNode.Element element) {
        return firstNonBlank(
                firstAttr(element, "color", "data-color"),
                styleDeclarationValue(element, "background-color"),
                classModifier(element, "j-parallax")
        );
    }

    private String parallaxLabel(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "label", "title", "aria-label", "alt"),
                descendantTextByClass(element, "j-parallax__content", unsupportedOutputs),
                textContent(element.children(), unsupportedOutputs),
                "Parallax"
        );
    }

    private static String parallaxGravity(TemplateNode.Element element) {
        // Explicit alignment attributes win over utility classes, and an end class wins over a
        // center class. If nothing maps to a gravity, the result is center.
        String gravity = androidGravity(firstNonBlank(
                firstAttr(element, "align", "gravity", "content-align", "data-align"),
                classContains(element, "items-end") || classContains(element, "justify-end") ? "end" : "",
                classContains(element, "items-center") || classContains(element, "justify-center") ? "center" : ""
        ));
        return gravity.isBlank() ? "center" : gravity;
    }

    private static String cssUrl(String value) {
        String normalized = value == null ? "" : value.trim();
        if (normalized.isBlank()) {
            return "";
        }
        String lower = normalized.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("url(") || !normalized.endsWith(")")) {
            // Values that are not wrapped in url(...), such as a gradient, are returned unchanged.
            return normalized;
        }
        // Index 4 skips the four characters of "url(", and the check above makes the match
        // case-insensitive. For example url("a.png") and URL('a.png') both give a.png.
        String inner = normalized.substring(4, normalized.length() - 1).trim();
        // Quotes are only stripped when both ends use the same kind. Mismatched quotes stay in the
        // result.
        if ((inner.startsWith("\"") && inner.endsWith("\""))
                || (inner.startsWith("'") && inner.endsWith("'"))) {
            return inner.substring(1, inner.length() - 1).trim();
        }
        return inner;
    }

    private static double aspectRatioValue(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank()) {
            return 0;
        }
        // "16/9" gives 1.778, while "16/0" and "0/9" give 0. A value with two slashes splits into
        // three parts, so it goes to numericDimension whole, fails to parse and gives 0. A plain
        // number such as "1.5" is used as the ratio directly.
        String[] slashParts = normalized.split("/");
        if (slashParts.length == 2) {
            double width = numericDimension(slashParts[0]);
            double height = numericDimension(slashParts[1]);
            return width > 0 && height > 0 ? width / height : 0;
        }
        return numericDimension(normalized);
    }

    private static double numericDimension(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank()) {
            return 0;
        }
        // The unit strings are removed wherever they appear, not only at the end. Unparseable
        // input, such as "50%" or "auto", yields 0, so callers test for a value greater than 0.
        String numeric = normalized
                .replace("dp", "")
                .replace("px", "")
                .replace("sp", "")
                .trim();
        try {
            return Double.parseDouble(numeric);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private String calendarTitle(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "title", "label", "text"),
                descendantTextByClass(element, "j-calendar__title", unsupportedOutputs),
                firstAttr(element, "data-value", "value"),
                firstAttr(element, "aria-label"),
                "Calendar"
        );
    }

    private static boolean calendarNavElement(TemplateNode.Element element) {
        return classContains(element, "j-calendar__nav")
                || !firstAttr(element, "data-jv-calendar-action", "data-calendar-action").isBlank();
    }

    private static String calendarNavAction(TemplateNode.Element element) {
        String action = firstAttr(element, "data-jv-calendar-action", "data-calendar-action", "action");
        if (action.isBlank()) {
            return "";
        }
        // The action name is normalized and prefixed, so a raw action "next" becomes "calendar."
        // followed by its normalized form.
        return "calendar." + normalizeTag(action);
    }

    private String calendarDayLabel(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        String date = firstAttr(element, "data-date", "date", "value");
        return firstNonBlank(
                descendantTextByClass(element, "j-calendar__day-button", unsupportedOutputs),
                date.isBlank() ? "" : date.substring(date.lastIndexOf('-') + 1).replaceFirst("^0+(?!$)", ""),
                "Day"
        );
    }

    private static boolean calendarDaySelected(TemplateNode.Element element) {
        return booleanAttr(element, "selected")
                || booleanAttr(element, "aria-selected")
                || "true".equalsIgnoreCase(attr(element, "aria-selected"))
                || classContains(element, "selected");
    }

    private static boolean calendarDayToday(TemplateNode.Element element) {
        return booleanAttr(element, "today") || classContains(element, "today");
    }

    private static boolean calendarDayDisabled(TemplateNode.Element element) {
        return booleanAttr(element, "disabled")
                || booleanAttr(element, "aria-disabled")
                || "true".equalsIgnoreCase(attr(element, "aria-disabled"))
                || classContains(element, "disabled")
                || classContains(element, "outside");
    }

    private String calendarEventTitle(TemplateNode.Element element, Set<String> unsupportedOutputs) {
        return firstNonBlank(
                firstAttr(element, "title", "label", "text", "data-title"),
                descendantTextByClass(element, "j-calendar-event__title", unsupportedOutputs),
                calendarEventGeneratedMarkup(element) ? "" : textContent(element.children(), unsupportedOutputs),
                "Calendar event"
        );
    }

    /*
     * Helper logic that reads template elements and turns them into native UI values: calendar events,
     * tree nodes, timeline entries, expansion items, pull-to-refresh, option groups, and binding or
     * directive support checks.
     */
  private String calendarEventTime(TemplateNode.Element element, Set<String> warnings) {
    String start = firstAttr(element, "start", "data-start", "time");
    String end = firstAttr(element, "end", "data-end");
    // A range needs a start. "9:00" and "10:00" give "9:00-10:00"; an end with no start gives "".
    String range = start.isBlank() ? "" : (end.isBlank() ? start : start + "-" + end);
    // Priority runs from the explicit time label, to the rendered time element, to the computed
    // range.
    return firstNonBlank(
        firstAttr(element, "time-label", "data-time"),
        descendantTextByClass(element, "j-calendar-event__time", warnings),
        range);
  }

  
  private String calendarEventColor(TemplateNode.Element element) {
    return firstNonBlank(
        firstAttr(element, "color", "data-color", "status", "type"),
        styleDeclarationValue(element, "background-color"),
        classPrefixModifier(element, "bg-"),
        calendarEventClassColor(element));
  }

  
  private static String calendarEventClassColor(TemplateNode.Element element) {
    String modifier = classModifier(element, "j-calendar-event");
    // all-day, timed and disabled describe state rather than colour, so they yield no colour.
    if (Set.of("all-day", "timed", "disabled").contains(normalizeTag(modifier))) {
      return "";
    }
    return modifier;
  }

  
  private static boolean calendarEventDisabled(TemplateNode.Element element) {
    return booleanAttr(element, "disabled")
        || booleanAttr(element, "aria-disabled")
        || "true".equalsIgnoreCase(attr(element, "aria-disabled"))
        || classContains(element, "disabled");
  }

  
  private static boolean calendarEventGeneratedMarkup(TemplateNode.Element element) {
    return hasDescendantClass(element, "j-calendar-event__time")
        || hasDescendantClass(element, "j-calendar-event__title");
  }

  
  private String treeNodeIcon(TemplateNode.Element element, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "icon", "data-icon", "leading-icon"),
        descendantTextByClass(element, "j-tree-node__icon", warnings));
  }

  
  private String treeNodeLabel(TemplateNode.Element element, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "label", "text", "title", "aria-label"),
        descendantTextByClass(element, "j-tree-node__label", warnings),
        textContent(treeNodeOwnChildren(element.children()), warnings),
        "Tree node");
  }

  /**
   * The children without the nested tree nodes, which render as their own rows; the template,
   * slot and __children wrappers they sit in are searched through.
   */
  private static List<TemplateNode> treeNodeOwnChildren(List<TemplateNode> source) {
    List<TemplateNode> own = new ArrayList<>();
    for (TemplateNode child : source) {
      if (child instanceof TemplateNode.Element childElement) {
        String tag = normalizeTag(childElement.tag());
        if ("j-tree-node".equals(tag) || classContains(childElement, "j-tree-node")) {
          continue;
        }
        if ("template".equals(tag) || "slot".equals(tag) || classContains(childElement, "j-tree-node__children")) {
          own.addAll(treeNodeOwnChildren(childElement.children()));
          continue;
        }
      }
      own.add(child);
    }
    return own;
  }

  
  private static boolean treeNodeExpanded(TemplateNode.Element element) {
    // An explicit false or a collapsed attribute is checked first, so it overrides every positive
    // signal. For example, class "expanded" together with expanded="false" stays collapsed.
    if (falseAttr(element, "expanded")
        || falseAttr(element, "aria-expanded")
        || booleanAttr(element, "collapsed")) {
      return false;
    }
    return booleanAttr(element, "expanded")
        || booleanAttr(element, "open")
        || booleanAttr(element, "aria-expanded")
        || "true".equalsIgnoreCase(attr(element, "aria-expanded"))
        || classContains(element, "expanded");
  }

  
  private static boolean treeNodeChildrenVisible(TemplateNode.Element element) {
    // Unlike treeNodeExpanded, this defaults to true: children show unless the node is explicitly
    // collapsed.
    if (falseAttr(element, "expanded")
        || falseAttr(element, "aria-expanded")
        || booleanAttr(element, "collapsed")) {
      return false;
    }
    return true;
  }

  
  private static boolean treeNodeSelected(TemplateNode.Element element) {
    return booleanAttr(element, "selected")
        || booleanAttr(element, "active")
        || booleanAttr(element, "aria-selected")
        || "true".equalsIgnoreCase(attr(element, "aria-selected"))
        || classContains(element, "selected");
  }

  
  private static boolean treeNodeDisabled(TemplateNode.Element element) {
    return booleanAttr(element, "disabled")
        || booleanAttr(element, "aria-disabled")
        || "true".equalsIgnoreCase(attr(element, "aria-disabled"))
        || classContains(element, "disabled");
  }

  
  private static boolean hasTreeNodeChildren(TemplateNode.Element element) {
    return !treeNodeChildren(element).isEmpty();
  }

  
  private static List<TemplateNode.Element> treeNodeChildren(TemplateNode.Element element) {
    List<TemplateNode.Element> children = new ArrayList<>();
    collectTreeNodeChildren(element.children(), children);
    return children;
  }

  
  private static void collectTreeNodeChildren(
      List<TemplateNode> source,
      List<TemplateNode.Element> children) {
    for (TemplateNode child : source) {
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      String tag = normalizeTag(childElement.tag());
      if (SKIPPED_TAGS.contains(tag) || isHidden(childElement) || booleanAttr(childElement, "hidden")) {
        continue;
      }
      // A matching tree node is taken whole and not descended into, because its own children
      // belong to it.
      if ("j-tree-node".equals(tag) || classContains(childElement, "j-tree-node")) {
        children.add(childElement);
        continue;
      }
      // template, slot and __children wrappers are transparent and searched through. Any other
      // element is dropped together with its subtree.
      if ("template".equals(tag)
          || "slot".equals(tag)
          || classContains(childElement, "j-tree-node__children")) {
        collectTreeNodeChildren(childElement.children(), children);
      }
    }
  }

  
  private static String treeNodeIndent(int depth) {
    // Each level indents 16dp, and negative depths count as 0: depth 3 gives "48dp".
    return (Math.max(0, depth) * 16) + "dp";
  }

  
  private String timelineEntryTitle(TemplateNode.Element element, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "title", "label", "text", "aria-label"),
        descendantTextByClass(element, "j-timeline-entry__title", warnings),
        timelineEntryGeneratedMarkup(element) ? "" : textContent(element.children(), warnings));
  }

  
  private String timelineEntrySubtitle(TemplateNode.Element element, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "subtitle", "stamp", "timestamp", "time", "date"),
        descendantTextByClass(element, "j-timeline-entry__subtitle", warnings));
  }

  
  private String timelineEntryBody(TemplateNode.Element element, Set<String> warnings) {
    String explicit = firstNonBlank(
        firstAttr(element, "body", "message", "description"),
        descendantTextByClass(element, "j-timeline-entry__body", warnings));
    if (!explicit.isBlank()) {
      return explicit;
    }
    if (timelineEntryGeneratedMarkup(element)) {
      return "";
    }
    // Child text becomes the body only when the title came from an attribute. Otherwise the same
    // text is already the title and would be shown twice.
    return firstAttr(element, "title", "label", "text", "aria-label").isBlank()
        ? ""
        : textContent(element.children(), warnings);
  }

  
  private String timelineEntryIcon(TemplateNode.Element element, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "icon", "data-icon"),
        descendantTextByClass(element, "j-timeline-entry__dot", warnings));
  }

  
  private String timelineEntryColor(TemplateNode.Element element) {
    return firstNonBlank(
        firstAttr(element, "color", "data-color", "status", "type"),
        styleDeclarationValue(element, "background-color"),
        descendantClassModifier(element, "j-timeline-entry__dot", "j-timeline-entry__dot"));
  }

  
  private static boolean timelineEntryGeneratedMarkup(TemplateNode.Element element) {
    return hasDescendantClass(element, "j-timeline-entry__dot")
        || hasDescendantClass(element, "j-timeline-entry__content")
        || hasDescendantClass(element, "j-timeline-entry__title")
        || hasDescendantClass(element, "j-timeline-entry__subtitle")
        || hasDescendantClass(element, "j-timeline-entry__body");
  }

  
  private String expansionItemHeader(TemplateNode.Element element, Set<String> warnings) {
    String title = firstNonBlank(
        firstAttr(element, "label", "title", "text", "aria-label"),
        descendantTextByClass(element, "j-expansion-item__label", warnings),
        descendantTextByClass(element, "j-expansion-item__title", warnings),
        "Expansion item");
    String icon = firstNonBlank(
        firstAttr(element, "icon", "data-icon"),
        descendantTextByClass(element, "j-expansion-item__icon", warnings));
    // Avoids doubling the icon: with icon "*" and title "* Docs" the title is kept as is;
    // otherwise the result is "* Docs".
    return icon.isBlank() || title.startsWith(icon + " ") ? title : icon + " " + title;
  }

  
  private static boolean expansionItemExpanded(TemplateNode.Element element) {
    // Unlike tree nodes, open="false" also closes an expansion item.
    if (falseAttr(element, "expanded")
        || falseAttr(element, "open")
        || falseAttr(element, "aria-expanded")
        || booleanAttr(element, "collapsed")) {
      return false;
    }
    return booleanAttr(element, "expanded")
        || booleanAttr(element, "open")
        || booleanAttr(element, "aria-expanded")
        || "true".equalsIgnoreCase(attr(element, "aria-expanded"))
        || classContains(element, "expanded");
  }

  
  private static boolean expansionItemBodyVisible(TemplateNode.Element element) {
    // The body is visible unless the item is explicitly closed, even when expansionItemExpanded
    // returns false.
    return !falseAttr(element, "expanded")
        && !falseAttr(element, "open")
        && !falseAttr(element, "aria-expanded")
        && !booleanAttr(element, "collapsed");
  }

  
  private static boolean expansionItemDisabled(TemplateNode.Element element) {
    return booleanAttr(element, "disabled")
        || booleanAttr(element, "aria-disabled")
        || "true".equalsIgnoreCase(attr(element, "aria-disabled"))
        || classContains(element, "disabled");
  }

  
  private static String virtualScrollHeight(TemplateNode.Element element) {
    // The first non-blank value among these attributes, then height, then max-height, is used;
    // 240dp is the fallback.
    return androidDimensionOr(
        firstNonBlank(
            firstAttr(element, "data-native-height", "height", "virtual-scroll-height", "item-height"),
            styleDeclarationValue(element, "height"),
            styleDeclarationValue(element, "max-height")),
        "240dp");
  }

  
  private static String popupProxyAction(TemplateNode.Element element, Set<String> warnings) {
    String action = actionHandle(element, warnings);
    // An explicit action handle wins. Otherwise a default action is built whose payload targets
    // the element.
    return action.isBlank()
        ? actionWithDefaultPayload("popup.open", "target", actionTarget(element, "popup"))
        : action;
  }

  
  private static String pullToRefreshAction(TemplateNode.Element element, Set<String> warnings) {
    String action = actionHandle(element, warnings);
    return action.isBlank()
        ? actionWithDefaultPayload("refresh.trigger", "target", actionTarget(element, "refresh"))
        : action;
  }

  
  private String pullToRefreshLabel(TemplateNode.Element element, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "label", "title", "aria-label", "text"),
        descendantTextByClass(element, "j-pull-to-refresh__label", warnings),
        booleanAttr(element, "refreshing") || booleanAttr(element, "loading")
            ? "Refreshing"
            : "Pull to refresh");
  }

  
  private static String pullToRefreshHeight(TemplateNode.Element element) {
    return androidDimensionOr(
        firstNonBlank(
            firstAttr(element, "data-native-height", "height", "scroll-height"),
            styleDeclarationValue(element, "height")),
        "240dp");
  }

  
  /**
   * Takes the first letter of at most two words, upper-cased: "north star ranch" gives "NS". Blank
   * input returns the fallback.
   */
  private static String initials(String value, String fallback) {
    String normalized = normalizeWhitespace(value);
    if (normalized.isBlank()) {
      return fallback;
    }
    StringBuilder out = new StringBuilder(2);
    for (String part : normalized.split("\\s+")) {
      // Skips empty pieces that split can produce from leading whitespace.
      if (!part.isBlank()) {
        out.append(Character.toUpperCase(part.charAt(0)));
      }
      if (out.length() == 2) {
        break;
      }
    }
    return out.isEmpty() ? fallback : out.toString();
  }

  
  private static boolean optionGroupCheckbox(TemplateNode.Element element) {
    // Both "checkbox" and "multiple" select the multi-choice form, whether given as a type value
    // or as a flag attribute.
    String type = normalizeTag(firstAttr(element, "type", "data-type", "kind"));
    return "checkbox".equals(type)
        || "multiple".equals(type)
        || booleanAttr(element, "checkbox")
        || booleanAttr(element, "multiple");
  }

  
  private static boolean itemSectionSide(TemplateNode.Element element) {
    return booleanAttr(element, "side")
        || booleanAttr(element, "avatar")
        || booleanAttr(element, "thumbnail")
        || classContains(element, "j-item__section--side")
        || classContains(element, "j-item__section--avatar")
        || classContains(element, "j-item__section--thumbnail");
  }

  
  private String optionChoiceLabel(TemplateNode.Element element, Set<String> warnings) {
    return firstNonBlank(
        firstAttr(element, "label", "text", "title", "aria-label", "value"),
        textContent(element.children(), warnings),
        "Option");
  }

  
  private static String descendantTextByClass(
      TemplateNode.Element element,
      String classToken,
      Set<String> warnings) {
    for (TemplateNode child : element.children()) {
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      if (classContains(childElement, classToken)) {
        // A match returns its text at once, even when blank. That stops later siblings at this
        // level; only the parent call treats the blank result as not found and keeps scanning.
        return textContent(childElement.children(), warnings);
      }
      String nested = descendantTextByClass(childElement, classToken, warnings);
      if (!nested.isBlank()) {
        return nested;
      }
    }
    return "";
  }

  
  private static String descendantAttrByClass(
      TemplateNode.Element element,
      String classToken,
      String attrName) {
    for (TemplateNode child : element.children()) {
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      // A match with a blank attribute does not end the search; its own subtree and later siblings
      // are still searched.
      if (classContains(childElement, classToken)) {
        String value = attr(childElement, attrName);
        if (!value.isBlank()) {
          return value;
        }
      }
      String nested = descendantAttrByClass(childElement, classToken, attrName);
      if (!nested.isBlank()) {
        return nested;
      }
    }
    return "";
  }

  
  private static TemplateNode.Element descendantElementByTagOrClass(
      TemplateNode.Element element,
      String tagName,
      String classToken) {
    String normalizedTag = normalizeTag(tagName);
    for (TemplateNode child : element.children()) {
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      // A blank tag matches by class only. The recursive call passes the already normalized tag.
      if ((!normalizedTag.isBlank() && normalizedTag.equals(normalizeTag(childElement.tag())))
          || classContains(childElement, classToken)) {
        return childElement;
      }
      TemplateNode.Element nested = descendantElementByTagOrClass(childElement, normalizedTag, classToken);
      if (nested != null) {
        return nested;
      }
    }
    // Returns null when nothing matches, so callers must check for it.
    return null;
  }

  
  private static String descendantClassModifier(
      TemplateNode.Element element,
      String classToken,
      String prefix) {
    for (TemplateNode child : element.children()) {
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      if (classContains(childElement, classToken)) {
        String modifier = classModifier(childElement, prefix);
        if (!modifier.isBlank()) {
          return modifier;
        }
      }
      String nested = descendantClassModifier(childElement, classToken, prefix);
      if (!nested.isBlank()) {
        return nested;
      }
    }
    return "";
  }

  
  private static boolean hasDescendantClass(TemplateNode.Element element, String classToken) {
    for (TemplateNode child : element.children()) {
      if (child instanceof TemplateNode.Element childElement
          && (classContains(childElement, classToken)
              || hasDescendantClass(childElement, classToken))) {
        return true;
      }
    }
    return false;
  }

  
  private static String styleDeclarationValue(TemplateNode.Element element, String property) {
    String style = attr(element, "style");
    // A missing style or a blank property name gives "".
    if (style.isBlank() || property == null || property.isBlank()) {
      return "";
    }
    // Uses the first colon, so values that contain colons stay whole. The first declaration with
    // that name wins. For example, "height: 300px; color:red" gives "300px" for "height".
    for (String declaration : style.split(";")) {
      int colon = declaration.indexOf(':');
      if (colon < 0) {
        continue;
      }
      String name = declaration.substring(0, colon).trim();
      if (property.equalsIgnoreCase(name)) {
        return declaration.substring(colon + 1).trim();
      }
    }
    return "";
  }

  
  private static boolean containsChoiceInput(TemplateNode.Element element) {
    // An input decides on its own type, and its children are not searched.
    if ("input".equals(normalizeTag(element.tag()))) {
      String type = normalizeTag(firstAttr(element, "type", "data-type"));
      return "radio".equals(type) || "checkbox".equals(type);
    }
    for (TemplateNode child : element.children()) {
      if (child instanceof TemplateNode.Element childElement && containsChoiceInput(childElement)) {
        return true;
      }
    }
    return false;
  }

  
  private static String choiceInputType(TemplateNode.Element element) {
    if ("input".equals(normalizeTag(element.tag()))) {
      String type = normalizeTag(firstAttr(element, "type", "data-type"));
      if ("radio".equals(type) || "checkbox".equals(type)) {
        return type;
      }
    }
    for (TemplateNode child : element.children()) {
      if (child instanceof TemplateNode.Element childElement) {
        String type = choiceInputType(childElement);
        if (!type.isBlank()) {
          return type;
        }
      }
    }
    return "";
  }

  
  private static boolean nestedBooleanAttr(TemplateNode.Element element, String name) {
    for (TemplateNode child : element.children()) {
      if (child instanceof TemplateNode.Element childElement
          && (booleanAttr(childElement, name) || nestedBooleanAttr(childElement, name))) {
        return true;
      }
    }
    return false;
  }

  
  private static boolean falseAttr(TemplateNode.Element element, String name) {
    // Only static attributes count, so a bound expanded or open never forces a false here. The
    // value must be "false" in any case or "0" after trimming; a bare attribute with an empty
    // value is not false.
    if (!element.staticAttrs().containsKey(name)) {
      return false;
    }
    String value = element.staticAttrs().get(name);
    return value != null && ("false".equalsIgnoreCase(value.trim()) || "0".equals(value.trim()));
  }

  
  private static boolean classContains(TemplateNode.Element element, String token) {
    String normalizedToken = token == null ? "" : token.trim();
    if (normalizedToken.isEmpty()) {
      return false;
    }
    String className = attr(element, "class");
    for (String part : className.split("\\s+")) {
      // Matches either the exact token or a BEM-style modifier ending in "--" plus the token, so
      // "j-tree-node--disabled" counts for "disabled". A class with no "--" suffix, such as
      // "j-tree-node__children", does not match "j-tree-node".
      if (part.equals(normalizedToken) || part.endsWith("--" + normalizedToken)) {
        return true;
      }
    }
    return false;
  }

  
  private static String classModifier(TemplateNode.Element element, String prefix) {
    String normalizedPrefix = prefix == null ? "" : prefix.trim();
    if (normalizedPrefix.isEmpty()) {
      return "";
    }
    // "j-calendar-event--danger" gives "danger"; a bare "j-calendar-event--" with nothing after it
    // is ignored.
    String marker = normalizedPrefix + "--";
    String className = attr(element, "class");
    for (String part : className.split("\\s+")) {
      if (part.startsWith(marker) && part.length() > marker.length()) {
        return part.substring(marker.length());
      }
    }
    return "";
  }

  
  private static String classPrefixModifier(TemplateNode.Element element, String prefix) {
    String normalizedPrefix = prefix == null ? "" : prefix.trim();
    if (normalizedPrefix.isEmpty()) {
      return "";
    }
    String className = attr(element, "class");
    for (String part : className.split("\\s+")) {
      // No "--" is needed here: with prefix "bg-", "bg-primary" gives "primary".
      if (part.startsWith(normalizedPrefix) && part.length() > normalizedPrefix.length()) {
        return part.substring(normalizedPrefix.length());
      }
    }
    return "";
  }

  
  private static String textContent(List<TemplateNode> children, Set<String> warnings) {
    StringBuilder out = new StringBuilder();
    for (TemplateNode child : children) {
      if (child instanceof TemplateNode.Text text) {
        // Pieces are joined with spaces and collapsed at the end, so adjacent nodes never run
        // together. Interpolations stay as literal "{{ expr }}" text.
        out.append(text.content()).append(' ');
        continue;
      }
      if (child instanceof TemplateNode.Interpolation interpolation) {
        out.append("{{ ").append(interpolation.expression()).append(" }} ");
        continue;
      }
      if (child instanceof TemplateNode.Element element) {
        String tag = normalizeTag(element.tag());
        // Skipped tags contribute nothing, and neither do their descendants.
        if (SKIPPED_TAGS.contains(tag)) {
          continue;
        }
        out.append(textContent(element.children(), warnings)).append(' ');
      }
    }
    return normalizeWhitespace(out.toString());
  }

  
  private static boolean supportedDirective(TemplateNode.Element element, TemplateNode.Directive directive) {
    String name = directive.name();
    // if and show work on any element. model works only on tags with a native model; every other
    // directive is unsupported.
    if ("if".equals(name) || "show".equals(name)) {
      return true;
    }
    if ("model".equals(name)) {
      return supportsNativeModel(normalizeTag(element.tag()));
    }
    return false;
  }

  
  private static boolean supportedBoundAttribute(TemplateNode.Element element, String attr) {
    String tag = normalizeTag(element.tag());
    String name = attr == null ? "" : attr.trim().toLowerCase(Locale.ROOT);
    if ("enabled".equals(name) || "visible".equals(name)) {
      return true;
    }
    // Checked before the text rule, so "value" on a slider or progress tag counts as a progress
    // binding. model-value is also accepted on the colour picker and the editor.
    if ((Set.of("value", "progress", "model-value").contains(name) && supportsNativeProgressBinding(tag))
        || ("model-value".equals(name) && Set.of("j-color-picker", "j-editor").contains(tag))) {
      return true;
    }
    if (Set.of("text", "label", "title", "value", "hint", "placeholder").contains(name)) {
      return supportsNativeTextBinding(tag);
    }
    // model-value also binds the checked state of checkbox, radio and toggle.
    if (Set.of("checked", "selected", "model-value").contains(name)) {
      return supportsNativeCheckedBinding(tag);
    }
    return false;
  }

  
  private static boolean supportsNativeModel(String tag) {
    return "j-input".equals(tag)
        || "j-textarea".equals(tag)
        || "j-editor".equals(tag)
        || "j-color-picker".equals(tag)
        || "j-slider".equals(tag)
        || supportsNativeCheckedBinding(tag);
  }

  
  private static boolean supportsNativeTextBinding(String tag) {
    return TEXT_TAGS.contains(tag)
        || "j-button".equals(tag)
        || "j-icon-button".equals(tag)
        || "j-file".equals(tag)
        || "j-tab".equals(tag)
        || "j-route-tab".equals(tag)
        || "j-breadcrumb".equals(tag)
        || "j-carousel-control".equals(tag)
        || "j-item".equals(tag)
        || "j-list-item".equals(tag)
        || "j-item-label".equals(tag)
        || "j-input".equals(tag)
        || "j-textarea".equals(tag)
        || "j-editor".equals(tag)
        || "j-color-picker".equals(tag)
        || supportsNativeCheckedBinding(tag);
  }

  
  private static boolean supportsNativeCheckedBinding(String tag) {
    return "j-checkbox".equals(tag) || "j-radio".equals(tag) || "j-toggle".equals(tag);
  }

  
  private static boolean supportsNativeProgressBinding(String tag) {
    return "j-slider".equals(tag)
        || "j-progress".equals(tag)
        || "j-linear-progress".equals(tag)
        || "j-circular-progress".equals(tag);
  }

  
  private static boolean hasProgressBinding(TemplateNode.Element element) {
    // A model directive counts as a progress binding just like a bound value, progress or
    // model-value.
    return element.boundAttrs().containsKey("value")
        || element.boundAttrs().containsKey("progress")
        || element.boundAttrs().containsKey("model-value")
        || element.directives().stream().anyMatch(directive -> "model".equals(directive.name()));
  }

  
  private static boolean hasElementChildren(TemplateNode.Element element) {
    for (TemplateNode child : element.children()) {
      if (child instanceof TemplateNode.Element) {
        return true;
      }
    }
    return false;
  }

  
  private static boolean hasTableStructure(TemplateNode.Element element) {
    String tag = normalizeTag(element.tag());
    // Matches if this element or any descendant is a table wrapper, row or cell.
    if (isTableWrapper(tag) || isTableRow(tag) || isTableCell(tag)) {
      return true;
    }
    for (TemplateNode child : element.children()) {
      if (child instanceof TemplateNode.Element childElement && hasTableStructure(childElement)) {
        return true;
      }
    }
    return false;
  }

    private static boolean isTableWrapper(String tag) {
        return switch (tag) {
            case "j-table", "j-markup-table", "table", "thead", "tbody", "tfoot" -> true;
            default -> false;
        };
    }

    private static boolean isTableRow(String tag) {
        return "j-tr".equals(tag) || "tr".equals(tag);
    }

    private static boolean isTableCell(String tag) {
        return "j-th".equals(tag) || "th".equals(tag) || "j-td".equals(tag) || "td".equals(tag);
    }

    private static boolean isTableHeaderCell(String tag) {
        return "j-th".equals(tag) || "th".equals(tag);
    }

    /**
     * A label-like attribute wins over child text, which wins over the field name.
     */
    private String tableCellText(TemplateNode.Element element, Set<String> warnings) {
        return firstNonBlank(
                firstAttr(element, "label", "text", "title", "aria-label", "value"),
                textContent(element.children(), warnings),
                attr(element, "field")
        );
    }

    private static String androidGravity(String value) {
        return switch (normalizeTag(value)) {
            case "center", "middle" -> "center";
            case "right", "end" -> "end";
            case "left", "start" -> "start";
            default -> "";
        };
    }

    /**
     * Units are matched in any case, and px maps one to one onto dp. "16PX" gives "16dp" and "12"
     * gives "12dp". Negative values and other units fall back to 40dp.
     */
    private static String androidDimension(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.matches("\\d+(\\.\\d+)?(dp|sp)")) {
            return normalized;
        }
        if (normalized.matches("\\d+(\\.\\d+)?px")) {
            return normalized.substring(0, normalized.length() - 2) + "dp";
        }
        if (normalized.matches("\\d+(\\.\\d+)?")) {
            return normalized + "dp";
        }
        return "40dp";
    }

    /**
     * Uses the same parsing as androidDimension, but the caller chooses the fallback.
     */
    private static String androidDimensionOr(String value, String fallback) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.matches("\\d+(\\.\\d+)?(dp|sp)")) {
            return normalized;
        }
        if (normalized.matches("\\d+(\\.\\d+)?px")) {
            return normalized.substring(0, normalized.length() - 2) + "dp";
        }
        if (normalized.matches("\\d+(\\.\\d+)?")) {
            return normalized + "dp";
        }
        return fallback;
    }

    /**
     * A missing or non-positive max becomes 100.
     */
    private static int progressMax(String max) {
        int maxValue = integerValue(max, 100);
        return maxValue <= 0 ? 100 : maxValue;
    }

    /**
     * The value is clamped to 0..max, and a missing or non-positive max becomes 100. Value "150"
     * with max "120" gives "120"; "-5" gives "0".
     */
    private static String progressValue(String value, String max) {
        int maxValue = progressMax(max);
        int rawValue = integerValue(value, 0);
        return String.valueOf(Math.max(0, Math.min(maxValue, rawValue)));
    }

    private static int sliderMax(int min, int max) {
        return Math.max(0, max - min);
    }

    /**
     * Progress is measured from min, so the range starts at 0. With min 10, max 50 and value 30,
     * the max is 40 and the progress is 20. If max is below min, both are 0.
     */
    private static int sliderProgress(String value, int min, int max, int fallback) {
        int range = sliderMax(min, max);
        int rawValue = integerValue(value, fallback);
        return Math.max(0, Math.min(range, rawValue - min));
    }

    /**
     * Decimals are rounded half up, so "2.5" gives 3 and "-2.5" gives -2. Blank or unparseable
     * text gives the fallback.
     */
    private static int integerValue(String value, int fallback) {
        String normalized = value == null ? "" : value.trim();
        if (normalized.isBlank()) {
            return fallback;
        }
        try {
            return (int) Math.round(Double.parseDouble(normalized));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * The original trimmed text is returned, not a reformatted number, so "1.50" stays "1.50".
     */
    private static String decimalValue(String value, String fallback) {
        String normalized = value == null ? "" : value.trim();
        if (normalized.isBlank()) {
            return fallback;
        }
        try {
            Double.parseDouble(normalized);
            return normalized;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Returns "false" when the element is disabled or readonly. Otherwise it returns "", which
     * putIfNotBlank-style callers skip.
     */
    private static String disabledValue(TemplateNode.Element element) {
        return booleanAttr(element, "disabled") || booleanAttr(element, "readonly") ? "false" : "";
    }

    /**
     * Only "error" picks the error colors. Any other value, "danger" included, gets the secondary
     * container colors.
     */
    private static String alertBackground(TemplateNode.Element element) {
        String color = firstAttr(element, "color", "type", "status");
        if ("error".equals(normalizeTag(color))) {
            return "@color/melsaren_color_error";
        }
        return COLOR_SECONDARY_CONTAINER;
    }

    private static String alertTextColor(TemplateNode.Element element) {
        String color = firstAttr(element, "color", "type", "status");
        return "error".equals(normalizeTag(color))
                ? "@color/melsaren_color_on_error"
                : COLOR_ON_SECONDARY_CONTAINER;
    }

    private static String shellOrientation(String tag) {
        return shellHorizontal(tag) ? "horizontal" : "vertical";
    }

    private static boolean shellHorizontal(String tag) {
        return "j-header".equals(tag)
                || "j-footer".equals(tag)
                || "j-bar".equals(tag);
    }

    private static boolean shellSurface(String tag) {
        return "j-header".equals(tag)
                || "j-footer".equals(tag)
                || "j-bar".equals(tag);
    }

    /**
     * Sticky and scroller wrappers get no margin.
     */
    private static String shellMargin(String tag) {
        return switch (tag) {
            case "j-header", "j-footer", "j-bar" -> SPACE_SM;
            case "j-page-sticky", "j-page-scroller" -> "0dp";
            default -> SPACE_MD;
        };
    }

    /**
     * When no height attribute is present, this returns "" so the caller can omit it. A present
     * but unparseable height becomes 40dp.
     */
    private static String shellHeight(TemplateNode.Element element) {
        String height = firstAttr(element, "height", "height-hint", "data-height", "data-native-height", "min-height");
        return height.isBlank() ? "" : androidDimension(height);
    }

    /**
     * A mini drawer that does not overlay uses the mini width, 57dp by default; every other drawer
     * uses 300dp by default.
     */
    private static String drawerWidth(TemplateNode.Element element) {
        if (drawerMini(element) && !drawerMiniOverlay(element)) {
            return androidDimensionOr(firstNonBlank(
                    firstAttr(element, "mini-width", "miniWidth", "data-mini-width"),
                    styleDeclarationValue(element, "--jv-drawer-mini-width")), "57dp");
        }
        return androidDimensionOr(firstNonBlank(
                firstAttr(element, "width", "data-width", "data-native-width"),
                styleDeclarationValue(element, "width")), "300dp");
    }

    /**
     * An explicit side attribute wins over classes. Only "right" or "end" gives end; everything
     * else is start.
     */
    private static String drawerSide(TemplateNode.Element element) {
        String side = normalizeTag(firstNonBlank(
                firstAttr(element, "side", "position", "align", "data-side"),
                classContains(element, "j-drawer--right") ? "right" : "",
                classContains(element, "right") ? "right" : ""));
        return "right".equals(side) || "end".equals(side) ? "end" : "start";
    }

    /**
     * A dark drawer ignores any color attribute.
     */
    private static String drawerBackground(TemplateNode.Element element) {
        if (drawerDark(element)) {
            return "@color/melsaren_color_surface_variant";
        }
        return androidBackgroundColor(firstAttr(element, "color", "data-color"), "surface");
    }

    private static String drawerDescription(TemplateNode.Element element) {
        return firstNonBlank(
                firstAttr(element, "aria-label", "label", "title"),
                drawerSide(element).equals("end") ? "Right navigation drawer" : "Navigation drawer");
    }

    private static boolean drawerMini(TemplateNode.Element element) {
        return booleanAttr(element, "mini") || classContains(element, "j-drawer--mini");
    }

    private static boolean drawerMiniOverlay(TemplateNode.Element element) {
        return booleanAttr(element, "mini-to-overlay")
                || booleanAttr(element, "miniToOverlay")
                || classContains(element, "j-drawer--mini-overlay");
    }

    private static boolean drawerOverlay(TemplateNode.Element element) {
        return booleanAttr(element, "overlay")
                || "overlay".equals(normalizeTag(firstAttr(element, "mode", "data-drawer-mode")))
                || classContains(element, "j-drawer--overlay")
                || classContains(element, "j-drawer--on-top");
    }

    private static boolean drawerElevated(TemplateNode.Element element) {
        return booleanAttr(element, "elevated") || classContains(element, "j-drawer--elevated");
    }

    private static boolean drawerBordered(TemplateNode.Element element) {
        return booleanAttr(element, "bordered") || classContains(element, "j-drawer--bordered");
    }

    private static boolean drawerDark(TemplateNode.Element element) {
        return booleanAttr(element, "dark") || classContains(element, "j-drawer--dark");
    }

    /**
     * Unknown or blank positions go bottom|end, and a bare "left" or "right" maps to the top
     * corners.
     */
    private static String stickyGravity(String position) {
        return switch (normalizeTag(position)) {
            case "top" -> "top|center_horizontal";
            case "top-left", "left" -> "top|start";
            case "top-right", "right" -> "top|end";
            case "bottom" -> "bottom|center_horizontal";
            case "bottom-left" -> "bottom|start";
            default -> "bottom|end";
        };
    }

    private static String badgeTextColor(String color) {
        return "@color/melsaren_color_error".equals(colorResource(color, "error"))
                ? "@color/melsaren_color_on_error" : "@color/melsaren_color_on_primary";
    }

    private static String colorResource(String value, String fallback) {
        String token = firstNonBlank(value, fallback).trim();
        if (token.startsWith("@color/")) {
            return token;
        }
        String mapped = knownColorResource(token);
        return mapped.isBlank() ? knownColorResource(fallback) : mapped;
    }

    /**
     * Hex values also pass as given; named tokens go through colorResource.
     */
    private static String androidBackgroundColor(String value, String fallback) {
        String token = firstNonBlank(value, fallback).trim();
        if (token.startsWith("#") || token.startsWith("@color/")) {
            return token;
        }
        return colorResource(token, fallback);
    }

    private static String knownColorResource(String token) {
        return switch (normalizeTag(token)) {
            case "primary" -> "@color/melsaren_color_primary";
            case "secondary" -> "@color/melsaren_color_secondary";
            case "tertiary" -> "@color/melsaren_color_tertiary";
            case "error", "danger", "negative" -> "@color/melsaren_color_error";
            case "surface" -> "@color/melsaren_color_surface";
            case "surface-variant" -> "@color/melsaren_color_surface_variant";
            case "outline" -> COLOR_OUTLINE;
            case "secondary-container" -> COLOR_SECONDARY_CONTAINER;
            default -> "";
        };
    }

    /**
     * A LinkedHashMap keeps insertion order, so width and height stay the first attributes.
     */
    private static Map<String, String> baseAttrs(String width, String height) {
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("android:layout_width", width);
        attrs.put("android:layout_height", height);
        return attrs;
    }

    private static void putStyle(Map<String, String> attrs, String style) {
        if (style != null && !style.isBlank()) {
            attrs.put("style", style);
        }
    }

    /**
     * "@+id/" declares the id if it does not already exist.
     */
    private static void putId(Map<String, String> attrs, TemplateNode.Element element) {
        String id = attr(element, "id");
        if (!id.isBlank()) {
            attrs.put("android:id", "@+id/" + androidResourceName(id));
        }
    }

    /**
     * The element without its id, for a view built from it inside the view that already holds
     * that id.
     */
    private static TemplateNode.Element withoutId(TemplateNode.Element element) {
        Map<String, String> staticAttrs = new LinkedHashMap<>(element.staticAttrs());
        staticAttrs.remove("id");
        return new TemplateNode.Element(element.tag(), staticAttrs, element.boundAttrs(), element.events(),
                element.directives(), element.children());
    }

    private static void putTag(Map<String, String> attrs, TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
        String action = actionHandle(element, warnings);
        if (!action.isBlank()) {
            attrs.put("android:tag", action);
            if (isNamedAction(action)) {
                actions.add(actionName(action));
            }
        }
    }

    private static void putActionTag(Map<String, String> attrs, String action, Set<String> actions) {
        if (action == null || action.isBlank()) {
            return;
        }
        attrs.put("android:tag", action);
        if (isNamedAction(action)) {
            actions.add(actionName(action));
        }
    }

    /**
     * A derived default applies only when the element has no action of its own. The carousel id is
     * added as "target" only for carousel.* actions, and an explicit target is kept.
     */
    private static void putCarouselControlTag(
            Map<String, String> attrs,
            TemplateNode.Element element,
            String carouselId,
            Set<String> warnings,
            Set<String> actions
    ) {
        String action = actionHandle(element, warnings);
        if (action.isBlank()) {
            action = defaultCarouselControlAction(element, warnings);
        }
        if (actionName(action).startsWith("carousel.") && !carouselId.isBlank()) {
            action = actionWithDefaultPayload(action, "target", carouselId);
        }
        if (!action.isBlank()) {
            attrs.put("android:tag", action);
            if (isNamedAction(action)) {
                actions.add(actionName(action));
            }
        }
    }

    /**
     * Attributes are tried in this order, and the click event binding is used only when all of
     * them are blank.
     */
    private static String actionHandle(TemplateNode.Element element, Set<String> warnings) {
        String action = firstAttr(element,
                "data-action",
                "data-native-action",
                "data-route",
                "to",
                "href",
                "data-jvl-on-click");
        if (!action.isBlank()) {
            return actionTag(actionExpression(action, warnings), element);
        }
        TemplateNode.EventBinding click = element.events().get("click");
        if (click == null) {
            return "";
        }
        return actionTag(actionExpression(click.expression(), warnings), element);
    }

    /**
     * An index attribute wins over direction. Direction text matching "prev", "back" or "left"
     * anywhere, as in "Go back", gives carousel.prev. Any other text, including none, gives
     * carousel.next.
     */
    private static String defaultCarouselControlAction(TemplateNode.Element element, Set<String> warnings) {
        String index = firstAttr(element, "data-native-index", "data-index", "index", "slide");
        if (!index.isBlank()) {
            return "carousel.goto?index=" + urlEncode(index);
        }
        String intent = firstNonBlank(
                firstAttr(element, "data-native-direction", "data-direction", "direction", "name", "aria-label", "label", "title"),
                textContent(element.children(), warnings));
        String normalized = intent.toLowerCase(Locale.ROOT);
        if (normalized.contains("prev") || normalized.contains("previous") || normalized.contains("back") || normalized.contains("left")) {
            return "carousel.prev";
        }
        return "carousel.next";
    }

    /**
     * Routes and anything containing "://" pass through with no payload appended. Other actions
     * get their payload joined with "?", or with "&" when a query is already present.
     */
    private static String actionTag(String action, TemplateNode.Element element) {
        if (action.isBlank() || isRouteAction(action) || action.contains("://")) {
            return action;
        }
        Map<String, String> payload = actionPayload(element, action);
        if (payload.isEmpty()) {
            return action;
        }
        StringBuilder out = new StringBuilder(action);
        out.append(action.contains("?") ? "&" : "?");
        int index = 0;
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            if (index++ > 0) {
                out.append('&');
            }
            out.append(urlEncode(entry.getKey()))
                    .append('=')
                    .append(urlEncode(entry.getValue()));
        }
        return out.toString();
    }

    /**
     * Returns the trimmed action unchanged when the action, key or value is blank, or when the key
     * is already in the query. Otherwise the pair goes before any fragment, so "carousel.next#x"
     * with target=hero becomes "carousel.next?target=hero#x".
     */
    private static String actionWithDefaultPayload(String action, String key, String value) {
        String normalizedAction = action == null ? "" : action.trim();
        String normalizedKey = key == null ? "" : key.trim();
        String normalizedValue = value == null ? "" : value.trim();
        if (normalizedAction.isBlank() || normalizedKey.isBlank() || normalizedValue.isBlank() || actionHasPayload(normalizedAction, normalizedKey)) {
            return normalizedAction;
        }
        // The payload goes before any fragment so the fragment stays last.
        String fragment = "";
        int hash = normalizedAction.indexOf('#');
        if (hash >= 0) {
            fragment = normalizedAction.substring(hash);
            normalizedAction = normalizedAction.substring(0, hash);
        }
        return normalizedAction
                + (normalizedAction.contains("?") ? "&" : "?")
                + urlEncode(normalizedKey)
                + "="
                + urlEncode(normalizedValue)
                + fragment;
    }

    /**
     * Keys are compared as written in the query, without decoding. A bare "target" counts the same
     * as "target=1". An action ending in "?" has no payload.
     */
    private static boolean actionHasPayload(String action, String key) {
        String normalizedKey = key == null ? "" : key.trim();
        if (normalizedKey.isBlank()) {
            return false;
        }
        String value = action == null ? "" : action.trim();
        int query = value.indexOf('?');
        if (query < 0 || query >= value.length() - 1) {
            return false;
        }
        String queryString = value.substring(query + 1);
        int hash = queryString.indexOf('#');
        if (hash >= 0) {
            queryString = queryString.substring(0, hash);
        }
        for (String pair : queryString.split("&")) {
            int equals = pair.indexOf('=');
            String payloadKey = equals < 0 ? pair : pair.substring(0, equals);
            if (normalizedKey.equals(payloadKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * putPayload keeps the first value for each key, so these named sources win over href and over
     * data-native-payload-* attributes with the same key. The insertion order here sets the order
     * of pairs in the tag.
     */
    private static Map<String, String> actionPayload(TemplateNode.Element element, String action) {
        Map<String, String> payload = new LinkedHashMap<>();
        putPayload(payload, "message", firstAttr(element, "data-native-message", "data-message", "message"));
        putPayload(payload, "route", firstAttr(element, "data-native-route", "data-target-route", "data-route-to", "data-route", "target-route", "route", "to"));
        putPayload(payload, "url", firstAttr(element, "data-native-url", "data-url", "url"));
        putPayload(payload, "query", firstAttr(element, "data-native-query", "data-query", "query"));
        putPayload(payload, "duration", firstAttr(element, "data-native-duration", "data-duration", "duration"));
        putPayload(payload, "settingsAction", firstAttr(element, "data-native-settings-action", "data-settings-action", "settings-action"));
        putPayload(payload, "target", firstAttr(element, "data-native-target", "data-target", "target"));
        putPayload(payload, "index", firstAttr(element, "data-native-index", "data-index", "index", "slide"));

        // href fills "url" only for app.openUrl, and fills "route" only for route-shaped hrefs on
        // location.assign, location.replace or router.navigate.
        String href = attr(element, "href");
        if (!href.isBlank()) {
            String baseAction = actionName(action);
            if (!payload.containsKey("url") && "app.openUrl".equals(baseAction)) {
                putPayload(payload, "url", href);
            }
            if (!payload.containsKey("route") && isRouteAction(href)
                    && ("location.assign".equals(baseAction) || "location.replace".equals(baseAction) || "router.navigate".equals(baseAction))) {
                putPayload(payload, "route", href);
            }
        }

        for (Map.Entry<String, String> entry : element.staticAttrs().entrySet()) {
            String name = entry.getKey();
            if (name == null || !name.startsWith("data-native-payload-")) {
                continue;
            }
            putPayload(payload, name.substring("data-native-payload-".length()), entry.getValue());
        }
        return payload;
    }

    /**
     * Blank keys and values are skipped, and values are stored trimmed.
     */
    private static void putPayload(Map<String, String> payload, String key, String value) {
        if (key == null || key.isBlank() || value == null || value.trim().isBlank()) {
            return;
        }
        payload.putIfAbsent(key, value.trim());
    }

    /**
     * Routes and URLs pass through. Simple names lose a trailing "()", so "save()" becomes "save".
     * Anything else adds a warning and yields "", which leaves the element without a tag.
     */
    private static String actionExpression(String value, Set<String> warnings) {
        String action = value == null ? "" : value.trim();
        if (action.isBlank() || isRouteAction(action) || action.contains("://")) {
            return action;
        }
        if (simpleActionExpression(action)) {
            return action.endsWith("()") ? action.substring(0, action.length() - 2) : action;
        }
        warnings.add("Native Android export cannot bind complex click expression '" + action + "'.");
        return "";
    }

    /**
     * Only a dotted or hyphenated identifier matches, with at most an empty "()". "save(1)" and "a
     * + b" are rejected.
     */
    private static boolean simpleActionExpression(String value) {
        String action = value == null ? "" : value.trim();
        if (action.endsWith("()")) {
            action = action.substring(0, action.length() - 2);
        }
        return action.matches("[A-Za-z_][A-Za-z0-9_.-]*");
    }

    /**
     * Only named actions are collected into the action set; routes and URLs are tagged but not
     * collected.
     */
    private static boolean isNamedAction(String action) {
        String name = actionName(action);
        return !name.isBlank() && !isRouteAction(name) && !name.contains("://");
    }

    /**
     * The name is everything before the first "?". A fragment with no query stays part of the
     * name.
     */
    private static String actionName(String action) {
        String name = action == null ? "" : action.trim();
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name;
    }

    private static boolean isRouteAction(String action) {
        return action.startsWith("/") || action.startsWith("#/");
    }

    /**
     * URLEncoder turns spaces into "+", so they are rewritten as %20; a literal plus is already
     * encoded as %2B, so only spaces change. For example, "a b+c" becomes "a%20b%2Bc".
     */
    private static String urlEncode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8)
                .replace("+", "%20");
    }

    private static void putIfNotBlank(Map<String, String> attrs, String name, String value) {
        if (value != null && !value.isBlank()) {
            attrs.put(name, value);
        }
    }

    /**
     * A missing attribute reads as "", so callers can test with isBlank.
     */
    private static String attr(TemplateNode.Element element, String name) {
        return element.staticAttrs().getOrDefault(name, "").trim();
    }

    private static String attrOr(TemplateNode.Element element, String name, String fallback) {
        String value = attr(element, name);
        return value.isBlank() ? fallback : value;
    }

    private static String firstAttr(TemplateNode.Element element, String... names) {
        for (String name : names) {
            String value = attr(element, name);
            if (!value.isBlank()) {
                return value;
            }
        }
        return "";
    }

    // A present attribute counts as true when empty, "true" or equal to its own name.
    private static boolean booleanAttr(TemplateNode.Element element, String name) {
        if (!element.staticAttrs().containsKey(name)) {
            return false;
        }
        String value = element.staticAttrs().get(name);
        return value == null || value.isBlank() || "true".equalsIgnoreCase(value) || name.equalsIgnoreCase(value);
    }

    /**
     * The chosen value also has its internal whitespace collapsed, whereas firstAttr only trims.
     */
    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                return normalizeWhitespace(value);
            }
        }
        return "";
    }

    private static String orientation(String tag) {
        return switch (tag) {
            case "j-row", "j-toolbar", "nav", "j-card-actions" -> "horizontal";
            default -> "vertical";
        };
    }

    private static String containerMargin(String tag) {
        return switch (tag) {
            case "j-card", "j-section", "section", "article", "main" -> SPACE_MD;
            case "j-row", "j-col", "j-list-item", "li" -> SPACE_SM;
            default -> SPACE_SM;
        };
    }

    private static String inputType(String type) {
        return switch (normalizeTag(type)) {
            case "email" -> "textEmailAddress";
            case "password" -> "textPassword";
            case "number" -> "numberDecimal";
            case "tel" -> "phone";
            case "url" -> "textUri";
            default -> "text";
        };
    }

    /**
     * Runs of other characters become one underscore, and edge underscores are dropped. "Main-Nav
     * 2" gives "main_nav_2". A leading digit gets a prefix, so "2col" gives "j_2col". Input with
     * no letters or digits gives "melsaren_view".
     */
    private static String androidResourceName(String raw) {
        String normalized = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "_");
        normalized = normalized.replaceAll("_+", "_").replaceAll("^_+|_+$", "");
        if (normalized.isBlank()) {
            return "melsaren_view";
        }
        if (!Character.isLetter(normalized.charAt(0))) {
            return "j_" + normalized;
        }
        return normalized;
    }

    private static String normalizeTag(String tag) {
        return tag == null ? "" : tag.trim().toLowerCase(Locale.ROOT);
    }

    private static String normalizeWhitespace(String text) {
        return text == null ? "" : text.replaceAll("\\s+", " ").trim();
    }
}
