package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the native node tree (LinearLayout and TextView nodes with android: attributes) for
 * calendar, tree, timeline and expansion panel elements. Every renderer uses warnings, actions and
 * fallbackIslands only to pass them to the helpers it calls.
 */
final class AndroidNativeRenderer {
    /**
     * Tags are compared after normalizeTag. Elements with these tags are dropped together with
     * their whole subtree.
     */
    private static final Set<String> SKIPPED_TAGS = Set.of(
            "script", "style", "head", "meta", "link", "title", "noscript");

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
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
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
            timeAttrs.put("android:textSize", "@dimen/melsaren_type_label_large");
            timeAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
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
            descAttrs.put("android:textSize", "@dimen/melsaren_type_label_large");
            descAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
            descAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(event, description, descAttrs, NativeNodeMetadata.source("j-calendar-event-description"));
        }
    }

    /**
     * Equal-width grid cell. A blank header becomes "Day", while a blank body cell stays empty.
     */
    private void renderCalendarGridText(NativeNode.Builder parent, String text, boolean header, NativeNodeMetadata metadata) {
        Map<String, String> attrs = baseAttrs("0dp", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeText");
        attrs.put("android:layout_weight", "1");
        attrs.put("android:text", firstNonBlank(text, header ? "Day" : ""));
        attrs.put("android:gravity", "center");
        attrs.put("android:layout_marginBottom", "0dp");
        if (header) {
            attrs.put("android:textStyle", "bold");
            attrs.put("android:textSize", "@dimen/melsaren_type_label_large");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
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
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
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
        rowAttrs.put("android:paddingEnd", "@dimen/melsaren_space_sm");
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
                    "android:layout_marginEnd", "@dimen/melsaren_space_md"), NativeNodeMetadata.source("j-tree-node-spacer"));
        }

        String icon = treeNodeIcon(element, warnings);
        if (!icon.isBlank()) {
            renderItemInlineText(row, icon, "j-tree-node-icon", false, false);
        }
        Map<String, String> labelAttrs = baseAttrs("0dp", "wrap_content");
        putStyle(labelAttrs, "@style/MelsarenNativeText");
        labelAttrs.put("android:layout_weight", "1");
        labelAttrs.put("android:text", treeNodeLabel(element, warnings));
        labelAttrs.put("android:layout_marginBottom", "0dp");
        if (treeNodeSelected(element)) {
            labelAttrs.put("android:textStyle", "bold");
        }
        // Label width 0dp with weight 1 fills the row after the toggle or spacer and the optional
        // icon.
        row.leaf("TextView", labelAttrs, metadata(element, interpolationBindings(element.children(), "android:text")));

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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        if (booleanAttr(element, "disabled") || booleanAttr(element, "aria-disabled")) {
            attrs.put("android:enabled", "false");
        }
        NativeNode.Builder row = parent.child("LinearLayout", attrs, metadata(element));

        Map<String, String> markerAttrs = baseAttrs("32dp", "32dp");
        putStyle(markerAttrs, "@style/MelsarenNativeText");
        // "*" is used when the entry has no icon.
        markerAttrs.put("android:text", firstNonBlank(timelineEntryIcon(element, warnings), "*"));
        markerAttrs.put("android:gravity", "center");
        markerAttrs.put("android:textStyle", "bold");
        markerAttrs.put("android:textColor", "@color/melsaren_color_on_primary");
        markerAttrs.put("android:background", androidBackgroundColor(timelineEntryColor(element), "primary"));
        markerAttrs.put("android:layout_marginEnd", "@dimen/melsaren_space_md");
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
            renderTextView(content, title, titleAttrs, NativeNodeMetadata.source("j-timeline-entry-title"));
        }
        String subtitle = timelineEntrySubtitle(element, warnings);
        if (!subtitle.isBlank()) {
            Map<String, String> subtitleAttrs = new LinkedHashMap<>();
            subtitleAttrs.put("android:textSize", "@dimen/melsaren_type_label_large");
            subtitleAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
            subtitleAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(content, subtitle, subtitleAttrs, NativeNodeMetadata.source("j-timeline-entry-subtitle"));
        }
        String body = timelineEntryBody(element, warnings);
        if (!body.isBlank()) {
            Map<String, String> bodyAttrs = new LinkedHashMap<>();
            bodyAttrs.put("android:layout_marginBottom", "0dp");
            // The body carries the interpolation bindings of the entry's children, so the title
            // and subtitle have none.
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        NativeNode.Builder panel = parent.child("LinearLayout", attrs, metadata(element));
        int before = panel.childCount();
        renderExpansionPanelChildren(panel, element.children(), warnings, actions, fallbackIslands);
        // When no child renders anything, the panel element itself is rendered as a single
        // expansion item.
        if (panel.childCount() == before) {
            renderExpansionItem(panel, element, warnings, actions, fallbackIslands);
        }
    }

}
