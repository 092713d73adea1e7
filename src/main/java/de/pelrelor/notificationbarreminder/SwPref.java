package de.pelrelor.notificationbarreminder;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * Diese Klasse dient als Wrapper-Klasse für {@link SwitchPreference}.
 */
public class SwPref extends SwitchPreference {

    /**
     * Einfache Wrapper-Methode für den Konstruktor.
     * @param context der Context.
     */
    public SwPref(Context context) {
        super(context);
    }

    /**
     * Einfache Wrapper-Methode für den Konstruktor.
     * @param context der Context.
     * @param attrs Attribute
     */
    public SwPref(Context context, AttributeSet attrs) {
        // Used when the preference is inflated from preference XML. Like the other two
        // constructors, it only forwards to the matching SwitchPreference constructor.
        super(context, attrs);
    }

    /**
     * Einfache Wrapper-Methode für den Konstruktor.
     * @param context der Context.
     * @param attrs Attribute
     * @param defStyle Default Style
     */
    public SwPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
