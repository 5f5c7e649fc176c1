/*
 * Command-line demo that reads a UTF-8 template file and renders it for the route in the second
 * argument, or "/" when there is none. It prints the layout XML, then the warnings, actions,
 * bindings and fallback islands, each list under its own heading with one indented line per entry.
 */
package io.melsaren.nativeui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Renders a template file for a route (default "/") and prints the layout and what the host app needs. */
public final class RenderExample {
    public static void main(String[] args) throws IOException {
        // Without a template path there is nothing to render, so it prints usage and exits with
        // status 2 before any file is read.
        if (args.length < 1) {
            System.err.println("usage: RenderExample TEMPLATE_FILE [ROUTE]");
            System.exit(2);
        }
        String markup = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
        String route = args.length > 1 ? args[1] : "/";
        NativeRenderResult result = new AndroidNativeRenderer().render(markup, route);
        System.out.println(result.xml());
        System.out.println("Warnings:");
        result.warnings().forEach(warning -> System.out.println("  " + warning));
        System.out.println("Actions:");
        result.actions().forEach(action -> System.out.println("  " + action));
        System.out.println("Bindings:");
        result.bindings().forEach(binding -> System.out.println("  " + binding));
        System.out.println("Fallback islands:");
        result.fallbackIslands().forEach(island -> System.out.println("  " + island));
    }
}
