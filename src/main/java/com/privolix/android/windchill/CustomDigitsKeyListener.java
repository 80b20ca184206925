package com.privolix.android.windchill;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * Lets digits through, a leading minus sign where signed, and where decimal one decimal separator,
 * '.' or ',', as WindchillActivity.isNumeric reads both.
 */
public class CustomDigitsKeyListener extends NumberKeyListener {

    private final char[] accepted;

    public CustomDigitsKeyListener(boolean sign, boolean decimal) {
        accepted = ("0123456789" + (sign ? "-" : "") + (decimal ? ".," : "")).toCharArray();
    }

    @Override
    protected char[] getAcceptedChars() {
        return accepted;
    }

    @Override
    public int getInputType() {
        // The phone keypad, as the dialogs ask for: it has the digits, '-', '.' and ','.
        return InputType.TYPE_CLASS_PHONE;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence allowed = super.filter(source, start, end, dest, dstart, dend);
        if (allowed != null) {
            source = allowed;
            start = 0;
            end = allowed.length();
        }
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        boolean hasSign = kept.indexOf('-') >= 0;
        boolean hasSeparator = kept.indexOf('.') >= 0 || kept.indexOf(',') >= 0;
        StringBuilder out = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (c == '-') {
                // Only one sign, and only in front.
                if (hasSign || dstart + out.length() > 0) {
                    continue;
                }
                hasSign = true;
            } else if (c == '.' || c == ',') {
                if (hasSeparator) {
                    continue;
                }
                hasSeparator = true;
            }
            out.append(c);
        }
        return out.length() == end - start ? allowed : out;
    }
}
