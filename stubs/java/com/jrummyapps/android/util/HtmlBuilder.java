// Stand-in for Jared Rummler's html-builder (com.jrummyapps.android.util.HtmlBuilder, not served): builds the HTML
// text that the app hands to Html.fromHtml.
package com.jrummyapps.android.util;

public class HtmlBuilder {
    private final StringBuilder html = new StringBuilder();

    public HtmlBuilder append(String text) {
        html.append(text);
        return this;
    }

    /** Opens a u tag; as in the library, a tag left open is closed by Html.fromHtml. */
    public HtmlBuilder u() {
        return append("<u>");
    }

    public Font font() {
        return new Font(this);
    }

    @Override
    public String toString() {
        return html.toString();
    }

    /** A font tag: its attributes, then text(), then close(). */
    public static class Font {
        private final HtmlBuilder builder;

        private Font(HtmlBuilder builder) {
            this.builder = builder;
            builder.append("<font");
        }

        public Font color(int color) {
            builder.append(String.format(" color=\"#%06X\"", 0xFFFFFF & color));
            return this;
        }

        public Font text(String text) {
            builder.append(">").append(text);
            return this;
        }

        public HtmlBuilder close() {
            return builder.append("</font>");
        }
    }
}
