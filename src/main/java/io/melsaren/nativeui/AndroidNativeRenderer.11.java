package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import io.melsaren.template.TemplateNode.Directive;
import io.melsaren.template.TemplateNode.Element;
import io.melsaren.template.TemplateNode.EventBinding;
import io.melsaren.template.TemplateNode.Interpolation;
import io.melsaren.template.TemplateNode.Text;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Renders template elements into Android native views.
 */
final class AndroidNativeRenderer {
  /**
   * Tags rendered as layout containers. They are never treated as component islands.
   */
  private static final Set<String> CONTAINER_TAGS = Set.of(
      "j-app",
      "j-page",
      "j-view",
      "j-layout",
      "j-stack",
      "j-section",
      "j-card",
      "j-card-section",
      "j-card-actions",
      "j-row",
      "j-col",
      "j-toolbar",
      "j-list",
      "main",
      "section",
      "article",
      "div",
      "aside",
      "header",
      "footer",
      "nav",
      "ul",
      "ol",
      "li"
  );

  /**
   * Non-visual tags that are left out of rebuilt source markup.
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
   * Counts generated carousel ids for this renderer instance. The first generated id is
   * "melsaren_carousel_1".
   */
  private int generatedCarouselIds;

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
    putStyle(attrs, "@style/MelsarenNativeButton");
    putId(attrs, element);
    putCarouselControlTag(attrs, element, carouselId, warnings, actions);
    attrs.put("android:text", label(element, "Control", warnings));
    attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
    parent.leaf("Button", attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  /**
   * Accepts a null element. In that case the defaults of 280dp width and 96dp minimum height
   * apply.
   */
  private Map<String, String> carouselSlideAttrs(Element element) {
    Map<String, String> attrs = baseAttrs(
        element == null ? "280dp" : firstNonBlank(firstAttr(element, "data-native-width", "data-width", "width"), "280dp"),
        "wrap_content");
    putStyle(attrs, "@style/MelsarenNativeCard");
    attrs.put("android:orientation", "vertical");
    attrs.put("android:padding", "@dimen/melsaren_space_md");
    attrs.put("android:minHeight", element == null
        ? "96dp"
        : firstNonBlank(firstAttr(element, "data-native-min-height", "data-min-height"), "96dp"));
    attrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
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
      putIfNotBlank(attrs, "android:minHeight", firstNonBlank(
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
    putStyle(attrs, "@style/MelsarenNativeText");
    attrs.put("android:text", normalized);
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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

}
