package io.melsaren.nativeui;

import io.melsaren.template.TemplateNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AndroidNativeRenderer {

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

    private static String integerAttr(TemplateNode.Element element, String name, int fallback) {
        return String.valueOf(integerValue(attr(element, name), fallback));
    }

    /**
     * The value is clamped to 0..max, and a missing or non-positive max becomes 100. Value "150"
     * with max "120" gives "120"; "-5" gives "0".
     */
    private static String integerPercent(String value, String max) {
        int maxValue = integerValue(max, 100);
        if (maxValue <= 0) {
            maxValue = 100;
        }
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
        return "@color/melsaren_color_secondary_container";
    }

    private static String alertTextColor(TemplateNode.Element element) {
        String color = firstAttr(element, "color", "type", "status");
        return "error".equals(normalizeTag(color))
                ? "@color/melsaren_color_on_error"
                : "@color/melsaren_color_on_secondary_container";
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
            case "j-header", "j-footer", "j-bar" -> "@dimen/melsaren_space_sm";
            case "j-page-sticky", "j-page-scroller" -> "0dp";
            default -> "@dimen/melsaren_space_md";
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
        return "error".equals(normalizeTag(color)) ? "@color/melsaren_color_on_error" : "@color/melsaren_color_on_primary";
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
            case "outline" -> "@color/melsaren_color_outline";
            case "secondary-container" -> "@color/melsaren_color_secondary_container";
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
            case "j-card", "j-section", "section", "article", "main" -> "@dimen/melsaren_space_md";
            case "j-row", "j-col", "j-list-item", "li" -> "@dimen/melsaren_space_sm";
            default -> "@dimen/melsaren_space_sm";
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
