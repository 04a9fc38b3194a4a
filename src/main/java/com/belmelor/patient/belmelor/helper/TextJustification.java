/*
 * Stretches every line but the last of a TextView to the full view width by drawing its spaces as
 * blank image spans of a computed width. The work is posted to the view's message queue so it runs
 * once the view has a layout and a width. It then walks the layout's lines and measures each
 * line's characters without spaces. The leftover width is shared among the interior spaces,
 * leading and trailing spaces get zero width, and the spanned text is set back on the view.
 */
package com.belmelor.patient.belmelor.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextJustification {
    public static void justify(final TextView textView) {
        final AtomicBoolean isJustificationFinished = new AtomicBoolean(false);

        final String textString = textView.getText().toString();

        final TextPaint textPaint = textView.getPaint();

        final CharSequence originalText = textView.getText();

        // Existing spans are kept by adding to the view's own Spannable; plain text is copied into
        // a new SpannableString.
        final Spannable spannable = originalText instanceof Spannable ? (Spannable)originalText : new SpannableString(textString);

        textView.post(new Runnable() {
            @Override
            public void run() {
                if (!isJustificationFinished.get()) {
                    int lineCount = textView.getLineCount();
                    int textViewWidth = textView.getWidth();

                    for (int i = 0; i < lineCount; i++) {
                        int lineStart = textView.getLayout().getLineStart(i);
                        int lineEnd = textView.getLayout().getLineEnd(i);
                        String lineString = textString.substring(lineStart, lineEnd);

                        // The last line is left ragged, as the final line of a justified paragraph
                        // would be.
                        if (i == lineCount - 1) {
                            break;
                        }

                        String trimmedLineString = lineString.trim();

                        String lineStringWithoutSpaces = lineString.replaceAll(" ", "");

                        float lineWidth = textPaint.measureText(lineStringWithoutSpaces);

                        // Example: a 300-pixel view and a 240-pixel line "a b c d" give 3 interior
                        // gaps (7 trimmed characters minus 4 non-space ones), so each space
                        // becomes 20 pixels wide.
                        float d = (textViewWidth - lineWidth) / (trimmedLineString.length() - lineStringWithoutSpaces.length());

                        Set<Integer> positions = spacePositionInEnds(lineString);

                        for (int j = 0; j < lineString.length(); ++j) {
                            char currrentChar = lineString.charAt(j);
                            Drawable b = new ColorDrawable(16777215);

                            if (currrentChar == ' ') {
                                if (positions.contains(j)) {
                                    b.setBounds(0, 0, 0, 0);
                                } else {
                                    b.setBounds(0, 0, (int) d, 0);
                                }

                                // The ImageSpan draws the drawable in place of the space
                                // character, so the bounds width set above becomes that space's
                                // width.
                                ImageSpan span = new ImageSpan(b);
                                spannable.setSpan(span, lineStart + j, lineStart + j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    textView.setText(spannable);
                    isJustificationFinished.set(true);
                }
            }
        });
    }

    /**
     * Collects the indices of leading and trailing spaces; for " ab " it returns {0, 3}. An
     * all-space string returns after the first loop, and the second loop stops above index 0.
     */
    private static Set<Integer> spacePositionInEnds(String string) {
        Set<Integer> postitions = new HashSet<Integer>();

        // leading spaces
        for (int i = 0; i < string.length() && string.charAt(i) == ' '; i++) {
            postitions.add(i);
        }

        if (postitions.size() == string.length()) {
            return postitions;
        }

        // trailing spaces
        for (int i = string.length() - 1; i > 0 && string.charAt(i) == ' '; i--) {
            postitions.add(i);
        }

        return postitions;
    }
}
