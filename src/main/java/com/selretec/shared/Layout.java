package com.selretec.shared;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Layout utilities.
 **/
public class Layout {
  private static boolean is_divider_resource = true;
  /**
   * Layout parameters used for containers.
   **/
  public static final LinearLayout.LayoutParams containerParams =
    new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      0.0f);
  /**
   * Layout parameters used for widgets.
   **/
  public static final LinearLayout.LayoutParams widgetParams =
    new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT,
      1.0f);
  
  /**
   * Add a horizontal rule to a table layout.
   * @param ctx Activity or dialog context.
   * @param layout Table layout.
   * @return Rule view that was added.
   **/
  public static View appendHorizontalRule(Context ctx, TableLayout layout) {
    View rule_view = new View(ctx);
    // Opaque mid-gray in ARGB, with alpha 0xFF.
    rule_view.setBackgroundColor(0xFF909090);
    // Converted from dip so the rule keeps the same physical thickness on every screen density.
    int one_dip = Util.dipToPixel(ctx, 1);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, one_dip);
    layout.addView(rule_view, params);
    return rule_view;
  }

  /**
   * Add a horizontal rule to a linear layout.
   * @param ctx Activity or dialog context.
   * @param layout Linear layout.
   * @return Padded wrapper containing the rule that was added.
   **/
  public static View appendHorizontalRule(Context ctx, LinearLayout layout) {
    int dip4 = Util.dipToPixel(ctx, 4);
    // The 4 dip of top and bottom padding spaces the 2 dip rule from its neighbours, so it takes
    // about 10 dip in all.
    LinearLayout wrapper = new LinearLayout(ctx);
    wrapper.setOrientation(LinearLayout.VERTICAL);
    wrapper.setPadding(0, dip4, 0, dip4);    
    View rule_view = new View(ctx);
    rule_view.setBackgroundColor(0xFF909090);
    int two_dip = Util.dipToPixel(ctx, 2);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, two_dip);
    wrapper.addView(rule_view, params);
    params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // The wrapper is returned rather than the rule, so removing it from the layout takes the
    // padding with it.
    layout.addView(wrapper, params);
    return wrapper;
  }

  /**
   * Sets the italic default typeface and also requests italic style.
   */
  public static void makeItalic(TextView widget) {
    widget.setTypeface(
      Typeface.defaultFromStyle(Typeface.ITALIC),
      Typeface.ITALIC);
  }
}
