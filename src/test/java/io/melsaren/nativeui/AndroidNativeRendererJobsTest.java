/*
 * Runs the renderer end to end on small templates and checks what a host app would receive. Each
 * test gives markup to render or renderTree. It then inspects the NativeNode tree, a text outline
 * of it, or the XML read through Layout as W3C DOM elements. The component strings each group one
 * family, and outline requires no fallback island, so every tag in them must be drawn natively.
 * The last test joins all the families and checks that each style, color and dimen reference
 * resolves in the bundled values resource.
 */
package io.melsaren.nativeui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** One test for each job of the export, run as a host app runs the renderer. */
class AndroidNativeRendererJobsTest {
    /**
     * Form components in document order; the j-field pair covers both a required field with a hint
     * and a field whose error replaces its hint.
     */
    private static final String FORMS = "<j-input label=\"Email\" type=\"email\"></j-input><j-input type=\"password\"></j-input>"
        + "<j-textarea label=\"Notes\" rows=\"5\"></j-textarea><j-editor label=\"Body\" value=\"hi\"></j-editor>"
        + "<j-select label=\"Pick\"></j-select><j-option-group label=\"Size\"><j-option>S</j-option>"
        + "<j-option checked>M</j-option></j-option-group><j-field label=\"Name\" hint=\"Your name\" required>"
        + "<j-input></j-input></j-field><j-field label=\"Age\" error=\"Too young\" hint=\"x\"></j-field>"
        + "<j-checkbox label=\"Agree\" checked></j-checkbox><j-radio label=\"A\"></j-radio><j-toggle label=\"On\"></j-toggle>"
        + "<j-file @click=\"pick\"></j-file><j-uploader label=\"Files\" accept=\".png\"></j-uploader>"
        + "<j-slider min=\"10\" max=\"50\" value=\"30\"></j-slider><j-range min=\"0\" max=\"10\"></j-range>"
        + "<j-knob value=\"3\"></j-knob><j-rating max=\"5\" value=\"3\"></j-rating><j-color-picker value=\"#ff0000\"></j-color-picker>"
        + "<j-date-picker></j-date-picker><j-time-picker></j-time-picker><j-popup-edit value=\"x\"></j-popup-edit>";
    /**
     * Action components, including a route button and a dropdown whose item has a click handler.
     */
    private static final String ACTION_COMPONENTS = "<j-button-group><j-button @click=\"a\">A</j-button><j-button to=\"/b\">B</j-button>"
        + "</j-button-group><j-button-dropdown label=\"More\"><j-item @click=\"x\">X</j-item></j-button-dropdown>"
        + "<j-button-toggle label=\"Bold\"></j-button-toggle><j-fab icon=\"add\" @click=\"add\">"
        + "<j-fab-action label=\"Edit\" @click=\"edit\"></j-fab-action></j-fab>";
    /**
     * Navigation and page-frame components; the breadcrumbs cover one with a route and one
     * without.
     */
    private static final String NAVIGATION = "<j-tabs><j-tab name=\"a\" label=\"A\"></j-tab><j-route-tab to=\"/b\" label=\"B\">"
        + "</j-route-tab></j-tabs><j-tab-panels><j-tab-panel name=\"a\">Pa</j-tab-panel></j-tab-panels><j-breadcrumbs>"
        + "<j-breadcrumb label=\"Home\" to=\"/\"></j-breadcrumb><j-breadcrumb label=\"Docs\"></j-breadcrumb></j-breadcrumbs>"
        + "<j-pagination pages=\"3\"></j-pagination><j-menu><j-item @click=\"open\">Open</j-item></j-menu>"
        + "<j-dropdown label=\"D\"><j-item>I</j-item></j-dropdown><j-stepper><j-step title=\"One\"></j-step>"
        + "<j-stepper-navigation></j-stepper-navigation></j-stepper><j-drawer><p>Nav</p></j-drawer><j-toolbar>"
        + "<j-toolbar-title>App</j-toolbar-title></j-toolbar><j-header>H</j-header><j-footer>F</j-footer><j-bar>B</j-bar>"
        + "<j-page-container><j-page-sticky>S</j-page-sticky></j-page-container>";
    /**
     * Lists and tables, including a plain HTML table with a thead and a j-markup-table with bare
     * rows.
     */
    private static final String LISTS = "<j-list><j-item @click=\"open\"><j-item-section><j-item-label>L1</j-item-label>"
        + "</j-item-section></j-item></j-list><table><thead><tr><th>H</th></tr></thead><tr><td>C</td></tr></table>"
        + "<j-table><j-tr><j-td>T</j-td></j-tr></j-table><j-markup-table><tr><td>M</td></tr></j-markup-table>"
        + "<j-virtual-scroll><p>V</p></j-virtual-scroll>";
    /**
     * Media and display components whose images all use drawable or mipmap sources, so rendering
     * them must give no warnings.
     */
    private static final String MEDIA = "<img src=\"@drawable/a\" alt=\"A\"><j-img src=\"@mipmap/b\"></j-img><j-avatar>AB</j-avatar>"
        + "<j-badge>3</j-badge><j-chip selected>C</j-chip><j-icon name=\"home\"></j-icon>"
        + "<j-chat-message name=\"Ann\" text=\"Hi\" sent></j-chat-message><j-video src=\"https://v/x.mp4\"></j-video>"
        + "<j-responsive><p>R</p></j-responsive><j-parallax src=\"@drawable/p\"><h2>P</h2></j-parallax>"
        + "<j-carousel id=\"hero\"><j-carousel-slide>One</j-carousel-slide><j-carousel-control direction=\"prev\">Prev"
        + "</j-carousel-control></j-carousel><j-separator></j-separator><hr><j-space></j-space><j-skeleton></j-skeleton>";
    /**
     * Calendar, tree, timeline and expansion components, with a calendar written both as
     * j-calendar tags and as rendered HTML with j-calendar classes.
     */
    private static final String CALENDAR_TREE_TIMELINE = "<j-calendar title=\"March\"><j-calendar-event title=\"Standup\" start=\"9:00\""
        + " end=\"9:15\"></j-calendar-event></j-calendar><div class=\"j-calendar\"><div class=\"j-calendar__header\">"
        + "<span class=\"j-calendar__title\">May</span></div><div class=\"j-calendar__weekdays\"><span class=\"j-calendar__weekday\">Mo</span></div>"
        + "<div class=\"j-calendar__grid\"><div class=\"j-calendar__day\" data-date=\"2026-05-01\"><div class=\"j-calendar__events\">"
        + "<div class=\"j-calendar-event\">Gym</div></div></div></div><div class=\"j-calendar__agenda\">"
        + "<div class=\"j-calendar__agenda-item\">Lunch</div></div></div><j-tree><j-tree-node label=\"A\">"
        + "<j-tree-node label=\"B\"></j-tree-node></j-tree-node></j-tree><j-timeline><j-timeline-entry title=\"Born\""
        + " subtitle=\"1990\">Body</j-timeline-entry></j-timeline><j-expansion-panel><j-expansion-item label=\"More\">"
        + "Details</j-expansion-item></j-expansion-panel>";
    /**
     * Feedback and overlay components, with a dialog written both as j-dialog tags and as rendered
     * HTML panels.
     */
    private static final String FEEDBACK = "<j-alert type=\"error\">Bad</j-alert><j-banner>Ban</j-banner>"
        + "<j-notify message=\"Saved\"></j-notify><j-snackbar>Snack</j-snackbar><j-tooltip>Tip</j-tooltip>"
        + "<j-progress value=\"5\"></j-progress><j-linear-progress></j-linear-progress><j-circular-progress></j-circular-progress>"
        + "<j-spinner></j-spinner><j-spinner-dots></j-spinner-dots><j-inner-loading showing label=\"Wait\"></j-inner-loading>"
        + "<j-dialog><j-dialog-header>Title</j-dialog-header><j-dialog-content>Body</j-dialog-content><j-dialog-footer>"
        + "<j-button @click=\"ok\">OK</j-button></j-dialog-footer></j-dialog><div class=\"j-dialog__panel\">"
        + "<div class=\"j-dialog__title\">T2</div></div><dialog open><p>D</p></dialog><j-popup-proxy><p>PP</p></j-popup-proxy>"
        + "<j-pull-to-refresh><p>List</p></j-pull-to-refresh><j-intersection><p>I</p></j-intersection><j-lazy><p>L</p></j-lazy>";

    /**
     * The layout must be a ScrollView holding a vertical LinearLayout body, with the page's own
     * LinearLayout inside it. The script contents and the display:none div must give no text.
     */
    @Test
    void rendersAPageToALayout() {
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<j-page><h1>Title</h1><p>Hello &amp; bye</p><script>x()</script>"
                + "<div style=\"display:none\">gone</div></j-page>");
        Layout layout = Layout.of(result.xml());

        Element root = layout.root();
        assertTrue(result.xml().startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>"));
        assertEquals("ScrollView", root.getTagName());
        assertEquals("http://schemas.android.com/apk/res/android", root.getAttribute("xmlns:android"));
        // getElementsByTagName searches in document order, so item(0) under the root is the body
        // and item(0) under the body is the page.
        Element body = (Element) root.getElementsByTagName("LinearLayout").item(0);
        assertEquals("vertical", body.getAttribute("android:orientation"));
        Element page = (Element) body.getElementsByTagName("LinearLayout").item(0);
        // Only two texts: the script's x() and the hidden div's "gone" are not drawn, and &amp; in
        // the source reaches the view decoded to &.
        assertEquals(List.of("Title", "Hello & bye"), layout.texts());
        Element title = layout.view("TextView", "Title");
        assertEquals(page, title.getParentNode());
        assertEquals("bold", title.getAttribute("android:textStyle"));
        assertEquals("@dimen/melsaren_type_headline_large", title.getAttribute("android:textSize"));
        // The decoded & is escaped again when the XML is written.
        assertTrue(result.xml().contains("android:text=\"Hello &amp; bye\""));
        assertEquals(List.of(), result.warnings());

        // Even empty markup must give a layout of exactly two views.
        Layout empty = Layout.render("");
        assertEquals(2, empty.views("*").size());
    }

    @Test
    void rendersForTheRouteGiven() {
        // One interpolation and one bound attribute give the two bindings; j-map and j-chart give
        // the two fallback islands.
        String markup = "<p>{{ cart.total }}</p><j-map></j-map><j-chart :data=\"sales\"></j-chart>";

        NativeRenderResult result = new AndroidNativeRenderer().render(markup, "/shop");

        assertEquals(2, result.fallbackIslands().size());
        assertEquals(2, result.bindings().size());
        result.fallbackIslands().forEach(island -> assertEquals("/shop", island.route()));
        result.bindings().forEach(binding -> assertEquals("/shop", binding.route()));
        // When render gets no route, the islands carry "/".
        assertEquals("/", new AndroidNativeRenderer().render(markup).fallbackIslands().get(0).route());
    }

    @Test
    void buildsTheNativeTreeWithoutXml() {
        // renderTree returns the NativeNode tree before any XML is written, so ids and metadata
        // can be checked directly.
        NativeTreeResult tree = new AndroidNativeRenderer().renderTree(
            "<j-card id=\"c\" :title=\"t\"><p>{{ a }}</p></j-card><j-button @click=\"save\">S</j-button><j-chart></j-chart>");

        NativeNode body = tree.root().children().get(0);
        assertEquals("ScrollView", tree.root().tag());
        assertEquals("android-body", body.metadata().sourceTag());
        NativeNode card = body.children().get(0);
        assertEquals("LinearLayout", card.tag());
        // id="c" becomes @+id/c, and sourceAttributes keep only the static id, not the bound
        // :title.
        assertEquals("@+id/c", card.attributes().get("android:id"));
        assertEquals("j-card", card.metadata().sourceTag());
        assertEquals(Map.of("id", "c"), card.metadata().sourceAttributes());
        assertEquals(List.of(NativeBinding.boundAttribute("title", "t")), card.metadata().bindings());
        NativeNode paragraph = card.children().get(0);
        assertEquals(List.of(NativeBinding.interpolation("a", "android:text")), paragraph.metadata().bindings());
        // The paragraph has a binding yet no android:id here; the generated binding ids checked in
        // tiesBindingsToViewIds do not appear in the tree renderTree returns.
        assertFalse(paragraph.attributes().containsKey("android:id"));
        assertEquals("Button", body.children().get(1).tag());
        assertEquals(List.of("save"), tree.actions());
        // Warnings follow document order: the bound :title on j-card first, then the unsupported
        // j-chart, which also becomes the only island.
        assertEquals(List.of(
            "Native Android export does not evaluate bound attribute :title on <j-card>.",
            "Native Android export does not yet support <j-chart>."
        ), tree.warnings());
        assertEquals("j-chart", tree.fallbackIslands().get(0).tag());
    }

    @Test
    void tagsViewsWithTheirActions() {
        // Covers a plain click handler, an action with a URL, a route, an action with a payload, a
        // call with arguments and a button with no text or action.
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<j-button @click=\"save()\">Save</j-button>"
                + "<j-button data-action=\"app.openUrl\" href=\"https://a.b/c\">Open</j-button>"
                + "<j-button to=\"/home\">Home</j-button>"
                + "<j-button data-action=\"cart.add\" data-native-payload-sku=\"42 a\">Add</j-button>"
                + "<j-button @click=\"save(1)\">Bad</j-button><j-button></j-button>");
        Layout layout = Layout.of(result.xml());

        // The empty button must get the default text Action.
        assertEquals(List.of("Save", "Open", "Home", "Add", "Bad", "Action"), layout.values("Button", "android:text"));
        // save() loses its parentheses, and the URL and payload are percent-encoded into the
        // query, with the space in "42 a" as %20. The route /home becomes a tag too. The Bad and
        // empty buttons get no tag, so four tags come from six buttons.
        assertEquals(List.of("save", "app.openUrl?url=https%3A%2F%2Fa.b%2Fc", "/home", "cart.add?sku=42%20a"),
            layout.values("Button", "android:tag"));
        // Routes and the rejected save(1) are not actions, so only three remain.
        assertEquals(List.of("save", "app.openUrl", "cart.add"), result.actions());
        assertTrue(result.warnings().contains("Native Android export cannot bind complex click expression 'save(1)'."));
    }

    @Test
    void tiesBindingsToViewIds() {
        // Bound views come in document order, and only the button brings its own id.
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<p>{{ user.name }}</p><j-input :label=\"x\"></j-input><j-button id=\"Go\" @click=\"go\">Go</j-button>"
                + "<j-input v-model=\"v\"></j-input>", "/r");
        Layout layout = Layout.of(result.xml());

        // Generated ids count up in document order and skip the button, so the paragraph gets 1,
        // the first input 2 and the second input 3. The button's id Go is expected as go, and
        // v-model must become directive model with a null argument.
        assertEquals(List.of(
            new AndroidNativeBindingPlan.ViewBinding("/r", "melsaren_binding_1", NativeBinding.interpolation("user.name", "android:text")),
            new AndroidNativeBindingPlan.ViewBinding("/r", "melsaren_binding_2", NativeBinding.boundAttribute("label", "x")),
            new AndroidNativeBindingPlan.ViewBinding("/r", "go", NativeBinding.event("click", "go", List.of())),
            new AndroidNativeBindingPlan.ViewBinding("/r", "melsaren_binding_3", NativeBinding.directive("model", null, "v", List.of()))
        ), result.bindings());
        // Each bound view, and only those, must carry its id in the written layout, in the same
        // order.
        assertEquals(List.of("@+id/melsaren_binding_1", "@+id/melsaren_binding_2", "@+id/go", "@+id/melsaren_binding_3"),
            layout.values("*", "android:id"));
    }

    @Test
    void warnsOfWhatTheExportCannotEvaluate() {
        // One element per warning case, plus a @click paragraph that must not warn and an
        // interpolation inside v-for that adds no warning of its own.
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<div><p v-for=\"x in xs\">{{ x }}</p><p :foo=\"bar\">F</p><p @input=\"go\">I</p><p @click=\"go\">C</p>"
                + "<img src=\"photo.png\"><j-chart></j-chart></div>");

        assertEquals(List.of(
            "Native Android export does not evaluate v-for on <p>.",
            "Native Android export does not evaluate bound attribute :foo on <p>.",
            "Native Android export records UI only; wire @input on <p> through a native host handler.",
            "Image source 'photo.png' needs an Android drawable or mipmap resource.",
            "Native Android export does not yet support <j-chart>."
        ), result.warnings());
    }

    /**
     * The island's id joins the element id m with a counter of 1, and its origin is built from
     * that id. Its source markup is the element exactly as written.
     */
    @Test
    void drawsAFallbackIslandForAnUnsupportedComponent() {
        // The bridge action list repeats pick and mixes spaces around its commas, to test
        // splitting and removal of the repeat.
        NativeRenderResult result = new AndroidNativeRenderer().render(
            "<j-map id=\"m\" data-bridge-actions=\"pick, pick,zoom\" data-bridge-payloads=\"pick:id, id;zoom\""
                + " data-permissions=\"location\" :center=\"pos\"></j-map>", "/places");

        Element placeholder = Layout.of(result.xml()).view("TextView", "Unsupported: j-map");
        assertEquals("@+id/melsaren_fallback_m_1", placeholder.getAttribute("android:id"));
        // Actions must come out as pick and zoom with the repeat removed. From the payload list,
        // only pick:id and zoom must remain. The bound :center contributes its expression pos to
        // the state the island reads.
        assertEquals(List.of(new MelsarenNativeFallbackIsland(
            "/places",
            "melsaren_fallback_m_1",
            "j-map",
            "<j-map id=\"m\" data-bridge-actions=\"pick, pick,zoom\" data-bridge-payloads=\"pick:id, id;zoom\""
                + " data-permissions=\"location\" :center=\"pos\"></j-map>",
            new MelsarenNativeFallbackPolicy(
                "melsaren://fallback/component/melsaren_fallback_m_1",
                List.of("pick", "zoom"),
                List.of("pick:id", "zoom"),
                List.of("pos"),
                List.of("location"))
        )), result.fallbackIslands());
    }

    @Test
    void rendersFormControls() {
        // Expected views show that required adds " *" to the field label and that an error
        // replaces the hint. The uploader must add a Button named after its label. The color
        // picker must show its value next to a swatch.
        assertEquals(List.of(
            "j-input EditText",
            "j-input EditText",
            "j-textarea EditText",
            "j-editor EditText hi",
            "j-select Spinner",
            "j-option-group LinearLayout",
            "j-option-group-label TextView Size",
            "j-option-group-control RadioGroup",
            "j-option RadioButton S",
            "j-option RadioButton M",
            "j-field LinearLayout",
            "j-field-label TextView Name *",
            "j-input EditText",
            "j-field-hint TextView Your name",
            "j-field LinearLayout",
            "j-field-label TextView Age",
            "j-field-error TextView Too young",
            "j-checkbox CheckBox Agree",
            "j-radio RadioButton A",
            "j-toggle Switch On",
            "j-file Button Choose file",
            "j-uploader LinearLayout",
            "j-uploader-label TextView Files",
            "Button Button Files",
            "j-uploader-constraints TextView Accept: .png",
            "j-slider SeekBar",
            "j-range LinearLayout",
            "j-range-from SeekBar",
            "j-range-to SeekBar",
            "j-knob SeekBar",
            "j-rating RatingBar",
            "j-color-picker LinearLayout",
            "j-color-picker-label TextView Color",
            "j-color-picker-control LinearLayout",
            "j-color-picker-swatch View",
            "j-color-picker TextView #ff0000",
            "j-date-picker LinearLayout",
            "j-date-picker-control-label TextView Date",
            "j-date-picker-control DatePicker",
            "j-time-picker LinearLayout",
            "j-time-picker-control-label TextView Time",
            "j-time-picker-control TimePicker",
            "j-popup-edit EditText x"
        ), outline(FORMS));
        Layout layout = Layout.render(FORMS);
        // email and password types keep their input types, while textarea and editor both become
        // textMultiLine.
        assertEquals(List.of("textEmailAddress", "textPassword", "textMultiLine", "textMultiLine", "text"),
            layout.values("EditText", "android:inputType"));
        assertEquals("true", layout.view("CheckBox", "Agree").getAttribute("android:checked"));
        // A SeekBar runs from 0, so the slider with min 10, max 50 and value 30 gets max 40 and
        // progress 20. The range's two bars each get max 10, at 0 and 10. The knob with value 3
        // and no max gets max 100 and progress 3.
        assertEquals(List.of("40", "10", "10", "100"), layout.values("SeekBar", "android:max"));
        assertEquals(List.of("20", "0", "10", "3"), layout.values("SeekBar", "android:progress"));
    }

    @Test
    void rendersActionComponents() {
        assertEquals(List.of(
            "j-button-group LinearLayout",
            "j-button Button A",
            "j-button Button B",
            "j-button-dropdown LinearLayout",
            "j-button-dropdown Button More arrow_drop_down",
            "j-button-toggle LinearLayout",
            "j-button-toggle ToggleButton Bold",
            "j-fab LinearLayout",
            "j-fab Button add",
            "j-fab-action Button Edit"
        ), outline(ACTION_COMPONENTS));
        NativeRenderResult result = new AndroidNativeRenderer().render(ACTION_COMPONENTS);
        // A route button is not an action, the dropdown itself adds dropdown.open, and the handler
        // on the j-item inside the dropdown is not among the actions.
        assertEquals(List.of("a", "dropdown.open", "add", "edit"), result.actions());
    }

    @Test
    void rendersNavigation() {
        // For pages="3", pagination must give buttons 1, Prev, 2, Next, 3 in that order. A
        // breadcrumb with a route becomes a Button and one without becomes a TextView, with a /
        // separator between them.
        assertEquals(List.of(
            "j-tabs HorizontalScrollView",
            "j-tabs-row LinearLayout",
            "j-tab Button A",
            "j-route-tab Button B",
            "j-tab-panels LinearLayout",
            "j-tab-panel LinearLayout",
            "#text TextView Pa",
            "j-breadcrumbs LinearLayout",
            "j-breadcrumb Button Home",
            "j-breadcrumb-separator TextView /",
            "j-breadcrumb TextView Docs",
            "j-pagination LinearLayout",
            "j-pagination-button Button 1",
            "j-pagination-button Button Prev",
            "j-pagination-button Button 2",
            "j-pagination-button Button Next",
            "j-pagination-button Button 3",
            "j-menu LinearLayout",
            "j-item LinearLayout",
            "#text TextView Open",
            "j-dropdown LinearLayout",
            "Button Button D",
            "j-dropdown-menu LinearLayout",
            "j-item LinearLayout",
            "#text TextView I",
            "j-stepper LinearLayout",
            "j-stepper-list LinearLayout",
            "j-step LinearLayout",
            "j-step-icon TextView Step",
            "j-step-labels LinearLayout",
            "j-step-title TextView One",
            "j-stepper-navigation LinearLayout",
            "Button Button Back",
            "Button Button Next",
            "j-drawer LinearLayout",
            "p TextView Nav",
            "j-toolbar LinearLayout",
            "j-toolbar-title TextView App",
            "j-header LinearLayout",
            "#text TextView H",
            "j-footer LinearLayout",
            "#text TextView F",
            "j-bar LinearLayout",
            "#text TextView B",
            "j-page-container LinearLayout",
            "j-page-sticky LinearLayout",
            "#text TextView S"
        ), outline(NAVIGATION));
        NativeRenderResult result = new AndroidNativeRenderer().render(NAVIGATION);
        // Actions are listed in document order: the pagination, the menu item's click, the
        // dropdown, then the stepper's back and next buttons.
        assertEquals(List.of("pagination.goto", "open", "dropdown.open", "stepper.back", "stepper.next"), result.actions());
    }

    @Test
    void rendersListsAndTables() {
        // The thead is not a view of its own: its row sits directly in the TableLayout beside the
        // body row.
        assertEquals(List.of(
            "j-list LinearLayout",
            "j-item LinearLayout",
            "j-item-section LinearLayout",
            "j-item-label TextView L1",
            "table TableLayout",
            "tr TableRow",
            "th TextView H",
            "tr TableRow",
            "td TextView C",
            "j-table TableLayout",
            "j-tr TableRow",
            "j-td TextView T",
            "j-markup-table TableLayout",
            "tr TableRow",
            "td TextView M",
            "j-virtual-scroll ScrollView",
            "j-virtual-scroll-content LinearLayout",
            "p TextView V"
        ), outline(LISTS));
        // Only the clickable j-item carries a tag.
        assertEquals(List.of("open"), Layout.render(LISTS).values("LinearLayout", "android:tag"));
    }

    @Test
    void rendersMediaAndDisplay() {
        // An element id on the carousel must not change its views, and the carousel's Prev control
        // must become a Button.
        assertEquals(List.of(
            "img ImageView",
            "j-img ImageView",
            "j-avatar TextView AB",
            "j-badge TextView 3",
            "j-chip TextView C",
            "j-icon TextView home",
            "j-chat-message LinearLayout",
            "j-chat-message-content LinearLayout",
            "j-chat-message-name TextView Ann",
            "j-chat-message TextView Hi",
            "j-video LinearLayout",
            "j-video-frame FrameLayout",
            "j-video VideoView",
            "j-video-label TextView Video",
            "j-video TextView https://v/x.mp4",
            "j-responsive FrameLayout",
            "p TextView R",
            "j-parallax FrameLayout",
            "j-parallax-media ImageView",
            "j-parallax-content LinearLayout",
            "h2 TextView P",
            "j-carousel LinearLayout",
            "j-carousel-scroll HorizontalScrollView",
            "j-carousel-track LinearLayout",
            "j-carousel-slide LinearLayout",
            "#text TextView One",
            "j-carousel-controls LinearLayout",
            "j-carousel-control Button Prev",
            "j-separator View",
            "hr View",
            "j-space View",
            "j-skeleton View"
        ), outline(MEDIA));
        NativeRenderResult result = new AndroidNativeRenderer().render(MEDIA);
        // Resource sources are copied as they are into android:src, including the parallax media
        // image.
        assertEquals(List.of("@drawable/a", "@mipmap/b", "@drawable/p"), Layout.of(result.xml()).values("ImageView", "android:src"));
        assertEquals(List.of(), result.warnings());
    }

    @Test
    void rendersCalendarTreeTimelineAndExpansion() {
        // The event time must be start and end joined by a dash, and the rendered day with a
        // data-date gets the day label 1. A tree node with children shows a toggle, while a leaf
        // gets a spacer in its place.
        assertEquals(List.of(
            "j-calendar LinearLayout",
            "j-calendar-title TextView March",
            "j-calendar-event LinearLayout",
            "j-calendar-event-time TextView 9:00-9:15",
            "j-calendar-event TextView Standup",
            "div LinearLayout",
            "j-calendar-header LinearLayout",
            "span TextView May",
            "j-calendar-weekdays LinearLayout",
            "span TextView Mo",
            "j-calendar-grid LinearLayout",
            "j-calendar-week LinearLayout",
            "div LinearLayout",
            "j-calendar-day-label TextView 1",
            "div LinearLayout",
            "div TextView Gym",
            "j-calendar-agenda LinearLayout",
            "#text TextView Lunch",
            "j-tree LinearLayout",
            "j-tree-node LinearLayout",
            "j-tree-node-row LinearLayout",
            "j-tree-node-toggle TextView chevron_right",
            "j-tree-node TextView A",
            "j-tree-node-children LinearLayout",
            "j-tree-node LinearLayout",
            "j-tree-node-row LinearLayout",
            "j-tree-node-spacer View",
            "j-tree-node TextView B",
            "j-timeline LinearLayout",
            "j-timeline-entry LinearLayout",
            "j-timeline-entry-dot TextView *",
            "j-timeline-entry-content LinearLayout",
            "j-timeline-entry-title TextView Born",
            "j-timeline-entry-subtitle TextView 1990",
            "j-timeline-entry TextView Body",
            "j-expansion-panel LinearLayout",
            "j-expansion-item LinearLayout",
            "j-expansion-item-header Button More",
            "j-expansion-item-content LinearLayout",
            "#text TextView Details"
        ), outline(CALENDAR_TREE_TIMELINE));
    }

    @Test
    void rendersFeedbackAndOverlays() {
        // The rendered dialog panel and the plain dialog element become LinearLayouts like any
        // container, and the pull-to-refresh must add a status row with a spinner and label above
        // its scroll area.
        assertEquals(List.of(
            "j-alert LinearLayout",
            "#text TextView Bad",
            "j-banner LinearLayout",
            "#text TextView Ban",
            "j-notify LinearLayout",
            "j-notify TextView Saved",
            "j-snackbar LinearLayout",
            "j-snackbar TextView Snack",
            "j-tooltip TextView Tip",
            "j-progress ProgressBar",
            "j-linear-progress ProgressBar",
            "j-circular-progress ProgressBar",
            "j-spinner ProgressBar",
            "j-spinner-dots ProgressBar",
            "j-inner-loading LinearLayout",
            "j-inner-loading-spinner ProgressBar",
            "j-inner-loading-label TextView Wait",
            "j-dialog LinearLayout",
            "j-dialog-header LinearLayout",
            "#text TextView Title",
            "j-dialog-content LinearLayout",
            "#text TextView Body",
            "j-dialog-footer LinearLayout",
            "j-button Button OK",
            "div LinearLayout",
            "div TextView T2",
            "dialog LinearLayout",
            "p TextView D",
            "j-popup-proxy LinearLayout",
            "p TextView PP",
            "j-pull-to-refresh LinearLayout",
            "j-pull-to-refresh-status LinearLayout",
            "j-pull-to-refresh-progress ProgressBar",
            "j-pull-to-refresh-label TextView Pull to refresh",
            "j-pull-to-refresh-scroll ScrollView",
            "j-pull-to-refresh-content LinearLayout",
            "p TextView List",
            "j-intersection LinearLayout",
            "p TextView I",
            "j-lazy LinearLayout",
            "p TextView L"
        ), outline(FEEDBACK));
        // The dialog's OK button gives ok, while the popup proxy and the pull-to-refresh
        // contribute their own actions.
        assertEquals(List.of("ok", "popup.open", "refresh.trigger"), new AndroidNativeRenderer().render(FEEDBACK).actions());
    }

    @Test
    void writesALayoutAndroidAccepts() throws IOException {
        // Combines every component family with text whose four special characters must survive
        // both decoding and escaping.
        String xml = new AndroidNativeRenderer().render("<p>a &lt; b &amp; &quot;c&quot; &gt; d</p>" + FORMS
            + ACTION_COMPONENTS + NAVIGATION + LISTS + MEDIA + CALENDAR_TREE_TIMELINE + FEEDBACK).xml();

        assertEquals("a < b & \"c\" > d", Layout.of(xml).texts().get(0));
        assertTrue(xml.contains("android:text=\"a &lt; b &amp; &quot;c&quot; &gt; d\""));
        Layout values;
        try (InputStream in = getClass().getResourceAsStream("/android/res/values/melsaren_native.xml")) {
            values = Layout.of(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Every style, color or dimen reference in the layout must name an entry of that kind in
        // the values resource; the failure message shows the reference.
        Matcher reference = Pattern.compile("@(style|color|dimen)/(\\w+)").matcher(xml);
        Set<String> named = new HashSet<>();
        while (reference.find()) {
            assertTrue(values.values(reference.group(1), "name").contains(reference.group(2)), reference.group());
            named.add(reference.group(1));
        }
        // All three kinds must appear at least once, so the check above cannot pass vacuously.
        assertEquals(Set.of("style", "color", "dimen"), named);
    }

    /** Each view below the body as "source-tag ViewTag text", depth first; no component falls back. */
    private static List<String> outline(String markup) {
        // An unsupported tag would fail this check here, before the outline is compared.
        NativeTreeResult tree = new AndroidNativeRenderer().renderTree(markup);
        assertEquals(List.of(), tree.fallbackIslands());
        List<String> lines = new ArrayList<>();
        // The outline starts below the root and its body, so each line belongs to the markup
        // itself.
        tree.root().children().get(0).children().forEach(node -> outline(node, lines));
        return lines;
    }

    private static void outline(NativeNode node, List<String> lines) {
        String text = node.attributes().get("android:text");
        // A view with no text gives just the source tag and view tag; an element that became
        // several views repeats its source tag on each one.
        lines.add(node.metadata().sourceTag() + " " + node.tag() + (text == null ? "" : " " + text));
        node.children().forEach(child -> outline(child, lines));
    }
}
