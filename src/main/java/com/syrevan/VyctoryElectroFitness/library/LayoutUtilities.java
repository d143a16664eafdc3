/*
 * Two static view helpers: one sets a sized drawable to the left of a text, and one converts dp to
 * pixels for the current screen density.
 */
package com.syrevan.VyctoryElectroFitness.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class LayoutUtilities {

    // Puts the drawable left of the view's text, as a square of sizeInPixels.
    public static void setLeftDrawable(Context context, TextView view, int drawableId, int sizeInPixels) {

        // setCompoundDrawables draws a drawable at its current bounds, so without setBounds the
        // drawable would not appear at the requested size.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        drawable.setBounds(0, 0, sizeInPixels, sizeInPixels);
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Example: density 2.0 and 24 dp give 48 px; density 1.5 and 15 dp give 22.5, which Math.round
     * makes 23.
     */
    public static int dp2px(Context context, int dp) {

        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
