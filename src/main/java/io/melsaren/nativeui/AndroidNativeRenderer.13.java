package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/*
 * Helper logic that reads template elements and turns them into native UI values: calendar events,
 * tree nodes, timeline entries, expansion items, pull-to-refresh, option groups, and binding or
 * directive support checks.
 */
final class AndroidNativeRenderer {
  /**
   * Tags whose text can be bound natively; see supportsNativeTextBinding.
   */
  private static final Set<String> TEXT_TAGS = Set.of("h1", "h2", "h3", "h4", "h5", "h6", "p", "span",
      "small", "strong", "em", "label", "time", "code", "pre", "a");
  /**
   * These tags never render. They are skipped both in text extraction and in tree child
   * collection.
   */
  private static final Set<String> SKIPPED_TAGS = Set.of("script", "style", "head", "meta", "link", "title",
      "noscript");

  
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
        textContent(element.children(), warnings),
        "Tree node");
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

}
