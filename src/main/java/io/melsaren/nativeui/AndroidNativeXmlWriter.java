/*
 * Turns a native node tree into Android layout XML text. write emits the XML declaration and
 * starts writeNode at the root with no indent. writeNode puts each attribute on its own line, one
 * indent deeper than its tag, and recurses into the children four spaces further in.
 */
package io.melsaren.nativeui;

import java.util.Map;

/** Writes a native node tree as an Android layout file; metadata is not written. */
final class AndroidNativeXmlWriter {
    private static final String INDENT = "    ";

    String write(NativeNode root) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        writeNode(out, root, "");
        return out.toString();
    }

    private void writeNode(StringBuilder out, NativeNode node, String indent) {
        out.append(indent).append('<').append(node.tag());
        for (Map.Entry<String, String> attribute : node.attributes().entrySet()) {
            out.append('\n').append(indent).append(INDENT)
                .append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
        }
        // A node with no children is self-closed, so leaves never get an end tag.
        if (node.children().isEmpty()) {
            out.append(" />\n");
            return;
        }
        out.append(">\n");
        for (NativeNode child : node.children()) {
            writeNode(out, child, indent + INDENT);
        }
        out.append(indent).append("</").append(node.tag()).append(">\n");
    }

    /**
     * The ampersand has to be replaced first; replacing it later would turn the & of the entities
     * already written into &amp;.
     */
    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
