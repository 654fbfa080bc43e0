// Stand-in for WordToSpan (com.bachors.wordtospan.WordToSpan): links #tags, URLs, phone numbers, mail addresses and @mentions in a TextView, with colours and a click callback.
package com.bachors.wordtospan;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordToSpan {

    public interface ClickListener {
        /** type is "tag", "url", "phone", "mail" or "mention"; text is the linked text. */
        void onClick(String type, String text);
    }

    private static final Pattern PHONE = Pattern.compile("\\+?\\d[\\d\\- ]{5,}\\d");
    private static final Pattern MENTION = Pattern.compile("@[\\p{L}\\p{N}_.]+");
    private static final Pattern TAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    private int colorTag = Color.BLUE;
    private int colorUrl = Color.BLUE;
    private int colorPhone = Color.BLUE;
    private int colorMail = Color.BLUE;
    private int colorMention = Color.BLUE;
    private boolean underlineUrl;
    private ClickListener clickListener;

    public void setColorTAG(int color) {
        colorTag = color;
    }

    public void setColorURL(int color) {
        colorUrl = color;
    }

    public void setColorPHONE(int color) {
        colorPhone = color;
    }

    public void setColorMAIL(int color) {
        colorMail = color;
    }

    public void setColorMENTION(int color) {
        colorMention = color;
    }

    public void setUnderlineURL(boolean underline) {
        underlineUrl = underline;
    }

    /** May be set after setLink: the links call whichever listener is set when they are clicked. */
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /** Shows text in the view with its links. Earlier kinds win where matches overlap (a mail is not also a URL or mention). */
    public void setLink(String text, TextView view) {
        SpannableString spannable = new SpannableString(text);
        boolean[] taken = new boolean[text.length()];
        link(spannable, taken, Patterns.EMAIL_ADDRESS, "mail", colorMail, false);
        link(spannable, taken, Patterns.WEB_URL, "url", colorUrl, underlineUrl);
        link(spannable, taken, PHONE, "phone", colorPhone, false);
        link(spannable, taken, MENTION, "mention", colorMention, false);
        link(spannable, taken, TAG, "tag", colorTag, false);
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void link(SpannableString spannable, boolean[] taken, Pattern pattern, final String type, final int color,
                      final boolean underline) {
        Matcher m = pattern.matcher(spannable.toString());
        while (m.find()) {
            if (isTaken(taken, m.start(), m.end())) {
                continue;
            }
            for (int i = m.start(); i < m.end(); i++) {
                taken[i] = true;
            }
            final String word = m.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (clickListener != null) {
                        clickListener.onClick(type, word);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(underline);
                }
            }, m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static boolean isTaken(boolean[] taken, int start, int end) {
        for (int i = start; i < end; i++) {
            if (taken[i]) {
                return true;
            }
        }
        return false;
    }
}
