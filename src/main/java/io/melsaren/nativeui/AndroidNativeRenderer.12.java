package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class AndroidNativeRenderer {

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
            default -> "@color/melsaren_color_secondary_container";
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
        return "@color/melsaren_color_on_secondary_container";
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

}
