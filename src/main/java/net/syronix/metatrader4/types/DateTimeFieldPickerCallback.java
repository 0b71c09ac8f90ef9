/*
 * Picker callback for point rows: a nonzero chosen time is written into the chart object's long
 * field through reflection, and the clicked TextView then shows it formatted.
 */
package net.syronix.metatrader4.types;

import android.view.View;
import android.widget.TextView;

import unnamed.ClipboardUtils;
import unnamed.DateTimePickerDialog;

class DateTimeFieldPickerCallback implements DateTimePickerDialog.DateTimePickerListener
  {
   final DateTimeFieldClickListener parent;
   final View view;

   DateTimeFieldPickerCallback(DateTimeFieldClickListener p, View v)
     {
      parent = p;
      view = v;
     }

   @Override
   public void onTimeSelected(long time)
     {
      // ignore empty time and set date
      if(time == 0) return;
      // The field is written before the text, so if the write throws, the label keeps the old
      // time.
      try
        {
         // set long field
         parent.field.setLong(parent.chart, time);
         ((TextView)view).setText(ClipboardUtils.formatDateTime(time));
        }
      catch(IllegalAccessException iae) { }
     }
  }
