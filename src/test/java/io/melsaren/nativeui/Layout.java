package io.melsaren.nativeui;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads a rendered layout back as XML, so tests assert on what an Android build would see. */
final class Layout {
    private final Document document;

    private Layout(Document document) {
        this.document = document;
    }

    static Layout of(String xml) {
        try {
            return new Layout(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new AssertionError("not well-formed XML:\n" + xml, e);
        }
    }

    static Layout render(String markup) {
        return of(new AndroidNativeRenderer().render(markup).xml());
    }

    Element root() {
        return document.getDocumentElement();
    }

    /** The views with this tag ("*" for all), in document order. */
    List<Element> views(String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        List<Element> views = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            views.add((Element) nodes.item(i));
        }
        return views;
    }

    /** The values of one attribute on the views with this tag that have it, in document order. */
    List<String> values(String tag, String attribute) {
        List<String> values = new ArrayList<>();
        for (Element view : views(tag)) {
            if (view.hasAttribute(attribute)) {
                values.add(view.getAttribute(attribute));
            }
        }
        return values;
    }

    List<String> texts() {
        return values("*", "android:text");
    }

    /** The first view with this tag whose android:text is the given text. */
    Element view(String tag, String text) {
        for (Element view : views(tag)) {
            if (text.equals(view.getAttribute("android:text"))) {
                return view;
            }
        }
        throw new AssertionError("no <" + tag + "> with text '" + text + "' in " + texts());
    }
}
