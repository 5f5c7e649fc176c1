/*
 * Parses markup in one forward pass, with pos as the cursor. parseAll tries an interpolation at
 * each {{ and markup at each <, and otherwise buffers the character as text. Pending text is
 * flushed into a Text node before any other node is added, and append puts each node into the
 * innermost open element or into the root list. A start tag pushes an OpenElement unless it is
 * void, self-closing or raw text. An end tag pops back to its nearest match, and elements still
 * open at the end are closed. OpenElement sorts attributes into static, bound, event and directive
 * forms.
 */
package io.melsaren.template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads Melsaren template source or rendered HTML into {@link TemplateNode}s. It never throws on
 * text: input that is cut short or badly nested gives the nodes read so far.
 */
public final class TemplateParser {
    /**
     * Elements that never take children. A start tag with one of these names, compared in lower
     * case, is appended at once instead of being pushed, so no end tag is looked for.
     */
    private static final Set<String> VOID_TAGS = Set.of(
        "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "source", "track", "wbr"
    );

    /**
     * The contents of these tags are taken as they are, up to the matching end tag, so a < or {{
     * inside a script is never parsed.
     */
    private static final Set<String> RAW_TEXT_TAGS = Set.of("script", "style");

    private final String source;
    private final List<TemplateNode> roots = new ArrayList<>();
    /**
     * Stack of elements whose end tag has not been read yet; the last entry is the innermost, and
     * append puts new nodes there.
     */
    private final List<OpenElement> open = new ArrayList<>();
    /**
     * Characters read since the last node; flushText turns them into a single Text node.
     */
    private final StringBuilder text = new StringBuilder();
    private int pos;

    private TemplateParser(String source) {
        this.source = source;
    }

    public static List<TemplateNode> parse(String markup) {
        // Null markup is parsed as the empty string, which gives an empty list.
        return new TemplateParser(markup == null ? "" : markup).parseAll();
    }

    private List<TemplateNode> parseAll() {
        while (pos < source.length()) {
            // When {{ has no closing }}, readInterpolation returns false and the braces fall
            // through to the text buffer one character at a time.
            if (source.startsWith("{{", pos) && readInterpolation()) {
                continue;
            }
            if (source.charAt(pos) == '<' && readMarkup()) {
                continue;
            }
            text.append(source.charAt(pos++));
        }
        flushText();
        // Unclosed elements are closed innermost first, so each becomes a child of the one opened
        // before it; for <div><p>x the p ends up inside the div.
        while (!open.isEmpty()) {
            closeTop();
        }
        return List.copyOf(roots);
    }

    private boolean readInterpolation() {
        // The search starts after the opening braces, so for {{}} end is pos + 2 and the
        // expression is empty.
        int end = source.indexOf("}}", pos + 2);
        if (end < 0) {
            return false;
        }
        // Text before the braces is flushed first so it comes ahead of the interpolation in the
        // parent.
        flushText();
        append(new TemplateNode.Interpolation(source.substring(pos + 2, end).trim()));
        pos = end + 2;
        return true;
    }

    /** Returns false when the {@code <} opens no tag, comment or declaration, so that it is text. */
    private boolean readMarkup() {
        // A comment gives no node; one with no --> swallows the rest of the input.
        if (source.startsWith("<!--", pos)) {
            int end = source.indexOf("-->", pos + 4);
            pos = end < 0 ? source.length() : end + 3;
            return true;
        }
        // Declarations and processing instructions are skipped up to the first >, again giving no
        // node.
        if (source.startsWith("<!", pos) || source.startsWith("<?", pos)) {
            int end = source.indexOf('>', pos);
            pos = end < 0 ? source.length() : end + 1;
            return true;
        }
        if (source.startsWith("</", pos)) {
            return readEndTag();
        }
        return readStartTag();
    }

    private boolean readEndTag() {
        int start = pos + 2;
        int nameEnd = nameEnd(start);
        // Because the nameEnd check comes first, charAt is never read past the end when the input
        // ends in </. Input such as </> or </1 is not an end tag, so returning false keeps its <
        // as text.
        if (nameEnd == start || !Character.isLetter(source.charAt(start))) {
            return false;
        }
        String tag = source.substring(start, nameEnd);
        int close = source.indexOf('>', nameEnd);
        // The cursor moves past the tag even when nothing matches, so a stray end tag is dropped
        // silently.
        pos = close < 0 ? source.length() : close + 1;
        // Searching from the innermost element lets </div> also close any unclosed elements opened
        // inside the div. Names match whatever their case. If no open element has that name, the
        // stack is left as it is.
        for (int i = open.size() - 1; i >= 0; i--) {
            if (open.get(i).tag.equalsIgnoreCase(tag)) {
                // Text is flushed only when a match is found; for an unmatched end tag, the
                // buffered text stays pending and joins the text that follows.
                flushText();
                while (open.size() > i) {
                    closeTop();
                }
                break;
            }
        }
        return true;
    }

    private boolean readStartTag() {
        int start = pos + 1;
        // A < that is not followed by a letter, as in a < b, is not a tag and stays text.
        if (start >= source.length() || !Character.isLetter(source.charAt(start))) {
            return false;
        }
        int i = nameEnd(start);
        OpenElement element = new OpenElement(source.substring(start, i));
        boolean selfClosing = false;
        while (true) {
            i = skipWhitespace(i);
            if (i >= source.length()) {
                // A start tag cut short is dropped.
                pos = source.length();
                return true;
            }
            char c = source.charAt(i);
            if (c == '>') {
                i++;
                break;
            }
            // A lone / is skipped and reading goes on, so <br / > still ends at its >.
            if (c == '/') {
                selfClosing = source.startsWith("/>", i);
                i += selfClosing ? 2 : 1;
                if (selfClosing) {
                    break;
                }
                continue;
            }
            i = readAttribute(element, i);
        }
        // Buffered text is flushed only after the whole start tag has been read, so it lands in
        // the current parent ahead of the new element.
        flushText();
        // The lower-case name is used only for the void and raw-text lookups; the element keeps
        // its tag as written.
        String tag = element.tag.toLowerCase(Locale.ROOT);
        if (RAW_TEXT_TAGS.contains(tag) && !selfClosing) {
            // Looks for </script or </style in any case; when there is none, the raw text runs to
            // the end of the input.
            int end = indexOfIgnoreCase("</" + tag, i);
            String content = source.substring(i, end < 0 ? source.length() : end);
            if (!content.isEmpty()) {
                element.children.add(new TemplateNode.Text(content));
            }
            // Raw-text elements are appended complete and never pushed, because their end tag is
            // consumed here.
            append(element.build());
            int close = end < 0 ? -1 : source.indexOf('>', end);
            pos = close < 0 ? source.length() : close + 1;
            return true;
        }
        // Self-closing syntax works on any tag, so <j-input/> gets no children even though j-input
        // is not a void tag.
        if (selfClosing || VOID_TAGS.contains(tag)) {
            append(element.build());
        } else {
            open.add(element);
        }
        pos = i;
        return true;
    }

    /** Reads one attribute from {@code i} and returns the index after it. */
    private int readAttribute(OpenElement element, int i) {
        int nameStart = i;
        i = nameEnd(i);
        // Only a stray = can stop a name at its first character here, because the caller has
        // already handled whitespace, > and /. It is skipped by one position so the attribute loop
        // always moves forward.
        if (i == nameStart) {
            return i + 1;
        }
        String name = source.substring(nameStart, i);
        int equals = skipWhitespace(i);
        // A name with no = is stored with an empty value, as checked is in <j-checkbox checked>.
        if (equals >= source.length() || source.charAt(equals) != '=') {
            element.attribute(name, "");
            return i;
        }
        int valueStart = skipWhitespace(equals + 1);
        // When the input ends right after =, the attribute is dropped, and returning the end index
        // makes readStartTag drop the cut-short tag too.
        if (valueStart >= source.length()) {
            return valueStart;
        }
        char quote = source.charAt(valueStart);
        if (quote == '"' || quote == '\'') {
            int end = source.indexOf(quote, valueStart + 1);
            // An unclosed quote consumes the rest of the input, and readStartTag then drops the
            // tag.
            if (end < 0) {
                return source.length();
            }
            element.attribute(name, decodeEntities(source.substring(valueStart + 1, end)));
            return end + 1;
        }
        // An unquoted value runs to whitespace or >, so a / inside it, as in to=/home, is kept.
        int end = valueStart;
        while (end < source.length() && !Character.isWhitespace(source.charAt(end)) && source.charAt(end) != '>') {
            end++;
        }
        element.attribute(name, decodeEntities(source.substring(valueStart, end)));
        return end;
    }

    private static boolean nameStop(char c) {
        return Character.isWhitespace(c) || c == '=' || c == '>' || c == '/';
    }

    private int nameEnd(int i) {
        while (i < source.length() && !nameStop(source.charAt(i))) {
            i++;
        }
        return i;
    }

    private int skipWhitespace(int i) {
        while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return i;
    }

    private int indexOfIgnoreCase(String needle, int from) {
        // The bound keeps regionMatches inside source, and its true argument makes the comparison
        // ignore case.
        for (int i = from; i + needle.length() <= source.length(); i++) {
            if (source.regionMatches(true, i, needle, 0, needle.length())) {
                return i;
            }
        }
        return -1;
    }

    private void flushText() {
        if (text.length() > 0) {
            append(new TemplateNode.Text(decodeEntities(text.toString())));
            text.setLength(0);
        }
    }

    private void append(TemplateNode node) {
        // With no element open, the node is a top-level node.
        if (open.isEmpty()) {
            roots.add(node);
        } else {
            open.get(open.size() - 1).children.add(node);
        }
    }

    private void closeTop() {
        // The element is removed before append, so it becomes a child of the element below it on
        // the stack.
        append(open.remove(open.size() - 1).build());
    }

    /** Decodes the named entities templates use and numeric ones; any other {@code &} stays as written. */
    private static String decodeEntities(String value) {
        // Values with no & are returned unchanged without building a new string.
        if (value.indexOf('&') < 0) {
            return value;
        }
        StringBuilder out = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            int semicolon = value.charAt(i) == '&' ? value.indexOf(';', i + 1) : -1;
            // The name must not be empty, and the reference may span at most ten characters from &
            // to ;. That leaves room for &#x10FFFF; while a lone & far from any ; stays text. For
            // &amp; the semicolon is at i + 4 and the name is amp.
            String decoded = semicolon > i + 1 && semicolon - i <= 10 ? entity(value.substring(i + 1, semicolon)) : null;
            if (decoded != null) {
                out.append(decoded);
                i = semicolon + 1;
            } else {
                // An unknown or overlong reference copies only its & and scanning resumes at the
                // next character, so &foo; comes out as written.
                out.append(value.charAt(i++));
            }
        }
        return out.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return "\u00a0";
            default:
                break;
        }
        int codePoint = -1;
        // Allowing at most seven decimal or six hex digits keeps parseInt from overflowing; &#65;
        // and &#x41; both give 65, the letter A.
        if (name.matches("#[0-9]{1,7}")) {
            codePoint = Integer.parseInt(name.substring(1));
        } else if (name.matches("#[xX][0-9a-fA-F]{1,6}")) {
            codePoint = Integer.parseInt(name.substring(2), 16);
        }
        // A value above the Unicode maximum, such as &#9999999;, fails isValidCodePoint and
        // returns null, so the reference stays as text; the default of -1 does the same for names
        // that are neither decimal nor hex.
        return Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint)) : null;
    }

    /** An element whose end tag is not read yet. */
    private static final class OpenElement {
        private final String tag;
        /**
         * Insertion-ordered maps keep the attributes in written order, as TemplateNode.Element
         * requires.
         */
        private final Map<String, String> staticAttrs = new LinkedHashMap<>();
        private final Map<String, String> boundAttrs = new LinkedHashMap<>();
        private final Map<String, TemplateNode.EventBinding> events = new LinkedHashMap<>();
        private final List<TemplateNode.Directive> directives = new ArrayList<>();
        private final List<TemplateNode> children = new ArrayList<>();

        private OpenElement(String tag) {
            this.tag = tag;
        }

        /** Sorts an attribute by its written name; the first of a repeated name wins. */
        private void attribute(String name, String value) {
            // A bare : or @ has length 1 and falls through to a static attribute. Bound attributes
            // lose their modifiers, so :title.prop is stored under title.
            if (name.length() > 1 && name.startsWith(":")) {
                boundAttrs.putIfAbsent(dotted(name.substring(1)).get(0), value);
            } else if (name.startsWith("v-bind:")) {
                boundAttrs.putIfAbsent(dotted(name.substring("v-bind:".length())).get(0), value);
            } else if (name.length() > 1 && name.startsWith("@")) {
                event(name.substring(1), value);
            } else if (name.startsWith("v-on:")) {
                event(name.substring("v-on:".length()), value);
            } else if (name.length() > 2 && name.startsWith("v-")) {
                // v-if gives directive if with a null argument, and v-model.trim gives model with
                // modifier trim. v-slot:item.a gives name slot, argument item and modifier a. A
                // bare v- is kept as a static attribute.
                String spec = name.substring(2);
                int colon = spec.indexOf(':');
                List<String> parts = dotted(colon < 0 ? spec : spec.substring(colon + 1));
                String directiveName = colon < 0 ? parts.get(0) : spec.substring(0, colon);
                String argument = colon < 0 ? null : parts.get(0);
                // Directives go into a list, so repeats are all kept, whereas the maps keep only
                // the first value for a repeated name.
                directives.add(new TemplateNode.Directive(directiveName, argument, value, parts.subList(1, parts.size())));
            } else {
                staticAttrs.putIfAbsent(name, value);
            }
        }

        private void event(String spec, String value) {
            List<String> parts = dotted(spec);
            // @click.prevent gives event click with modifiers [prevent]; a second @click on the
            // same element is ignored.
            events.putIfAbsent(parts.get(0), new TemplateNode.EventBinding(value, parts.subList(1, parts.size())));
        }

        /** Splits {@code name.m1.m2} into the name followed by its non-empty modifiers. */
        private static List<String> dotted(String spec) {
            List<String> parts = new ArrayList<>();
            // split drops trailing empty pieces and returns an empty array when the spec is only
            // dots, which is why pieces[0] is guarded. For click..stop the empty middle piece is
            // skipped, giving [click, stop].
            String[] pieces = spec.split("\\.");
            parts.add(pieces.length == 0 ? "" : pieces[0]);
            for (int i = 1; i < pieces.length; i++) {
                if (!pieces[i].isEmpty()) {
                    parts.add(pieces[i]);
                }
            }
            return List.copyOf(parts);
        }

        /**
         * The maps are wrapped, not copied. Each OpenElement is built at most once and is no
         * longer reachable from the parser afterwards, so the wrapped maps stop changing.
         */
        private TemplateNode.Element build() {
            return new TemplateNode.Element(
                tag,
                Collections.unmodifiableMap(staticAttrs),
                Collections.unmodifiableMap(boundAttrs),
                Collections.unmodifiableMap(events),
                List.copyOf(directives),
                List.copyOf(children)
            );
        }
    }
}
