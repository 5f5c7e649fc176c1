package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import io.melsaren.template.TemplateParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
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

}
