package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Android-native renderer boundary for Melsaren native mode.
 *
 * <p>Maps template nodes to Android-facing render commands: native widgets for
 * supported components, text nodes for bindings, actions as tag markers, and
 * warnings for content that needs Android resources.
 */
final class AndroidNativeRenderer {
    private static final Set<String> SKIPPED_TAGS = Set.of("script", "style", "head", "meta", "link", "title", "noscript");

    private void renderChatMessage(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putId(attrs, element);
        attrs.put("android:orientation", "horizontal");
        // Sent messages align to the end and received ones to the start. Both are vertically
        // centered in the row.
        attrs.put("android:gravity", chatMessageSent(element) ? "end|center_vertical" : "start|center_vertical");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        contentAttrs.put("android:padding", "@dimen/melsaren_space_sm");
        // Sent bubbles take their color from the color or data-color attribute, defaulting to
        // primary. Received bubbles always use the secondary container color.
        contentAttrs.put("android:background", chatMessageSent(element)
                ? colorResource(firstAttr(element, "color", "data-color"), "primary")
                : "@color/melsaren_color_secondary_container");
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
            stampAttrs.put("android:textSize", "@dimen/melsaren_type_label_large");
            stampAttrs.put("android:textColor", chatMessageSent(element)
                    ? "@color/melsaren_color_on_primary"
                    : "@color/melsaren_color_on_secondary_container");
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
        attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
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
        putStyle(attrs, "@style/MelsarenNativeText");
        attrs.put("android:text", initials(name, "J"));
        attrs.put("android:gravity", "center");
        attrs.put("android:textStyle", "bold");
        attrs.put("android:background", "@color/melsaren_color_secondary_container");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));

        Map<String, String> frameAttrs = baseAttrs("match_parent", height);
        // Setting minHeight to the same value as height keeps the frame from collapsing below it
        // when height resolves to wrap_content.
        frameAttrs.put("android:minHeight", height);
        frameAttrs.put("android:background", "@color/melsaren_color_secondary_container");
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
            labelAttrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
            labelAttrs.put("android:layout_marginBottom", "0dp");
            renderTextView(container, label, labelAttrs, NativeNodeMetadata.source("j-video-label"));
        }
        if (!source.isBlank()) {
            Map<String, String> sourceAttrs = new LinkedHashMap<>();
            sourceAttrs.put("android:textSize", "@dimen/melsaren_type_label_large");
            sourceAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
            sourceAttrs.put("android:layout_marginBottom", "0dp");
            // The source text takes its bindings from the media element's children, since that
            // element may differ from the outer one.
            renderTextView(container, source, sourceAttrs,
                    metadata(media, interpolationBindings(media.children(), "android:text")));
        }
    }

    private void renderVideoFrameLabel(NativeNode.Builder parent, String text, NativeNodeMetadata metadata) {
        Map<String, String> attrs = baseAttrs("match_parent", "match_parent");
        putStyle(attrs, "@style/MelsarenNativeText");
        // Blank text falls back to "Video", so the frame label is never empty.
        attrs.put("android:text", firstNonBlank(text, "Video"));
        attrs.put("android:gravity", "center");
        attrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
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
                sourceAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
                sourceAttrs.put("android:layout_marginBottom", "0dp");
                renderTextView(frame, "Parallax media: " + source, sourceAttrs,
                        NativeNodeMetadata.source("j-parallax-media"));
            }
        }

        // The content layer is added after the media, so it draws over it inside the frame.
        Map<String, String> contentAttrs = baseAttrs("match_parent", "match_parent");
        contentAttrs.put("android:orientation", "vertical");
        contentAttrs.put("android:gravity", parallaxGravity(element));
        contentAttrs.put("android:padding", "@dimen/melsaren_space_md");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
        attrs.put("android:padding", booleanAttr(element, "dense") || classContains(element, "j-calendar--dense")
                ? "@dimen/melsaren_space_sm"
                : "@dimen/melsaren_space_md");
        if (booleanAttr(element, "bordered") || classContains(element, "j-calendar--bordered")) {
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
        }
        NativeNode.Builder calendar = parent.child("LinearLayout", attrs, metadata(element));

        // hasDescendantClass looks at the whole subtree, so a header nested at any depth
        // suppresses this standalone title. The header then supplies its own weighted title.
        if (!hasDescendantClass(element, "j-calendar__header")) {
            renderCalendarTitle(calendar, calendarTitle(element, warnings), NativeNodeMetadata.source("j-calendar-title"), false);
        }

        // This fallback is independent of the title rendered above. A calendar with no header
        // class and no renderable children gets the styled title plus this plain text carrying the
        // element's own metadata.
        int before = calendar.childCount();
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        putStyle(attrs, "@style/MelsarenNativeText");
        if (weighted) {
            attrs.put("android:layout_weight", "1");
        }
        attrs.put("android:text", normalized);
        attrs.put("android:textStyle", "bold");
        attrs.put("android:textSize", "@dimen/melsaren_type_title_medium");
        attrs.put("android:layout_marginBottom", "0dp");
        parent.leaf("TextView", attrs, metadata);
    }

    private void renderCalendarNavButton(
            NativeNode.Builder parent,
            TemplateNode.Element element,
            Set<String> warnings,
            Set<String> actions) {
        Map<String, String> attrs = baseAttrs("wrap_content", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeButton");
        attrs.put("android:text", firstNonBlank(
                textContent(element.children(), warnings),
                firstAttr(element, "aria-label", "label"),
                "Calendar"));
        attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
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

}
