/*
 * Holds the fixed screen orientation options as an id, a stored name and a display label, and maps
 * between stored names and ids for preferences and a settings spinner. Each lookup scans aEntry.
 * Ids also serve as list positions, so they must stay 0, 1, 2 in table order, matching the int
 * constants.
 */
package com.belrotix.HugeClockFree;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selretec.shared.Util;

import java.util.ArrayList;

public class OrientationChoice {
  public static class Entry {
    int id;
    String brief;
    String human;
    
    Entry(int id, String brief, String human) {
      this.id = id;
      this.brief = brief;
      this.human = human;
    }
  }

  public static Entry aEntry[] = new Entry[] {
    new Entry(0, "landscape", "Always Landscape"),
    new Entry(1, "portrait", "Always Portrait"),
    new Entry(2, "adapt", "Rotate with your device"),
  };

  public static final int ALWAYS_LANDSCAPE = 0;
  public static final int ALWAYS_PORTRAIT = 1;
  public static final int ADAPT = 2;
  
  /**
   * Returns the index of the entry whose brief matches under Util.ceq, or -1 when none does; the
   * index equals the id only while ids match positions.
   */
  public static int briefToInt(String s) {
    for (int i = 0; i < aEntry.length; i++) {
      if (Util.ceq(aEntry[i].brief, s)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * An unknown id yields the empty string rather than null.
   */
  public static String intToBrief(int id) {
    for (int i = 0; i < aEntry.length; i++) {
      if (aEntry[i].id == id) {
        return aEntry[i].brief;
      }
    }
    return "";
  }

  public static String getDefaultStr() {
    return intToBrief(ALWAYS_LANDSCAPE);
  }
  
  public static void loadSpinner(Context context, Spinner spinner, int iSelected) {
    // Load OrientationChoice spinner
    ArrayList<String> spinnerArray = new ArrayList<String>(); 
    for (int i = 0; i < OrientationChoice.aEntry.length; i++) {
      // Adding at index id needs the ids to arrive as 0, 1, 2 in order; a gap would throw
      // IndexOutOfBoundsException.
      spinnerArray.add(OrientationChoice.aEntry[i].id, OrientationChoice.aEntry[i].human);
    }
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerArray);     
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerArrayAdapter);

    // iSelected is a spinner position, which here equals an entry id.
    spinner.setSelection(iSelected);
  }
}
