/*
 * One pager page showing an asset photo with a title and a caption panel. newInstance stores
 * everything in the arguments bundle, and onCreateView builds the view from it and loads the photo
 * through ImageLoader using the view-tag handshake. setCaptionVisible updates both the bundle and
 * the live view, so a rebuilt page keeps the latest choice.
 */
package com.mivorio.dev921509.app1058451;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo with its title and caption, which can be shown or hidden.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private ImageLoader imageLoader;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The loader is kept in a field rather than in the Bundle, so it is not part of the saved
        // arguments.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        // No fade on first build: the panel simply takes its stored state.
        showCaptionPanel(view, args.getBoolean(CAPTIONS_VISIBLE), false);

        // A fragment restored by its pager has no loader handed to it.
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance(getActivity());
        String path = args.getString(ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        // The tag is set first so that a background result for this path is accepted. On a cache
        // hit the drawable is set here and the tag cleared, and no decode is queued.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.load(path, new ImageLoadRequest(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        return view;
    }

    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (getView() != null)
            showCaptionPanel(getView(), visible, animate);
    }

    private static void showCaptionPanel(View view, boolean visible, boolean animate) {
        View panel = view.findViewById(R.id.caption_panel);
        // Fades only when the panel's shown state differs from the target, so a repeated call with
        // the same value does not replay the fade.
        if (animate && panel.isShown() != visible) {
            Animation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            panel.startAnimation(fade);
        }
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
