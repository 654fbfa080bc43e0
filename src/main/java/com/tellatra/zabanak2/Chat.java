package com.tellatra.zabanak2;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class Chat {
    public String UserName = "demouser";
    public String strChat;
    public String Comment;
    public String ImageProfile = "";
    public int status;
    public int Id;
    public double Time;
    public int countFind = 0;
    public ArrayList<String> arrayList = new ArrayList<String>();
    OnClickListener _onClickListener;

    interface OnClickListener {
        void onClick(String username);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this._onClickListener = onClickListener;
    }

    public Spannable getMassage() {
        arrayList.clear();
        strChat = this.Comment;
        // Example: user "Ali" with comment "hi @bob see" gives "@ali hi @bob see ", and the
        // trailing space means the last span ends after a space.
        strChat = "@" + this.UserName.toLowerCase() + " " + strChat + " ";
        Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(strChat);
        String[] arrayCharStart = {"@", "http://", "https://"};
        String[] arrayCharEnd = {"@", "http://", "https://"};

        String str = strChat;
        int findEnd = 0;

        // each span runs from a start marker up to the nearest following marker
        for (int i = 0; i < arrayCharStart.length; i++) {
            int ind = 0;

            // For that text the "@" pass finds index 0, which ends at the "@" at index 8 and gives
            // the span "@ali hi ", then index 8, which runs to the end and gives "@bob see ".
            while (str.indexOf(arrayCharStart[i], ind) != -1) {
                ind = str.indexOf(arrayCharStart[i], ind);
                findEnd = str.length();
                // The end is the nearest occurrence of any marker after ind, or the end of the text.
                // The search starts at ind + 1 so the marker at ind is not taken as its own end.
                for (int ii = 0; ii < arrayCharEnd.length; ii++) {
                    // Each pass jumps _findEnd to an occurrence and the ++ steps past it, so every
                    // occurrence of this marker is compared.
                    for (int _findEnd = ind + 1; str.indexOf(arrayCharEnd[ii], _findEnd) != -1; _findEnd++) {
                        _findEnd = str.indexOf(arrayCharEnd[ii], _findEnd);
                        if (findEnd > _findEnd)
                            findEnd = _findEnd;
                    }
                }
                // A span no longer than its own marker, such as an "@" directly followed by
                // another marker, is not marked.
                if (findEnd - ind > arrayCharStart[i].length()) {
                    // The style depends on whether an "@" span has been recorded yet. Because the
                    // text starts with "@" and "@" is scanned first, the leading author tag is
                    // normally drawn in black and 5 px larger, while later spans are green.
                    if (arrayList.size() == 0) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                                TextView tv = (TextView) widget;
                                Spanned s = (Spanned) tv.getText();
                                // The span's bounds are read back from the TextView, so the
                                // listener receives exactly the marked text, for example "@bob see
                                // ".
                                int start = s.getSpanStart(this);
                                int end = s.getSpanEnd(this);
                                if (_onClickListener != null) {
                                    _onClickListener.onClick(s.subSequence(start, end).toString());
                                }
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.BLACK);
                                ds.setTextSize(ds.getTextSize()+5);
                            }
                        };
                        String userName = strChat.substring(ind, findEnd);
                        System.err.println("UTEst: " + strChat.substring(ind, findEnd));
                        if(strChat.substring(ind, findEnd).startsWith("@")){
                            arrayList.add(userName);
                        }
                        wordtoSpan.setSpan(clickableSpan, ind, findEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        countFind++;
                    } else {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                                TextView tv = (TextView) widget;
                                Spanned s = (Spanned) tv.getText();
                                int start = s.getSpanStart(this);
                                int end = s.getSpanEnd(this);
                                if (_onClickListener != null) {
                                    _onClickListener.onClick(s.subSequence(start, end).toString());
                                }
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(Color.rgb(3, 103, 33));
                            }
                        };
                        String userName = strChat.substring(ind, findEnd);
                        System.err.println("UTEst: " + strChat.substring(ind, findEnd));
                        if(strChat.substring(ind, findEnd).startsWith("@")){
                            arrayList.add(userName);
                        }
                        wordtoSpan.setSpan(clickableSpan, ind, findEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        countFind++;
                    }

                }
                // Moving one past the match makes the next indexOf find the following occurrence
                // instead of the same one.
                ind++;
            }
        }
        return wordtoSpan;
    }
}
