// Stand-in for an obfuscated HTML text builder library (class com.d.a.a.a_2): builds markup for
// Html.fromHtml. a() opens a font tag, a(int) gives it a colour, b(String) adds text, b() closes
// the last open tag (nothing when none is open).
package com.d.a.a;

import java.util.ArrayDeque;

public class a_2 {
    private final StringBuilder html = new StringBuilder();
    private final ArrayDeque<String> openTags = new ArrayDeque<>();
    private boolean startTagPending;

    public a_2 a() {
        finishStartTag();
        html.append("<font");
        openTags.push("font");
        startTagPending = true;
        return this;
    }

    public a_2 a(int color) {
        html.append(String.format(" color=\"#%06X\"", 0xFFFFFF & color));
        return this;
    }

    public a_2 b(String text) {
        finishStartTag();
        html.append(text);
        return this;
    }

    public a_2 b() {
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
