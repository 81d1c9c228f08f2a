// Stand-in for the ad network's banner: there is no ad to show, so the banner slot stays empty.
package com.mivorio.dev921509.app1058451;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {
    public static void load(Activity activity, LinearLayout adLayout) {
        load(activity, adLayout, AdSettings.Placement.CONTENT);
    }

    public static void load(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
    }

    public static void update() {
    }
}
