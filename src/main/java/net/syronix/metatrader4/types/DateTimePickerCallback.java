/*
 * Picker callback for time-only rows: a nonzero chosen time is shown in the clicked EditText and
 * then written into the chart object's long field through reflection.
 */
package net.syronix.metatrader4.types;

import android.view.View;
import android.widget.EditText;

import unnamed.ClipboardUtils;
import unnamed.DateTimePickerDialog;

class DateTimePickerCallback  implements DateTimePickerDialog.DateTimePickerListener
  {
   final DateTimeClickListener parent;
   final View view;

   DateTimePickerCallback(DateTimeClickListener p, View v)
     {
      parent = p;
      view = v;
     }

   @Override
   public void onTimeSelected(long time)
     {
      // A zero time changes neither the text nor the field.
      if(time == 0) return;
      ((EditText)view).setText(ClipboardUtils.formatDateTime(time));
      // Runs after the text update, so the text shows the new time even when this write throws.
      try { parent.field.setLong(parent.chart, time); }
      catch(IllegalAccessException iae) { }
     }
  }
