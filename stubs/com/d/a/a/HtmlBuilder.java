// Stand-in for an obfuscated HTML text builder library (package com.d.a.a): builds markup for
// Html.fromHtml. font() opens a font tag, color(int) gives it a colour, text(String) adds text, close()
// closes the last open tag (nothing when none is open).
package com.d.a.a;

import java.util.ArrayDeque;

public class HtmlBuilder {
    private final StringBuilder html = new StringBuilder();
    private final ArrayDeque<String> openTags = new ArrayDeque<>();
    private boolean startTagPending;

    public HtmlBuilder font() {
        finishStartTag();
        html.append("<font");
        openTags.push("font");
        startTagPending = true;
        return this;
    }

    public HtmlBuilder color(int color) {
        html.append(String.format(" color=\"#%06X\"", 0xFFFFFF & color));
        return this;
    }

    public HtmlBuilder text(String text) {
        finishStartTag();
        html.append(text);
        return this;
    }

    public HtmlBuilder close() {
        finishStartTag();
        if (!openTags.isEmpty()) {
            html.append("</").append(openTags.pop()).append('>');
        }
        return this;
    }

    private void finishStartTag() {
        if (startTagPending) {
            html.append('>');
            startTagPending = false;
        }
    }

    @Override
    public String toString() {
        return startTagPending ? html + ">" : html.toString();
    }
}
