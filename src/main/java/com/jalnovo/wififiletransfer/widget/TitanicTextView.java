package com.jalnovo.wififiletransfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text that Titanic animates while the zip is built.
 */
public class TitanicTextView extends TextView {

    public TitanicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
