package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for Play services' com.google.android.gms.plus.PlusOneButton (Play services is not
 * served here). A plain "+1" button that opens the given URL when clicked; no Google service.
 */
public class PlusOneButton extends Button {

  public PlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("+1");
  }

  /** Opens url on click; a plain view intent needs no request code. */
  public void initialize(final String url, int activityRequestCode) {
    // Ignores the request code Play services uses.
    setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
  }
}
