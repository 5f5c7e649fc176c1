/*
 * Tests the Android export rules by rendering small `j-*` component markup with
 * `AndroidNativeRenderer`. Each test reads the resulting XML back through `Layout`, or walks the
 * `NativeNode` tree, and compares view attributes with the recorded actions, warnings, fallback
 * islands and bindings. Parameterised cases give an input next to its expected output, so each row
 * is a worked example of one rule. An empty expected string in a row means nothing is produced for
 * it.
 */
package io.melsaren.nativeui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules the jobs rest on: actions, fallback islands, binding ids, and the component rules. */
class AndroidNativeRendererRulesTest {
    /**
     * The warning text is built by filling `%s` with the raw click expression, so the check needs
     * the exact input string.
     */
    private static final String COMPLEX = "Native Android export cannot bind complex click expression '%s'.";

    /**
     * A bare name, or a name followed by empty parentheses, binds; `save()` becomes `save`.
     * Arguments, operators, a leading digit or a second call bind nothing.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "save|save",
        "save()|save",
        "cart.add-item|cart.add-item",
        "_x9|_x9",
        "save(1)|''",
        "a + b|''",
        "9lives|''",
        "go()()|''",
    })
    void bindsOnlySimpleClickExpressions(String expression, String tag) {
        NativeRenderResult result = new AndroidNativeRenderer().render("<j-button @click=\"" + expression + "\">Go</j-button>");

        // Without a tag the button carries no `android:tag` attribute at all, rather than an empty
        // one.
        assertEquals(tag.isEmpty() ? List.of() : List.of(tag), Layout.of(result.xml()).values("Button", "android:tag"));
        assertEquals(tag.isEmpty() ? List.of() : List.of(tag), result.actions());
        // The warning is expected exactly when the expression was refused, and never for a bound
        // one.
        assertEquals(tag.isEmpty(), result.warnings().contains(String.format(COMPLEX, expression)));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "data-action=\"toast.show\" data-message=\" Hi there \"|toast.show?message=Hi%20there|toast.show",
        "data-action=\"nav.go\" data-native-route=\"/a\" @click=\"save\"|nav.go?route=%2Fa|nav.go",
        "data-action=\"location.assign\" href=\"/docs\"|location.assign?route=%2Fdocs|location.assign",
        "data-action=\"app.openUrl\" data-url=\"https://x\" href=\"https://y\"|app.openUrl?url=https%3A%2F%2Fx|app.openUrl",
        "data-action=\"a\" message=\"m\" data-native-payload-message=\"z\" data-native-payload-k=\"v\"|a?message=m&k=v|a",
        "href=\"https://a.b\" data-message=\"x\"|https://a.b|''",
        "to=\"#/home\" data-message=\"x\"|#/home|''",
    })
    void buildsActionTagsWithTheirPayload(String attributes, String tag, String action) {
        NativeRenderResult result = new AndroidNativeRenderer().render("<j-button " + attributes + ">Go</j-button>");

        assertEquals(List.of(tag), Layout.of(result.xml()).values("Button", "android:tag"));
        assertEquals(action.isEmpty() ? List.of() : List.of(action), result.actions());
    }

    /**
     * Island numbers count across all islands in document order. The view id uses `id` when
     * present, then a lower-cased `name` with spaces as underscores, then the tag with hyphens as
     * underscores.
     */
    @Test
    void numbersFallbackIslandsAndNormalisesTheirPolicy() {
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<j-map></j-map><j-map id=\"m\"></j-map><j-chart name=\"Sales Chart\""
                + " data-native-bridge-actions=\" a, b,,a \" data-native-bridge-payloads=\"save : id, ,id,name; save:id,name;delete\""
                + " data-state=\"user.id, items[0]\" data-native-fallback-origin=\"https://x\" v-if=\"visible\" @click=\"go(1)\">"
                + "<p :title=\"a + b\">{{ total }} x &amp; y {{ total }}</p></j-chart>");

        List<MelsarenNativeFallbackIsland> islands = result.fallbackIslands();
        assertEquals(List.of("melsaren_fallback_j_map_1", "melsaren_fallback_m_2", "melsaren_fallback_sales_chart_3"),
            islands.stream().map(MelsarenNativeFallbackIsland::viewId).toList());
        assertEquals(List.of("@+id/melsaren_fallback_j_map_1", "@+id/melsaren_fallback_m_2", "@+id/melsaren_fallback_sales_chart_3"),
            Layout.of(result.xml()).values("TextView", "android:id"));
        // Actions are trimmed, blanks dropped and repeats removed, giving `a`,`b`. "save : id,
        // ,id,name" normalises to `save:id,name`, which makes the second save entry a duplicate.
        // The state names come from `v-if`, from `data-state` and from the interpolation, which is
        // listed once, while `items[0]` is not kept.
        assertEquals(new MelsarenNativeFallbackPolicy(
            "https://x", List.of("a", "b"), List.of("save:id,name", "delete"), List.of("visible", "user.id", "total"), List.of()
        ), islands.get(2).policy());
        // The stored markup keeps the attribute text and the `&amp;` entity as written, but
        // `@click` now precedes `v-if`.
        assertEquals("<j-chart name=\"Sales Chart\" data-native-bridge-actions=\" a, b,,a \""
            + " data-native-bridge-payloads=\"save : id, ,id,name; save:id,name;delete\" data-state=\"user.id, items[0]\""
            + " data-native-fallback-origin=\"https://x\" @click=\"go(1)\" v-if=\"visible\">"
            + "<p :title=\"a + b\">{{ total }} x &amp; y {{ total }}</p></j-chart>", islands.get(2).sourceMarkup());
    }

    /**
     * The explicit id `melsaren-binding-1` maps to `melsaren_binding_1`, so generated ids skip 1.
     * The paragraph gets 2 and the input 3, while the plain paragraph gets no id.
     */
    @Test
    void generatesBindingIdsThatNoViewUses() {
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<p>{{ a }}</p><j-button id=\"melsaren-binding-1\" @click=\"go\">Go</j-button><j-input v-model=\"b\"></j-input><p>plain</p>");

        assertEquals(List.of("melsaren_binding_2", "melsaren_binding_1", "melsaren_binding_3"),
            result.bindings().stream().map(AndroidNativeBindingPlan.ViewBinding::viewId).toList());
        assertEquals(List.of("@+id/melsaren_binding_2", "@+id/melsaren_binding_1", "@+id/melsaren_binding_3"),
            Layout.of(result.xml()).values("*", "android:id"));
    }

    /**
     * A `max` of 0 falls back to 100, `aria-valuemax` supplies 60, and a value of 150 is clamped
     * to the max of 120. A slide `width` of 300 gives 300dp and `data-width` 50% gives 280dp.
     */
    @Test
    void givesProgressAndSizesValuesAndroidAccepts() {
        Layout layout = Layout.render("<j-progress value=\"30\" aria-valuemax=\"60\"></j-progress>"
            + "<j-progress value=\"50\" max=\"0\"></j-progress><j-progress value=\"150\" max=\"120\"></j-progress>"
            + "<j-carousel><j-carousel-slide width=\"300\" data-native-min-height=\"120\">A</j-carousel-slide>"
            + "<j-carousel-slide data-width=\"50%\">B</j-carousel-slide></j-carousel>"
            + "<j-map data-native-min-height=\"120\"></j-map>");

        assertEquals(List.of("60", "100", "120"), layout.values("ProgressBar", "android:max"));
        assertEquals(List.of("30", "50", "120"), layout.values("ProgressBar", "android:progress"));
        List<String> slideWidths = layout.values("LinearLayout", "android:layout_width");
        // Only widths ending in dp are compared, which leaves out the other `LinearLayout` widths.
        assertEquals(List.of("300dp", "280dp"), slideWidths.stream().filter(width -> width.endsWith("dp")).toList());
        assertEquals(List.of("120dp", "96dp", "120dp"), layout.values("*", "android:minHeight"));
    }

    /**
     * With no colour and with danger, the badge text takes `on_error`, while primary takes
     * `on_primary`. An avatar source may come from `data-native-src`, `native-src` or
     * `android-src`.
     */
    @Test
    void matchesBadgeTextAndAvatarSourcesToTheirComponent() {
        Layout layout = Layout.render("<j-badge>1</j-badge><j-badge color=\"danger\">2</j-badge><j-badge color=\"primary\">3</j-badge>"
            + "<j-avatar data-native-src=\"@drawable/a\"/><j-avatar native-src=\"@drawable/b\"/>"
            + "<j-avatar android-src=\"@mipmap/c\"/><j-avatar/>");

        assertEquals(List.of("@color/melsaren_color_on_error", "@color/melsaren_color_on_error", "@color/melsaren_color_on_primary"),
            layout.values("TextView", "android:textColor").subList(0, 3));
        assertEquals(List.of("@drawable/a", "@drawable/b", "@mipmap/c"), layout.values("ImageView", "android:src"));
        // The avatar with no source is expected as a `TextView` with text J, 40dp wide.
        assertEquals("40dp", layout.view("TextView", "J").getAttribute("android:layout_width"));
    }

    /**
     * A label that lacks the icon word gets it prefixed, and a `data-panel` adds a second text.
     * Pagination lists the first and last page buttons outside Prev and Next unless `boundary` is
     * false. Page 10 with max 5 shows 8 to 12 between ellipses, and page 20 shifts the window to
     * 15–19. Hidden crumbs are dropped, crumbs inside `template` are kept, and "/" separates
     * linked crumbs.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "<j-fab icon=\"add\" label=\"add item\"></j-fab>|add item",
        "<j-fab icon=\"add\" label=\"item\"></j-fab>|add item",
        "<j-tab-panel label=\"Mails\"></j-tab-panel>|Mails",
        "<j-tab-panel label=\"Mails\" data-panel=\"inbox\"></j-tab-panel>|Mails,inbox",
        "<j-tab-panel></j-tab-panel>|Panel",
        "<j-calendar></j-calendar>|Calendar",
        "<j-tree><j-tree-node>Docs<j-tree-node>Intro</j-tree-node></j-tree-node></j-tree>|chevron_right,Docs,Intro",
        "<j-tree><j-tree-node>Docs<template><j-tree-node>A</j-tree-node></template></j-tree-node></j-tree>|chevron_right,Docs,A",
        "<j-pagination pages=\"5\"></j-pagination>|1,Prev,2,3,4,Next,5",
        "<j-pagination pages=\"5\" boundary=\"false\"></j-pagination>|Prev,1,2,3,4,5,Next",
        "<j-pagination pages=\"1\"></j-pagination>|1,Prev,Next",
        "<j-pagination pages=\"20\" page=\"10\" max=\"5\"></j-pagination>|1,Prev,...,8,9,10,11,12,...,Next,20",
        "<j-pagination pages=\"20\" page=\"20\" max=\"5\"></j-pagination>|1,Prev,...,15,16,17,18,19,Next,20",
        "<j-breadcrumbs><j-breadcrumb label=\"Home\" to=\"/\"/><j-breadcrumb label=\"Draft\" style=\"display:none\"/></j-breadcrumbs>|Home",
        "<j-breadcrumbs><j-breadcrumb label=\"Home\" to=\"/\"/><template><j-breadcrumb label=\"Docs\" to=\"/docs\"/>"
            + "<j-breadcrumb label=\"API\"/></template></j-breadcrumbs>|Home,/,Docs,/,API",
    })
    void showsEachLabelOnce(String markup, String texts) {
        // `texts` gathers every `android:text` in document order, so the rows check both the order
        // and that no label repeats.
        assertEquals(List.of(texts.split(",")), Layout.render(markup).texts());
    }

    @Test
    void bindsTheTimelineTextThatShowsTheInterpolation() {
        NativeTreeResult tree = new AndroidNativeRenderer().renderTree(
            "<j-timeline-entry>{{ ev.name }}</j-timeline-entry><j-timeline-entry title=\"Due\">{{ ev.note }}</j-timeline-entry>");

        // The entries sit under the first child of the root.
        List<NativeNode> entries = tree.root().children().get(0).children();
        NativeNode title = entries.get(0).children().get(1).children().get(0);
        assertEquals("{{ ev.name }}", title.attributes().get("android:text"));
        assertEquals(List.of(NativeBinding.interpolation("ev.name", "android:text")), title.metadata().bindings());
        // With a title, the first content view carries the title and no binding, and the
        // interpolation moves to the second.
        List<NativeNode> dueContent = entries.get(1).children().get(1).children();
        assertEquals(List.of(), dueContent.get(0).metadata().bindings());
        assertEquals("{{ ev.note }}", dueContent.get(1).attributes().get("android:text"));
        assertEquals(List.of(NativeBinding.interpolation("ev.note", "android:text")), dueContent.get(1).metadata().bindings());
    }

    @Test
    void bindsEachTreeNodeLabelToItsOwnText() {
        // The second argument is the route that every `ViewBinding` records.
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<j-tree><j-tree-node>{{ a.name }}<j-tree-node>{{ b.name }}</j-tree-node></j-tree-node></j-tree>", "/t");

        // Nested nodes each bind their own label, numbered in document order.
        assertEquals(List.of(
            new AndroidNativeBindingPlan.ViewBinding("/t", "melsaren_binding_1", NativeBinding.interpolation("a.name", "android:text")),
            new AndroidNativeBindingPlan.ViewBinding("/t", "melsaren_binding_2", NativeBinding.interpolation("b.name", "android:text"))
        ), result.bindings());
        // Index 1 is used because the assertion expects another `TextView` text ahead of the first
        // label.
        assertEquals("{{ a.name }}", Layout.of(result.xml()).values("TextView", "android:text").get(1));
    }
}
