package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Only the Context constructor is declared, so this view cannot be inflated from XML attributes.
 */
public class c_2 extends View {
  public CharSequence h;
  public Drawable i;
  public int j;

  public c_2(Context context) {
    super(context);
  }
}
