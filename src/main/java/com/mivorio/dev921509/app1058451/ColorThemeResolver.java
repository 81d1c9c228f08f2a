package com.mivorio.dev921509.app1058451;

import android.content.Context;
import android.util.TypedValue;

public final class ColorThemeResolver {
    /**
     * Returns the primary colour of the context's theme.
     */
    public static int resolve(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
