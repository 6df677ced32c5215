package com.aldelio.cc.client.util;

import java.util.Locale;

import android.webkit.MimeTypeMap;

import com.aldelio.cc.client.R;

/**
 * File extension to list icon and MIME type.
 */
public final class MimeTypes {

  private MimeTypes() {
  }

  public static int getIconForExtension(String extension) {
    // A null extension does not match pdf and gets the book icon.
    return "pdf".equalsIgnoreCase(extension) ? R.drawable.list_mime_pdf : BookIconResolver.getBookIconRes();
  }

  /** Comic archives get their usual types; others come from the platform's map. */
  public static String getMimeType(String extension) {
    // Locale.US keeps lower-casing independent of the device language. The extension must not be
    // null.
    String ext = extension.toLowerCase(Locale.US);
    if (ext.equals("cbz") || ext.equals("cbr") || ext.equals("cb7")) {
      // For example, "CBZ" gives "application/x-cbz".
      return "application/x-" + ext;
    }
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    return type == null ? "application/octet-stream" : type;
  }
}
