package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AndroidNativeRenderer {
    private static final Set<String> SKIPPED_TAGS = Set.of(
            "script", "style", "head", "meta", "link", "title", "noscript");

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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        // Interpolations among the children bind to android:rating, so the rating can come from an
        // expression.
        parent.leaf("RatingBar", attrs, metadata(element, interpolationBindings(element.children(), "android:rating")));
    }

    private void renderPopupEdit(NativeNode.Builder parent, TemplateNode.Element element, Set<String> warnings) {
        Map<String, String> attrs = baseAttrs("match_parent", "wrap_content");
        putStyle(attrs, "@style/MelsarenNativeInput");
        putId(attrs, element);
        putIfNotBlank(attrs, "android:hint", firstAttr(element, "label", "placeholder", "aria-label", "title"));
        // An explicit value attribute wins. Otherwise the element's text content becomes the
        // initial text.
        attrs.put("android:text", firstNonBlank(firstAttr(element, "value", "model-value", "text"), textContent(element.children(), warnings)));
        // Single-line unless the multiline attribute is present.
        attrs.put("android:singleLine", booleanAttr(element, "multiline") ? "false" : "true");
        putIfNotBlank(attrs, "android:enabled", disabledValue(element));
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        swatchAttrs.put("android:layout_marginEnd", "@dimen/melsaren_space_sm");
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
            putStyle(buttonAttrs, "@style/MelsarenNativeButton");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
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
        attrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_sm");
        // Inset indents only the start side.
        if (booleanAttr(element, "inset")) {
            attrs.put("android:layout_marginStart", "@dimen/melsaren_space_lg");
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
        attrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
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
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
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
        putStyle(attrs, "@style/MelsarenNativeText");
        attrs.put("android:text", normalized);
        attrs.put("android:padding", "@dimen/melsaren_space_sm");
        // A minimum width keeps narrow cells readable when shrinkColumns squeezes the table.
        attrs.put("android:minWidth", "72dp");
        if (header) {
            attrs.put("android:textStyle", "bold");
            attrs.put("android:background", "@color/melsaren_color_secondary_container");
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
        wrapperAttrs.put("android:layout_marginBottom", "@dimen/melsaren_space_md");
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
            controlAttrs.put("android:layout_marginTop", "@dimen/melsaren_space_sm");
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
}
