/*
 * Parses every plain CharSequence given to setText as HTML before TextView stores it, using the
 * Html.fromHtml overload that suits the running API level.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that renders the plain strings it is given as HTML, so entities and simple tags in
 * web service texts (e.g. "Fast &amp; Furious", "<i>VO</i>") show as meant.
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Already styled text is kept; only plain strings are parsed, once.
        if (text != null && !(text instanceof Spanned)) {
            text = fromHtml(text.toString());
        }
        super.setText(text, type);
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        // From API 24 the legacy mode is passed explicitly; it matches what the older one-argument
        // method below does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
