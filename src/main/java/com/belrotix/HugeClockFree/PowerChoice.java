/*
 * Lists the fixed screen-power options as an id, a stored name and a display label, and converts
 * between stored names and ids for preferences and a settings spinner. Each lookup is a linear
 * scan of aEntry. Ids also serve as list positions, so they must stay 0, 1, 2 in table order, as
 * the int constants assume.
 */
package com.belrotix.HugeClockFree;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selretec.shared.Util;

import java.util.ArrayList;

public class PowerChoice {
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
    new Entry(0, "default", "Not always on"),
    new Entry(1, "dim", "Always on but will dim (only use while plugged-in)"),
    new Entry(2, "bright", "Always on bright (only use while plugged-in)"),
  };

  public static final int DEFAULT = 0;
  public static final int DIM = 1;
  public static final int BRIGHT = 2;
  
  /**
   * Returns the index of the first entry whose brief matches under Util.ceq, or -1 when none
   * matches; that index equals the id only while ids follow positions.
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
   * Returns the empty string for an id not in the table.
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
    return intToBrief(DEFAULT);
  }
  
  public static void loadSpinner(Context context, Spinner spinner, int iSelected) {
    // Load PowerChoice spinner
    ArrayList<String> spinnerArray = new ArrayList<String>(); 
    for (int i = 0; i < PowerChoice.aEntry.length; i++) {
      // Inserting at index id needs the ids to arrive in order from 0; a skipped id would throw
      // IndexOutOfBoundsException.
      spinnerArray.add(PowerChoice.aEntry[i].id, PowerChoice.aEntry[i].human);
    }
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerArray);     
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerArrayAdapter);

    // iSelected is a spinner position, which matches an entry id.
    spinner.setSelection(iSelected);
  }
}
