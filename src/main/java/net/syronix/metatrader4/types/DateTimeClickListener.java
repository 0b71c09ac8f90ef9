/*
 * Click handler for time-only rows. It opens a date/time picker seeded with the time read when the
 * row was built, and passes the clicked view to a DateTimePickerCallback, which writes the chosen
 * time into the chart object's long field and shows it as text.
 */
package net.syronix.metatrader4.types;

import android.view.View;

import java.lang.reflect.Field;

import net.syronix.metatrader4.R;

import unnamed.DateTimePickerDialog;

class DateTimeClickListener implements View.OnClickListener
  {
   final ChartObject chart;
   final Field field;
   final long time;

   DateTimeClickListener(ChartObject c, Field f, long t)
     {
      chart = c;
      field = f;
      time = t;
     }

   @Override
   public void onClick(View v)
     {
      // get date/time picker instance
      DateTimePickerDialog dateTimePicker = DateTimePickerDialog.create(v.getContext(), R.string.date_time);
      // If the picker cannot be created, the click does nothing.
      if(dateTimePicker == null) return;

      // set callback
      dateTimePicker.setCallback(new DateTimePickerCallback(this, v));

      // set date and time
      dateTimePicker.setTime(time);

      // show picker
      dateTimePicker.show();
     }
  }
