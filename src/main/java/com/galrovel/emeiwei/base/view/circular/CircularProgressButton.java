/*
 * A Button whose text and enabled state follow an integer progress value passed to setProgress.
 * The idle text is captured at construction and again on each setProgress call made while still
 * idle, so returning to 0 restores the text last set while idle.
 */
package com.galrovel.emeiwei.base.view.circular;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with a progress state: 0 idle (its own text), 1..99 in progress ("…" or the percent,
 * not clickable meanwhile), 100 complete, -1 error (the error text).
 */
public class CircularProgressButton extends Button {

    public static final int IDLE = 0;
    public static final int COMPLETE = 100;
    public static final int ERROR = -1;

    private CharSequence idleText;

    private String completeText = "完成";

    private String errorText = "失败";

    private boolean indeterminateProgressMode;

    private int progress = IDLE;

    public CircularProgressButton(Context context) {
        super(context);
        idleText = getText();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        idleText = getText();
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Captured only while idle; capturing in other states would save the progress, complete or
        // error text as the idle text.
        if (this.progress == IDLE) {
            idleText = getText();
        }
        this.progress = progress;
        if (progress == IDLE) {
            setText(idleText);
            setEnabled(true);
        } else if (progress >= COMPLETE) {
            setText(completeText);
            setEnabled(true);
        } else if (progress < 0) {
            setText(errorText);
            setEnabled(true);
        } else {
            // Example: 40 with indeterminate mode off shows "40%"; the button stays disabled until
            // a state outside 1..99 is set.
            setText(indeterminateProgressMode ? "…" : progress + "%");
            setEnabled(false);
        }
    }
}
