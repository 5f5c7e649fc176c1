package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AndroidNativeRenderer {

  /**
   * These are shared container attributes for message-style components: a vertical stack with
   * medium padding and bottom spacing. Callers add their own background and description.
   */
  private Map<String, String> messageContainerAttrs(TemplateNode.Element element, Set<String> warnings, Set<String> actions) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:padding", "@dimen/melsaren_space_md");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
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
    attrs.put("android:padding", "@dimen/melsaren_space_sm");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
    attrs.put("android:contentDescription", dialogTitleText(element, warnings));
    attrs.put("android:elevation", "8dp");
    // The dialog description is taken from its title text, so it is announced even when no title
    // view is rendered.
    var dialog = parent.child("LinearLayout", attrs, metadata(element));
    int before = dialog.childCount();
    renderChildren(dialog, element.children(), warnings, actions, fallbackIslands);
    // If the children render nothing, the same element is rendered again as a panel. That panel
    // then falls back to a title and content built from this element.
    if (dialog.childCount() == before) {
      renderDialogPanel(dialog, element, warnings, actions, fallbackIslands);
    }
  }

  private void renderDialogPanel(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putStyle(attrs, "@style/MelsarenNativeCard");
    attrs.put("android:orientation", "vertical");
    attrs.put("android:padding", "@dimen/melsaren_space_md");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
    putIfNotBlank(attrs, "android:contentDescription", dialogTitleText(element, warnings));
    var panel = parent.child("LinearLayout", attrs, metadata(element));
    int before = panel.childCount();
    renderChildren(panel, element.children(), warnings, actions, fallbackIslands);
    // The fallback builds the title and body from this element's own text, which suits a bare
    // dialog or panel with no structured children.
    if (panel.childCount() == before) {
      renderDialogTitle(panel, element, warnings);
      renderDialogContent(panel, element, warnings, actions, fallbackIslands);
    }
  }

  private void renderDialogHeader(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "horizontal");
    attrs.put("android:gravity", "center_vertical");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:textSize", "@dimen/melsaren_type_title_medium");
    attrs.put("android:layout_marginBottom", "0dp");
    renderTextView(parent, title, attrs, metadata(element, interpolationBindings(element.children(), "android:text")));
  }

  private void renderDialogContent(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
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
    attrs.put("android:padding", "@dimen/melsaren_space_md");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
    attrs.put("android:background", "@color/melsaren_color_secondary_container");
    // The description matches the visible message, with "Snackbar" as the fallback.
    attrs.put("android:contentDescription", feedbackMessage(element, "Snackbar", warnings));
    var snackbar = parent.child("LinearLayout", attrs, metadata(element));
    var messageAttrs = new LinkedHashMap<String, String>();
    // A width of 0dp with weight 1 makes the message fill the space left in the horizontal row,
    // which pushes the optional action button to the end.
    messageAttrs.put("android:layout_width", "0dp");
    messageAttrs.put("android:layout_weight", "1");
    messageAttrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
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
    putStyle(attrs, "@style/MelsarenNativeText");
    putId(attrs, element);
    attrs.put("android:text", feedbackMessage(element, "Tooltip", warnings));
    attrs.put("android:textSize", "@dimen/melsaren_type_label_large");
    attrs.put("android:textColor", "@color/melsaren_color_on_secondary_container");
    attrs.put("android:background", "@color/melsaren_color_secondary_container");
    attrs.put("android:paddingLeft", "@dimen/melsaren_space_sm");
    attrs.put("android:paddingRight", "@dimen/melsaren_space_sm");
    attrs.put("android:paddingTop", "2dp");
    attrs.put("android:paddingBottom", "2dp");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginBottom", "j-lazy".equals(tag) ? "@dimen/melsaren_space_sm" : "0dp");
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
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
      attrs.put("android:max", integerAttr(element, "max", 100));
      attrs.put("android:progress", integerPercent(value, firstAttr(element, "max", "aria-valuemax")));
    }
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
    attrs.put("android:contentDescription", loadingLabel(element, tag, warnings));
    parent.leaf("ProgressBar", attrs, metadata(element));
  }

  private void renderInnerLoading(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings, Set<String> actions, List<MelsarenNativeFallbackIsland> fallbackIslands) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    putTag(attrs, element, warnings, actions);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:gravity", "center");
    attrs.put("android:padding", "@dimen/melsaren_space_md");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
    parent.leaf("SeekBar", attrs, metadata(element));
  }

  private void renderRange(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
    var attrs = baseAttrs("match_parent", "wrap_content");
    putId(attrs, element);
    attrs.put("android:orientation", "vertical");
    attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
}
