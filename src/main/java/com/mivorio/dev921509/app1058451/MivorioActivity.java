package com.mivorio.dev921509.app1058451;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the gallery screens: sets the content view, the action bar and up navigation, and
 * calls onDelayedAdLoad once the screen is up.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether the application runs under a theme whose name holds the given name, such as
     * "material".
     */
    public static class ThemeChecker {
        public boolean matches(Context context, String themeName) {
            int themeResId = context.getApplicationInfo().theme;
            return themeResId != 0 && context.getResources().getResourceEntryName(themeResId)
                    .toLowerCase(Locale.US).contains(themeName.toLowerCase(Locale.US));
        }
    }

    protected abstract boolean isDetailActivity();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    /**
     * The style laid over the theme of detail activities.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity())
            getTheme().applyStyle(getDetailOverridesResId(), true);
        super.onCreate(savedInstanceState);
        setContentView();

        if (getHandleCustomWindowColor())
            getWindow().getDecorView().setBackgroundColor(ColorThemeResolver.resolve(this));
        if (getSupportActionBar() != null) {
            if (isToolbarEnabled())
                getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
            else
                getSupportActionBar().hide();
        }

        // Runs after the current message, once the screen has been created.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            try {
                startActivity(new Intent(this, Class.forName(getParentClassNamesArray()[0])).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (ClassNotFoundException e) {
                // No parent screen: just close this one.
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
