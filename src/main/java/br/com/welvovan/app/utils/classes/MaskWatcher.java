package br.com.welvovan.app.utils.classes;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats a field's digits with a mask where '#' is a digit slot, e.g. "###.###.###-##", both as
 * the user types and when code sets the text. A mask character is shown only when a digit follows
 * it, so deleting works; digits beyond the mask are dropped.
 */
public class MaskWatcher implements TextWatcher {

    private final String mask;
    /**
     * Set while this watcher rewrites the text, so the edit it makes does not trigger formatting
     * again.
     */
    private boolean formatting;

    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (formatting) {
            return;
        }
        // Every non-digit is stripped before formatting. Example: with "###.###.###-##", "123.4"
        // gives digits "1234", which format back to "123.4".
        String formatted = format(mask, editable.toString().replaceAll("\\D", ""));
        // Unchanged text is left alone, which also ends the chain of edits after a rewrite.
        if (!formatted.equals(editable.toString())) {
            formatting = true;
            editable.replace(0, editable.length(), formatted);
            formatting = false;
        }
    }

    private static String format(String mask, String digits) {
        StringBuilder result = new StringBuilder();
        int next = 0;
        // Stops at the first slot with no digit left, so no mask character trails the last digit.
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            result.append(mask.charAt(i) == '#' ? digits.charAt(next++) : mask.charAt(i));
        }
        return result.toString();
    }
}
