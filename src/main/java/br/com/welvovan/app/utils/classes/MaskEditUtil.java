package br.com.welvovan.app.utils.classes;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Masks for the profile's fields ('#' is a digit slot), e.g. "##/##/####", "(##)#####-####".
 */
public class MaskEditUtil {

    /**
     * The watcher to add to the field; it formats typed text and text set by code alike.
     */
    public static TextWatcher mask(EditText editText, String mask) {
        // The field argument is not used; the caller must add the returned watcher to the field
        // itself.
        return new MaskWatcher(mask);
    }
}
