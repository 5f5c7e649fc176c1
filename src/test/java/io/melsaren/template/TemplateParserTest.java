/*
 * Checks TemplateParser.parse by parsing markup strings and comparing the returned TemplateNode
 * lists. One test parses a single element that uses every attribute form and checks it. The
 * table-driven tests cover attribute syntax, entity decoding and malformed input. The malformed
 * cases compare a compact string built by shape rather than whole records. The tests share no
 * state.
 */
package io.melsaren.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.melsaren.template.TemplateNode.Directive;
import io.melsaren.template.TemplateNode.Element;
import io.melsaren.template.TemplateNode.EventBinding;
import io.melsaren.template.TemplateNode.Interpolation;
import io.melsaren.template.TemplateNode.Text;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class TemplateParserTest {
    @Test
    void parsesATemplateIntoItsTree() {
        List<TemplateNode> nodes = TemplateParser.parse(
            "<!-- note --><!DOCTYPE html><j-card id=\"c\" dense data-n=2 :title=\"t\" v-bind:lang=\"l\""
                + " @click.stop.prevent=\"save()\" v-on:input=\"go\" v-model.trim=\"form.v\" v-if=\"ok\""
                + " v-slot:item.x=\"s\">Hi &amp; {{ user.name }}!<br><img src='a.png'/><b>x</b></j-card>");

        // The leading comment and doctype produce no nodes, so the card is expected to be the only
        // top-level node.
        Element card = (Element) nodes.get(0);
        assertEquals(1, nodes.size());
        assertEquals("j-card", card.tag());
        // Map equality ignores order, so the key list is compared separately to pin source order;
        // the bare attribute dense maps to an empty string.
        assertEquals(List.of("id", "dense", "data-n"), List.copyOf(card.staticAttrs().keySet()));
        assertEquals(Map.of("id", "c", "dense", "", "data-n", "2"), card.staticAttrs());
        // Both the colon shorthand and v-bind: land here with the prefix removed, so the two
        // spellings give the same result.
        assertEquals(Map.of("title", "t", "lang", "l"), card.boundAttrs());
        assertEquals(List.of("click", "input"), List.copyOf(card.events().keySet()));
        // Dot-separated modifiers are kept in the order written.
        assertEquals(new EventBinding("save()", List.of("stop", "prevent")), card.events().get("click"));
        assertEquals(new EventBinding("go", List.of()), card.events().get("input"));
        // Modifiers are split off after the argument: v-slot:item.x gives argument item and
        // modifier x, while v-model.trim has no argument, hence null.
        assertEquals(List.of(
            new Directive("model", null, "form.v", List.of("trim")),
            new Directive("if", null, "ok", List.of()),
            new Directive("slot", "item", "s", List.of("x"))
        ), card.directives());
        // Entities are decoded and the spaces inside the braces are trimmed. br takes no children,
        // so img and b are its siblings rather than its children.
        assertEquals(List.of(
            new Text("Hi & "),
            new Interpolation("user.name"),
            new Text("!"),
            new Element("br", Map.of(), Map.of(), Map.of(), List.of(), List.of()),
            new Element("img", Map.of("src", "a.png"), Map.of(), Map.of(), List.of(), List.of()),
            new Element("b", Map.of(), Map.of(), Map.of(), List.of(), List.of(new Text("x")))
        ), card.children());
    }

    /**
     * In CsvSource, '' yields an empty string, matching the empty value of a bare attribute. A
     * repeated name keeps its first value, and attribute names keep their case.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "<a title=\"x > y < z\">|title|x > y < z",
        "<a title='say \"hi\"'>|title|say \"hi\"",
        "<a title = plain>|title|plain",
        "<a href=/x/y>|href|/x/y",
        "<a disabled>|disabled|''",
        "<a title=\"a &quot;b&quot; &#39;c&#39;\">|title|a \"b\" 'c'",
        "<a id=\"first\" id=\"second\">|id|first",
        "<A Data-Mixed=\"1\">|Data-Mixed|1",
    })
    void readsEachAttributeForm(String markup, String name, String value) {
        Element element = (Element) TemplateParser.parse(markup).get(0);
        assertEquals(value, element.staticAttrs().get(name));
    }

    /**
     * Unknown names, a bare ampersand and numeric references that are empty, negative or too large
     * all stay as literal text.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "&lt;b&gt; &amp; &quot;q&quot; &apos;a&#39;|<b> & \"q\" 'a'",
        "&#65;&#x42;&#X43;|ABC",
        "a&nbsp;b|a\u00a0b",
        "&copy; &unknown; a & b &;|&copy; &unknown; a & b &;",
        "&#xFFFFFFF; &#-1; &#x;|&#xFFFFFFF; &#-1; &#x;",
    })
    void decodesTextEntities(String markup, String text) {
        assertEquals(List.of(new Text(text)), TemplateParser.parse(markup));
    }

    /**
     * Backtick quoting leaves single quotes literal in the shapes, and `` is an empty string,
     * meaning no nodes at all. The cases cover stray and mismatched closing tags, truncated tags
     * being dropped, and raw text in script and style.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', value = {
        "<div><p>a</div>b|div[p['a']] 'b'",
        "</span>x<div>y</DIV>|'x' div['y']",
        "<DIV>x</div>|DIV['x']",
        "<div><span>x|div[span['x']]",
        "ok<div class=\"cut|'ok'",
        "ok<div class=x|'ok'",
        "a < b <3 {{ a < b }}|'a < b <3 ' {{a < b}}",
        "{{ open <i>x</i>|'{{ open ' i['x']",
        "<!-- never closed <p>x</p>|``",
        "<?xml version=\"1.0\"?><p>x</p>|p['x']",
        "<script>if (a < b) { c(\"</p>\") }</script>z|script['if (a < b) { c(\"</p>\") }'] 'z'",
        "<style>p > a {}|style['p > a {}']",
        "<ul><li>a<li>b</ul>|ul[li['a' li['b']]]",
        "<x/>y<br/>|x 'y' br",
        "<a :.=\"x\" @.=\"y\" v-.=\"z\" v-bind:=\"w\">z</a>|a['z']",
    })
    void keepsWhatItReadOfMalformedInput(String markup, String shape) {
        assertEquals(shape, shape(TemplateParser.parse(markup)));
    }

    /** The tree as tags, 'text' and {{expression}}, without attributes. */
    private static String shape(List<TemplateNode> nodes) {
        // Siblings are joined with spaces. An element without children prints as its bare tag, so
        // br and an empty element look alike.
        return nodes.stream().map(node -> {
            if (node instanceof Text text) {
                return "'" + text.content() + "'";
            }
            if (node instanceof Interpolation interpolation) {
                return "{{" + interpolation.expression() + "}}";
            }
            // Any node that is neither Text nor Interpolation is taken to be an Element.
            Element element = (Element) node;
            return element.children().isEmpty() ? element.tag() : element.tag() + "[" + shape(element.children()) + "]";
        }).collect(Collectors.joining(" "));
    }
}
