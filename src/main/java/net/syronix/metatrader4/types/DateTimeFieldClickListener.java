/*
 * Click handler for the time half of point rows. It opens a date/time picker seeded with the boxed
 * time captured when the row was built, and hands the clicked view to a
 * DateTimeFieldPickerCallback, which stores the chosen time in the chart object's field and
 * updates the label.
 */
package net.syronix.metatrader4.types;

import android.view.View;

import java.lang.reflect.Field;

import net.syronix.metatrader4.R;

import unnamed.DateTimePickerDialog;

class DateTimeFieldClickListener implements View.OnClickListener
  {
   final ChartObject chart;
   final Field field;
   final Long time;

   DateTimeFieldClickListener(ChartObject c, Field f, Long t)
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
      dateTimePicker.setCallback(new DateTimeFieldPickerCallback(this, v));

      // set date and time
      dateTimePicker.setTime(time);

      // show picker
      dateTimePicker.show();
     }
  }
