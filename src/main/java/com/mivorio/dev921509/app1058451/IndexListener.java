package com.mivorio.dev921509.app1058451;

/**
 * Told which photo of a gallery was picked.
 */
public interface IndexListener {
    void onIndexChanged(int position);
}
