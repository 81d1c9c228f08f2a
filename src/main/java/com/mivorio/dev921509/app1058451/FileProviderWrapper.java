/*
 * Subclasses the support FileProvider unchanged, under its own class name.
 */
package com.mivorio.dev921509.app1058451;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
