package com.selretec.shared;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Utility class for creating a LinearLayout that contains a scrollable area
 * on top of a fixed bottom area.
 **/
public class DialogWithFooter {
  /**
   * One inflater is cached for all calls and is reused only while the same Context object is
   * passed. The static field keeps a reference to the last Context after the dialog is gone.
   */
  private static LayoutInflater inflater = null;
  private static Context context_for_inflater = null;

  /**
   * Creates a scrollable area on top of a fixed area.
   *
   * @param ctx Application context.
   * @param scrollable_res Layout resource used to create scrollable area.
   * @param fixed_res Layout resource used to create fixed area.
   * @return A container layout.
   **/
  public static LinearLayout create(Context ctx, int scrollable_res, int fixed_res) {
    //
    // Get display resolution.
    //
    int display_height = Util.getDisplayHeight(ctx);
    //
    // Create the container.
    //
    LinearLayout container = new LinearLayout(ctx);
    // The container's children stack top to bottom, so the scroller stays above the footer.
    container.setOrientation(LinearLayout.VERTICAL);
    container.setBackgroundColor(Color.TRANSPARENT);
    // Layout.containerParams is one shared instance, so changing it affects every container.
    container.setLayoutParams(Layout.containerParams);
    //
    // Add the scrollview.
    //
    ScrollView scroller = new ScrollView(ctx);
    // Weight 1.0 lets the scroller take the space the footer leaves, while the footer keeps its
    // own height.
    scroller.setLayoutParams(Layout.widgetParams);
    container.addView(scroller);
    //
    // Add a linear layout inside the scroller, sized to 85% of the
    // display height.
    //
    LinearLayout wrapper = new LinearLayout(ctx);
    wrapper.setOrientation(LinearLayout.VERTICAL);
    // The wrapper has a fixed height, so the scroller scrolls only when the content exceeds it.
    // With a 1280-pixel display height, 85 percent is about 1088 pixels.
    LinearLayout.LayoutParams wrapper_layout_params = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      Util.percentToPixel(display_height, 85.0));
    wrapper.setLayoutParams(wrapper_layout_params);
    scroller.addView(wrapper);
    //
    // Inflate layout resource within scroller area.
    //
    if(inflater == null || context_for_inflater != ctx) {
      inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      context_for_inflater = ctx;
    }
    // With a non-null root, inflate attaches the inflated views to the wrapper.
    inflater.inflate(scrollable_res, wrapper);
    //
    // Inflate layout resource in fixed area.
    //
    inflater.inflate(fixed_res, container);
    return container;
  }

  /**
   * Determine the appropriate footer layout for the current device.
   *
   * @return The fixed layout resource appropriate for the current device.
   **/
  public static int getFooterId() {
    // Ice Cream Sandwich or later gets dialog_footer5, Honeycomb dialog_footer4, and older
    // versions dialog_footer3.
    int fixed_res = R.layout.dialog_footer3;
    if(Util.isHoneycombOrLater())
      fixed_res = R.layout.dialog_footer4;
    if(Util.isIceCreamSandwichOrLater())
      fixed_res = R.layout.dialog_footer5;
    return fixed_res;
  }

  /**
   * Creates a scrollable area on top of a fixed area.
   *
   * @param ctx Application context.
   * @param scrollable_res Layout resource used to create scrollable area.
   * @return A container layout.
   **/
  public static LinearLayout create(Context ctx, int scrollable_res) {
    return create(ctx, scrollable_res, getFooterId());
  }
  
  /**
   * Creates a non-scrolling content area followed by a fixed area.
   *
   * @param ctx Application context.
   * @param orientation Container layout orientation.
   * @param content_res Layout resource used in content area.
   * @param footer_res Layout resource used in fixed area.
   * @return A container layout.
   **/
  public static LinearLayout createNoScroll(Context ctx, int orientation, int content_res, int footer_res) {
    //
    // Create the container.
    //
    LinearLayout container = new LinearLayout(ctx);
    container.setOrientation(orientation);
    container.setBackgroundColor(Color.TRANSPARENT);
    container.setLayoutParams(Layout.containerParams);
    //
    // Inflate layout resource within content area.
    //
    if(inflater == null || context_for_inflater != ctx) {
      inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      context_for_inflater = ctx;
    }
    // The content is inflated before the footer, so the footer always follows it in the chosen
    // orientation.
    inflater.inflate(content_res, container);
    //
    // Inflate layout resource in fixed area.
    //
    inflater.inflate(footer_res, container);
    return container;
  }
  
  /**
   * Creates a non-scrolling content area followed by the default footer.
   *
   * @param ctx Application context.
   * @param orientation Container layout orientation.
   * @param content_res Layout resource used in content area.
   * @return A container layout.
   **/
  public static LinearLayout createNoScroll(Context ctx, int orientation, int content_res) {
    return createNoScroll(ctx, orientation, content_res, getFooterId());
  }
}
