package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps template navigation, list and message elements to Android view nodes built from
 * LinearLayout, Button and TextView.
 */
final class AndroidNativeRenderer {

  /**
   * These are tags with no visible content. They are compared after normalizeTag.
   */
  private static final Set<String> SKIPPED_TAGS = Set.of(
      "script",
      "style",
      "head",
      "meta",
      "link",
      "title",
      "noscript");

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
    attrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    for (TemplateNode child : children) {
      // Text and interpolation children of breadcrumbs are dropped; only elements produce output.
      if (!(child instanceof TemplateNode.Element childElement)) {
        continue;
      }
      String tag = normalizeTag(childElement.tag());
      if ("template".equals(tag) || "slot".equals(tag)) {
        renderBreadcrumbsChildren(parent, childElement.children(), separator, warnings, actions, fallbackIslands);
      } else if ("j-breadcrumb".equals(tag)) {
        crumbs.add(childElement);
      } else if (!SKIPPED_TAGS.contains(tag) && !isHidden(childElement)) {
        renderNode(parent, childElement, warnings, actions, fallbackIslands);
      }
    }
    // Crumbs are rendered after the other children, with a separator between each pair.
    for (int i = 0; i < crumbs.size(); i++) {
      renderBreadcrumb(parent, crumbs.get(i), warnings, actions);
      if (i < crumbs.size() - 1) {
        renderBreadcrumbSeparator(parent, separator);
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
    putStyle(attrs, "@style/MelsarenNativeText");
    attrs.put("android:text", separator);
    attrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
    attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
    attrs.put("android:layout_marginStart", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    int half = maxVisible / 2;
    // Integer halving skews even windows backwards. With max 4, half is 2, so two pages come
    // before the current page and one comes after.
    int start = Math.max(1, current - half);
    int end = Math.min(pages, start + maxVisible - 1);
    // Re-anchoring start on end fills the window when it hits the last page. For example, pages
    // 20, current 19, max 7: half 3, start 16, end 20, then start becomes 14, so pages 14 to 20
    // show.
    start = Math.max(1, end - maxVisible + 1);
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
    if (boundary) {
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
    putStyle(attrs, "@style/MelsarenNativeText");
    attrs.put("android:text", text);
    attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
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
    putStyle(attrs, "@style/MelsarenNativeButton");
    // Blank text falls back to "Navigate", so a button never renders empty.
    attrs.put("android:text", firstNonBlank(text, "Navigate"));
    attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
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
      attrs.put("android:background", "@color/melsaren_color_secondary_container");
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
    attrs.put("android:padding", booleanAttr(element, "dense") ? "6dp" : "@dimen/melsaren_space_sm");
    attrs.put("android:layout_marginBottom", "0dp");
    if (booleanAttr(element, "active") || booleanAttr(element, "selected")) {
      attrs.put("android:background", "@color/melsaren_color_secondary_container");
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
      attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_md");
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
    putStyle(attrs, "@style/MelsarenNativeText");
    putId(attrs, element);
    attrs.put("android:text", text);
    attrs.put("android:layout_marginBottom", "0dp");
    if (caption || overline) {
      attrs.put("android:textSize", "@dimen/melsaren_type_label_large");
      attrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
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
    putStyle(attrs, "@style/MelsarenNativeText");
    attrs.put("android:text", normalized);
    attrs.put("android:layout_marginBottom", "0dp");
    if (!fillWidth) {
      attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_md");
    }
    if (caption) {
      attrs.put("android:textSize", "@dimen/melsaren_type_label_large");
      attrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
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
    attrs.put("android:background", "@color/melsaren_color_secondary_container");
    NativeNode.Builder container = parent.child("LinearLayout", attrs, metadata(element));
    renderMessageContainerChildren(container, element, warnings, actions, fallbackIslands, "Banner", "@color/melsaren_color_on_secondary_container");
  }
}
