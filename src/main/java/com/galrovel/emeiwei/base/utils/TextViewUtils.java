package com.galrovel.emeiwei.base.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Makes the tail of a text (from start to the end) a link.
 */
public class TextViewUtils {

    private static TextViewUtils instance;

    public static synchronized TextViewUtils getInstance() {
        if (instance == null) {
            instance = new TextViewUtils();
        }
        return instance;
    }

    /**
     * The TextView showing it needs LinkMovementMethod for the click to arrive.
     */
    public CharSequence getClickableSpan(String text, int start, final JumpInto jumpInto) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (jumpInto != null) {
                    jumpInto.action();
                }
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public interface JumpInto {
        void action();
    }
}
