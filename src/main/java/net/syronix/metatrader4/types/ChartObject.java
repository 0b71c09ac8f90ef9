/*
 * Decodes chart drawing objects from little-endian byte records, shows their fields as editable
 * Android form rows, and writes edits back into the same bytes. create picks a subclass by numeric
 * code, and that subclass's constructor reads its fields in a fixed order from offset 0. serialize
 * writes the fields back in the same order into the same buffer and returns its backing array.
 * createEditView maps a row index to one of the protected inflate helpers. Each helper finds the
 * named subclass field by reflection, displays it and attaches a listener that writes every change
 * straight into the field, so the next serialize carries the edit. Price and number rows reformat
 * input through DecimalTextWatcher to a fixed count of decimals, rounding down.
 */
package net.syronix.metatrader4.types;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader4.R;

import unnamed.ClipboardUtils;

public abstract class ChartObject implements Serializable
  {
   /**
    * Buffer wrapped around the byte array handed to create, so it shares that array. Constructors
    * read from position 0, and serialize writes from position 0 and returns the whole backing
    * array. Any bytes past the last field are left as they were.
    */
   protected ByteBuffer _mData;
   /**
    * Contract every subclass fills. The constructor decodes fields in a fixed order and serialize
    * encodes them in that same order. createEditView turns a row index into one edit row and
    * returns null for indexes it does not map.
    */
   public abstract int getTypeId();
   public abstract byte[] serialize();
   public abstract View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex);
   
   /**
    * Builds a title/value row from the param_text layout. It returns null when either child is
    * missing or is not a TextView, and callers treat that null as no row. inflateEditRow and
    * inflateTimeRow use it, then look up param_value again as an EditText.
    */
   private View inflateTextRow(LayoutInflater inflater, ViewGroup layoutList, String title, String value)
    {
     // inflate standard edit view
     View paramView = inflater.inflate(R.layout.param_text, layoutList, false);
        
     // check holder view
     View viewParam = paramView.findViewById(R.id.param_title);
     if(viewParam == null || !(viewParam instanceof TextView)) return(null);
     
     // set param title
     ((TextView)viewParam).setText(title);
     
     // edit values
     viewParam = paramView.findViewById(R.id.param_value);
     if(viewParam == null || !(viewParam instanceof TextView)) return(null);
     
     // set param value
     ((TextView)viewParam).setText(value);
     
     return(paramView);
    }
   
   /**
    * Maps object code 0..23 to its subclass, which decodes data at once, and returns null for any
    * other code. data must hold at least the subclass's field bytes, or its reads throw
    * BufferUnderflowException. For example, a 10-byte array with code 0 fails, since that class
    * reads 12 bytes.
    */
   public static ChartObject create(int obj_type, byte[] data)
     {
      // wrap data into little-endian byte buffer
      ByteBuffer buffer = ByteBuffer.wrap(data);
      // Every field is little-endian. Each constructor sets the order again, so a buffer reaching
      // it decodes the same way.
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      
      // create chart object by type
      switch(obj_type)
        {
         case 0: return(new VerticalLine(buffer));
         case 1: return(new HorizontalLine(buffer));
         case 2: return(new DoubleRayChannel(buffer));
         case 3: return(new AngleLine(buffer));
         case 4: return(new TrendLine(buffer));
         case 5: return(new SegmentLine(buffer));
         case 6: return(new TriangleObject(buffer));
         case 7: return(new StandardDeviationChannel(buffer));
         case 8: return(new RectangleObject(buffer));
         case 9: return(new ElliottWave3(buffer));
         case 10: return(new GannSquare(buffer));
         case 11: return(new PipsRuler(buffer));
         case 12: return(new PipsTrendMarker(buffer));
         case 13: return(new CrossLine(buffer));
         case 14: return(new ExtendedLine(buffer));
         case 15: return(new RayLine(buffer));
         case 16: return(new EllipseObject(buffer));
         case 17: return(new ElliottTriangle(buffer));
         case 18: return(new TrianglePath(buffer));
         case 19: return(new GannGrid(buffer));
         case 20: return(new FibonacciLevels(buffer));
         case 21: return(new FilledRectangle(buffer));
         case 22: return(new FilledPolygon(buffer));
         case 23: return(new FilledChannel(buffer));
         default: return(null);
        }
     }
   
   //--- price input type and precision
   private static final int PRICE_INPUT_TYPE = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
   /**
    * Six decimals for price rows: PriceTextWatcher passes this to DecimalTextWatcher, so a stored
    * 1.1 is shown as 1.100000.
    */
   private static final int PRICE_POINT = 6;
   /**
    * Keeps an EditText showing a number with a fixed count of decimals. beforeTextChanged
    * classifies each edit into editState. afterTextChanged then parses the new text, rewrites it
    * in the fixed format and moves the cursor. Text that cannot be parsed is replaced by the last
    * good value.
    */
   static class DecimalTextWatcher implements TextWatcher
     {
      /**
       * Last successfully parsed value, restored into the text when parsing fails. For example,
       * clearing the field brings back the previous number; it starts at 0.
       */
      private double lastValue = 0;
      /**
       * Edit kind set by the most recent beforeTextChanged: 3 deleted a single '.', 0 was a pure
       * deletion, 2 typed into empty text, 1 was any other insertion. It starts at 1.
       */
      private int editState = 1;
      private final DecimalFormat formatter;
      private final EditText editText;
      
      public DecimalTextWatcher(EditText editText, int decimals)
        {
         // DecimalFormat for showing and setting the text in the editText
         // use US locale and '.' as decimal separator
         DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
         symbols.setDecimalSeparator('.');
         // Pattern is "#0" plus, when decimals is above zero, a '.' and one '0' per decimal. So
         // decimals 2 gives "#0.00", which always prints exactly two digits after the point and at
         // least one before it.
         StringBuilder builder = new StringBuilder(decimals == 0 ? "#0" : "#0.");
         for(int i = 0; i < decimals; i++) builder.append('0');
         formatter = new DecimalFormat(builder.toString(), symbols);
         // FLOOR rounds toward negative infinity, not toward zero: with two decimals 1.239 shows
         // as 1.23 and -1.231 shows as -1.24.
         formatter.setRoundingMode(RoundingMode.FLOOR); // round down
         
         // set edit view
         this.editText = editText;
        }
      
      /**
       * Parses the text and formats it, then replaces the whole text if the formatted string
       * differs. The replace fires this watcher again. On that second pass the text already equals
       * the formatted string, so it returns early and the recursion stops.
       */
      public void afterTextChanged(Editable s)
        {
         // Value from before this edit; it is the fallback when parsing fails and feeds the first
         // cursor rule below.
         double prevValue = lastValue;
         double data = prevValue;
         String formatted;
         // After the decimal point was deleted (state 3) the text is not parsed, and the previous
         // value is reformatted, which puts the point back. Deleting '.' from 12.50 restores 12.50
         // rather than reading 1250.
         try
           {
            // parse float value
            if(editState != 3) data = Double.valueOf(s.toString());
            // Reached only when parsing succeeded or was skipped, so lastValue never takes a value
            // from unparseable text.
            lastValue = data;
            formatted = formatter.format(data);
           }
         catch(NumberFormatException e)
           {
            // Parsing failed, e.g. empty text or a lone '-'. data still equals prevValue, so the
            // text reverts to the last good value.
            formatted = formatter.format(data);
           }
         String fltValue = s.toString();
         // Saved before the replace below, because the replace re-enters beforeTextChanged and
         // overwrites editState.
         int oldState = editState;
            
         // check for value change
         if(fltValue.equals(formatted)) return;
         // Replaces the whole text, after which the cursor rules are tried in order and the first
         // match wins. They test the value before and after, the current selection and the saved
         // edit kind. For example, an insertion (state 1) with the cursor before the end moves it
         // one place forward, or selects the first character when the cursor is at 0.
         s.replace(0, s.length(), formatted);
            
         // set selection cursor
         if(prevValue == 0 && editText.getSelectionStart() >= 0 &&
            editText.getSelectionStart() < formatted.length() && formatted.charAt((int)editText.getSelectionStart()) == '.')
            editText.setSelection(0); // at decimal point
         else if(data == 0 && editText.getSelectionStart() == 0 && formatted.length() > 0)
            editText.setSelection(0); // at empty text
         else if(oldState == 2 && formatted.length() > 0)
            editText.setSelection(0); // first input into empty text
         else if(editText.getSelectionEnd() < formatted.length() && oldState == 1)
            if(editText.getSelectionEnd() == 0) editText.setSelection(0, 1); // select first char
            else editText.setSelection(editText.getSelectionEnd() + 1);      // move cursor forward
         else if(oldState == 0 && editText.getSelectionStart() == editText.getSelectionEnd() &&
                 editText.getSelectionEnd() == formatted.length() && fltValue.length() < formatted.length())
            editText.setSelection(fltValue.length()); // keep cursor after the typed text
        }
        
      /**
       * Classifies the coming edit. The checks run in order, so removing one '.' counts as state 3
       * even though it is also a deletion. For example, backspacing over the point in 12.50
       * reports start 2 and removeCount 1, giving state 3.
       */
      public void beforeTextChanged(CharSequence s, int start, int removeCount, int insertCount)
        {
         // remember "delete" or "insert" operation
         if(removeCount == 1 && start < s.length() && s.charAt((int)start) == '.') editState = 3;
         else if(insertCount == 0) editState = 0;
         else if(s.length() == 0) editState = 2;
         else editState = 1;
        }
        
      public void onTextChanged(CharSequence s, int start, int before, int count) { }
     }
   
   /**
    * DecimalTextWatcher fixed at six decimals that also writes each parsed value into a double
    * field of owner by reflection.
    */
   static class PriceTextWatcher extends DecimalTextWatcher
     {
      private final Field field;
      private final ChartObject owner;
      
      public PriceTextWatcher(ChartObject owner, Field field, EditText editText)
        {
         super(editText, PRICE_POINT);
         this.field = field;
         this.owner = owner;
        }
      
      @Override
      public void afterTextChanged(Editable s)
        {
         // Runs first, so s already holds the reformatted text when it is parsed below. The
         // re-entrant pass caused by the replace writes the same value to the field once more.
         super.afterTextChanged(s);
         // store edited price into the object field
         if(field != null && owner != null)
           {
            // Text that does not parse, e.g. empty, leaves the field unchanged.
            try { field.setDouble(owner, Double.valueOf(s.toString())); }
            catch(NumberFormatException | IllegalAccessException e) { }
           }
        }
     }
   
   /**
    * Builds a combined time/price row for one chart point. The long field named timeName is shown
    * formatted and opens a date/time picker on click. The double field named priceName is edited
    * through a PriceTextWatcher. It returns null when the title, time view or price EditText is
    * missing, or the time field is not declared. A missing price field still returns the row, with
    * the price left empty.
    */
   protected View inflatePointRow(LayoutInflater inflater, ViewGroup layoutList, String title, String timeName, String priceName)
    {
     // inflate standard edit view
     View paramView = inflater.inflate(R.layout.param_point, layoutList, false);
        
     // check title view
     View viewParam = paramView.findViewById(R.id.param_title);
     if(viewParam == null || !(viewParam instanceof TextView)) return(null);
     
     // set param title
     ((TextView)viewParam).setText(title);
     
     // property time field
     Field timeField;
     Long timeValue;
     try
       {
        // getDeclaredField searches only the runtime subclass, so the names must be fields
        // declared there, such as _mX1.
        timeField = getClass().getDeclaredField(timeName);
        timeValue = timeField.getLong(this);
       }
     catch (NoSuchFieldException | IllegalAccessException e) { return(null); }
     // Time is not typed in: the view is made non-focusable and a click opens the picker, which is
     // seeded with the time read above.
     viewParam = paramView.findViewById(R.id.param_time);
     if(viewParam == null || !(viewParam instanceof TextView)) return(null);
     
     // set formatted time value
     viewParam.setFocusable(false);
     ((TextView)viewParam).setText(ClipboardUtils.formatDateTime(timeValue));
     
     // add click listener
     viewParam.setOnClickListener(new DateTimeFieldClickListener(this, timeField, timeValue));
     
     // get price edit view
     EditText editText = (EditText) paramView.findViewById(R.id.param_price);
     if(editText == null) return(null);

     // set price value input type
     editText.setInputType(PRICE_INPUT_TYPE);
        
     // add formatted text watcher and set default value
     try
       {
        Field field = getClass().getDeclaredField(priceName);
        // The watcher is attached before setText, so the initial value also passes through it: a
        // stored 1.1 is shown as 1.100000 and written back to the field as 1.1.
        editText.addTextChangedListener(new PriceTextWatcher(this, field, editText));
        editText.setText(String.valueOf(field.getDouble(this)));
       }
     catch (NoSuchFieldException | IllegalAccessException e) { }
     
     return(paramView);
    }
   
   /**
    * Text row for a double field edited with two decimals; every change is parsed and written into
    * the field named fieldName. isFloat only decides whether the keyboard offers a minus sign. It
    * returns null when the title or EditText is missing. A missing field still returns the row,
    * but without watcher or value.
    */
   protected View inflateNumberRow(LayoutInflater inflater, ViewGroup layoutList, String title, String fieldName, boolean isFloat)
    {
     // inflate standard edit view
     View paramView = inflater.inflate(R.layout.param_text, layoutList, false);
        
     // check title view
     View viewParam = paramView.findViewById(R.id.param_title);
     if(viewParam == null || !(viewParam instanceof TextView)) return(null);
     
     // set param title
     ((TextView)viewParam).setText(title);
     
     // check edit view
     EditText editText = (EditText) paramView.findViewById(R.id.param_value);
     if(editText == null) return(null);
     
     // set input type: signed for float values, unsigned otherwise
     if(isFloat) editText.setInputType(PRICE_INPUT_TYPE);
     else editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
     
     // set value and add edit listener
     try
       {
        Field field = getClass().getDeclaredField(fieldName);
        // Anonymous subclass reuses the two-decimal formatting and adds the field write, where
        // ChartObject.this is the object being edited. Two decimals match the hundredths stored
        // for deviation, Gann angle and ellipse scale.
        editText.addTextChangedListener(new DecimalTextWatcher(editText, 2)
          {
           public void afterTextChanged(Editable s)
             {
              super.afterTextChanged(s);
              if(s == null) return;
              try
                {
                 String text = s.toString();
                 field.setDouble(ChartObject.this, Double.valueOf(text));
                }
              catch(NumberFormatException nfe) { }
              catch(IllegalAccessException iae) { }
             }
          });
        // Set after the watcher, so the initial value is reformatted and written back: 2.0 shows
        // as 2.00, and a stored 1.239 becomes 1.23 in the field.
        editText.setText(String.valueOf(field.getDouble(this)));
       }
     catch (NoSuchFieldException | IllegalAccessException e) { }
     
     return(paramView);
    }
   
   /**
    * Single price row: as in the price half of inflatePointRow, the field named fieldName is shown
    * with six decimals and written back on each edit. It returns null when the title or EditText
    * is missing.
    */
   protected View inflatePriceRow(LayoutInflater inflater, ViewGroup layoutList, String title, String fieldName)
    {
     // inflate standard edit view
     View paramView = inflater.inflate(R.layout.param_text, layoutList, false);
        
     // check title view
     View viewParam = paramView.findViewById(R.id.param_title);
     if(viewParam == null || !(viewParam instanceof TextView)) return(null);
     
     // set param title
     ((TextView)viewParam).setText(title);
     
     // get edit view
     EditText editText = (EditText) paramView.findViewById(R.id.param_value);
     if(editText == null) return(null);
     
     // set price value input type
     editText.setInputType(PRICE_INPUT_TYPE);
        
     // add formatted text watcher and set default value
     try
       {
        Field field = getClass().getDeclaredField(fieldName);
        editText.addTextChangedListener(new PriceTextWatcher(this, field, editText));
        // Initial text goes through the watcher, so the field is rewritten floored to six
        // decimals, e.g. 1.23456789 becomes 1.234567.
        editText.setText(String.valueOf(field.getDouble(this)));
       }
     catch (NoSuchFieldException | IllegalAccessException e) { }
     
     return(paramView);
    }
   
   /**
    * Generic text row whose parse path follows the runtime type of the field's boxed value. It
    * returns null when the field is missing, its value is null, or the row cannot be built. Unlike
    * the decimal rows the text is never reformatted. The listener is attached after the initial
    * text is set, so showing the row writes nothing.
    */
   protected View inflateEditRow(LayoutInflater inflater, ViewGroup layoutList, String title, String paramName, int inputType)
    {
     // get field and field value
     Field field;
     Object value;
     try
       {
        field = getClass().getDeclaredField(paramName);
        value = field.get(this);
       }
     catch (NoSuchFieldException | IllegalAccessException e) { return(null); }
     
     // check field value
     if(value == null) return(null);
        
     // inflate standard edit view
     View paramView = inflateTextRow(inflater, layoutList, title, value.toString());
     if(paramView == null) return(null);
     
     // check edit view
     EditText editText = (EditText) paramView.findViewById(R.id.param_value);
     if(editText == null) return(null);
     
     // set input type
     editText.setInputType(inputType);
     
     // edit values
     editText.addTextChangedListener(new TextWatcher()
       {
        public void afterTextChanged(Editable s)
          {
           if(s == null) return;
           try
             {
              // set number value
              if(value instanceof Integer)
                {
                 Integer integer = Integer.getInteger(s.toString());
                 if(integer != null) field.setInt(ChartObject.this, integer);
                }
              else if(value instanceof Double)
                {
                 // A double field, such as the angle of AngleLine, takes this branch. Text that
                 // does not parse, e.g. empty or '-', throws and leaves the field as it was.
                 double floatValue = Double.parseDouble(s.toString());
                 field.setDouble(ChartObject.this, floatValue);
                }
              else if(value instanceof Long)
                {
                 Long longValue = Long.getLong(s.toString());
                 if(longValue != null) field.setLong(ChartObject.this, longValue);
                }
             }
           catch(NumberFormatException nfe) { }
           catch(IllegalAccessException iae) { }
          }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
       });
     
     return(paramView);
    }
   
   /**
    * Time-only row: the long field is shown formatted and, on click, edited through a picker whose
    * callback writes the field and updates this text. It returns null when the field is missing or
    * the text row cannot be built.
    */
   protected View inflateTimeRow(LayoutInflater inflater, ViewGroup layoutList, String title, String paramName)
    {
     // get field and field value
     Field field;
     long value;
     try
       {
        field = getClass().getDeclaredField(paramName);
        value = field.getLong(this);
       }
     catch (NoSuchFieldException | IllegalAccessException e) { return(null); }
        
     // inflate standard edit view
     View paramView = inflateTextRow(inflater, layoutList, title, ClipboardUtils.formatDateTime(value));
     if(paramView == null) return(null);
     
     // get edit view and set time picker
     EditText editText = (EditText) paramView.findViewById(R.id.param_value);
     editText.setFocusable(false);
     // The listener keeps the value read above and seeds the picker with it.
     editText.setOnClickListener(new DateTimeClickListener(this, field, value));
     
     return(paramView);
    }
   
   /**
    * Check box row for an int flag. Any nonzero value shows as checked, and toggling writes 1 or
    * 0, so a stored 5 becomes 1 after one off/on cycle. It returns null when the title, check box
    * or field is missing.
    */
   protected View inflateCheckRow(LayoutInflater inflater, ViewGroup layoutList, String title, String paramName)
    {
     // inflate standard edit view
     View paramView = inflater.inflate(R.layout.param_check, layoutList, false);
        
     // check title view
     View viewParam = paramView.findViewById(R.id.param_title);
     if(viewParam == null || !(viewParam instanceof TextView)) return(null);
     
     // set param title
     ((TextView)viewParam).setText(title);
     
     // check for check view
     viewParam = paramView.findViewById(R.id.check);
     if(viewParam == null || !(viewParam instanceof CheckBox)) return(null);
     
     // get field
     final Field field;
     try
       {
        field = getClass().getDeclaredField(paramName);
        // Checked state is set before the listener below is attached, so this initial setChecked
        // writes nothing back.
        int value = field.getInt(this);
        ((CheckBox)viewParam).setChecked(value != 0);
       }
     catch (NoSuchFieldException | IllegalAccessException e) { return(null); }
     
     // set change listener
     ((CheckBox)viewParam).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
       {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
          {
           try { field.setInt(ChartObject.this, isChecked ? 1 : 0); }
           catch(IllegalAccessException iae) { }
          }
       });
     
     return(paramView);
    }
   
   /**
    * Spinner adapter over nine fixed degree names. The item id equals the position, and
    * inflateSpinnerRow stores that id as the field value, so 0 is the first name and 8 the last.
    */
   static class WaveDegreeAdapter extends BaseAdapter
     {
      private static final String[] degreeNames = 
       {
        "Grand Supercycle",
        "Supercycle",
        "Cycle",
        "Primary",
        "Intermediate",
        "Minor",
        "Minute",
        "Minuette",
        "Subminnuette"
       };

      private final Context context;

      WaveDegreeAdapter(Context context) { this.context = context; }

      @Override
      public int getCount() { return(degreeNames.length); }

      /**
       * There are no item objects; callers work from the position or id only.
       */
      @Override
      public Object getItem(int position) { return(null); }

      @Override
      public long getItemId(int position) { return(position); }

      /**
       * Closed spinner view: it reuses convertView when given and sets the fixed hint caption and
       * the name at position. A position past the array leaves the title unchanged.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
        {
         View viewItem;
         if (convertView == null)
           {
            // get layout inflater and inflate custom view item
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewItem = inflater.inflate(R.layout.record_param_spinner, parent, false);
           }
         else viewItem = convertView;
         
         // check title view and set caption
         View param = viewItem.findViewById(R.id.param_hint);
         if (param != null) ((TextView)param).setText(R.string.objects_degree);
         param = viewItem.findViewById(R.id.param_title);
         if (param != null && position < degreeNames.length) ((TextView)param).setText(degreeNames[position]);
         return(viewItem);
        }

      /**
       * Open list row: same reuse and bounds rule as getView, but without the hint caption.
       */
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
         View viewItem;
         if (convertView == null)
           {
            // get layout inflater and inflate drop down item view
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewItem = inflater.inflate(R.layout.record_param_spinner_dropdown, parent, false);
           }
         else viewItem = convertView;
            
         // check drop down title view and set caption
            View param = viewItem.findViewById(R.id.param_title);
            if (param != null && position < degreeNames.length) ((TextView)param).setText(degreeNames[position]);
            return(viewItem);
        }
     }
   
   /**
    * Spinner row for an int index field backed by WaveDegreeAdapter; selecting item n writes n
    * into the field. When the spinner view is missing the bare row is still returned, while a
    * missing field returns null.
    */
   protected View inflateSpinnerRow(LayoutInflater inflater, ViewGroup layoutList, String paramName)
    {
     // inflate standard edit view
     View paramView = inflater.inflate(R.layout.param_spinner, layoutList, false);
        
     // get spinner view
     MetaTraderSpinner viewParam = (MetaTraderSpinner) paramView.findViewById(R.id.param_value);
     if(viewParam == null) return(paramView);
     
     // set wave degree adapter
     viewParam.setAdapter(new WaveDegreeAdapter(inflater.getContext()));
     
     // get field
     final Field field;
     final Object value;
     try
       {
        field = getClass().getDeclaredField(paramName);
        value = field.get(this);
        // The stored index becomes the initial selection and is handed to the spinner as is, even
        // outside 0..8.
        viewParam.setSelection(field.getInt(this));        
       }
     catch (NoSuchFieldException | IllegalAccessException e) { return(null); }
        
     // set selection listener
     viewParam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
       {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
          {
           // field.get boxes an int field to Integer, so this check passes for int fields; id is
           // the position returned by getItemId.
           try { if(value instanceof Integer) field.setInt(ChartObject.this, (int)id); }
           catch(IllegalAccessException iae) { }
          }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
       });
     
     return(paramView);
    }
   
   //--- Vertical Line Class
   static class VerticalLine extends ChartObject
     {
      //--- primitive data types
      public int _mRay;          // Ray
      /**
       * Held as the stored value times 1000. serialize divides by 1000 with truncation, so an
       * in-memory 1700000000999 writes back 1700000000.
       */
      public /*datetime*/long _mX; // Time 1
      
      //--- public initialization constructor
      public VerticalLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);

         // read fields from buffer
         _mData.position(0);
         // 12-byte record: an int ray flag, then a long time, read from offset 0.
         _mRay = _mData.getInt();
         // Scaled by 1000 on read; a stored value above Long.MAX_VALUE / 1000 overflows the
         // multiply.
         _mX = _mData.getLong() * 1000;
        }
      
      @Override
      public int getTypeId() { return(2); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Rewrites the same 12 bytes from offset 0 in constructor order, into the array that was
         // passed to create.
         _mData.position(0);
         _mData.putInt(_mRay);
         _mData.putLong(_mX / 1000);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Row 0 is the ray check box and row 1 the time picker row; this object has no price row.
         switch(paramIndex)
           {
            case 0: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray), "_mRay"));
            case 1: return(inflateTimeRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX"));
            default: return(null);
           }
        }
     }

   //--- Horizontal Line Class
   static class HorizontalLine extends ChartObject
     {
      //--- primitive data types
      public double _mY; // Price 1
      
      //--- public initialization constructor
      public HorizontalLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 8-byte record holding only the price.
         _mY = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(1); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putDouble(_mY);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         try
           {
            // A null inflater or context makes the chained calls throw NullPointerException, which
            // the catch turns into a null row.
            switch(paramIndex)
              {
               case 0: return(inflatePriceRow(inflater, layoutList, inflater.getContext().getString(R.string.objects_point), "_mY"));
               default: return(null);
              }
           }
         catch(NullPointerException npe) { return(null); }
        }
     }

   //--- Double Ray Channel Class
   static class DoubleRayChannel extends ChartObject
     {
      //--- primitive data types
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      
      //--- public initialization constructor
      public DoubleRayChannel(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 40-byte record: two int ray flags, two long times, two double prices.
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(4); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 40 bytes back in the order they were read.
         _mData.position(0);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Rows 0 and 1 toggle the right and left rays; rows 2 and 3 each edit one time/price
         // point.
         switch(paramIndex)
           {
            case 0: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 1: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 3: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            default: return(null);
           }
        }
     }

   //--- AngleLine Class
   static class AngleLine extends ChartObject
     {
      //--- primitive data types
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mAngle; // Angle
      
      //--- public initialization constructor
      public AngleLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 44-byte record: the same first 40 bytes as DoubleRayChannel, then the angle as an int
         // in tenths.
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         // Tenths to degrees: a raw 455 gives 45.5.
         _mAngle = (double)_mData.getInt() / 10;
        }
      
      @Override
      public int getTypeId() { return(5); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         // The cast truncates toward zero: 45.57 writes 455 and -12.37 writes -123. Anything past
         // one decimal is therefore lost on the next read.
         _mData.putInt((int)(_mAngle * 10)); // one digital after point
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         switch(paramIndex)
           {
            case 0: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 1: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 3: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            // Row 4 edits the angle as plain text with no decimal formatting; the one-decimal
            // limit applies only when serialized.
            case 4: return(inflateEditRow(inflater, layoutList, context.getString(R.string.objects_angle), "_mAngle", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL));
            default: return(null);
           }
        }
     }

   //--- TrendLine Class
   static class TrendLine extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      
      //--- public initialization constructor
      public TrendLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 32-byte record: two long times, then two double prices, with no flags.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(2); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 32 bytes back from offset 0.
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // One point row per time/price pair.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            default: return(null);
           }
        }
     }
   
   //--- SegmentLine Class
   static class SegmentLine extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      
      //--- public initialization constructor
      public SegmentLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // Same 32-byte layout as TrendLine.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(2); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         // Writes the 32 bytes back from offset 0.
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // One point row per endpoint.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            default: return(null);
           }
        }
     }
   
   //--- TriangleObject Class
   static class TriangleObject extends ChartObject
     {
      //--- primitive data types
      public int _mFill; // Fill
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      
      //--- public initialization constructor
      public TriangleObject(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 60-byte record: an int fill flag and two int ray flags, then three long times and three
         // double prices.
         _mFill = _mData.getInt();
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(6); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Rewrites all 60 bytes in read order.
         _mData.position(0);
         _mData.putInt(_mFill);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Point rows come first (0 to 2), then the fill and ray flags, so row order differs from
         // byte order.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_fill), "_mFill"));
            case 4: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 5: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            default: return(null);
           }
        }
     }

   //--- StdDeviationChannel Class
   static class StandardDeviationChannel extends ChartObject
     {
      //--- primitive data types
      public int _mFill; // Fill
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mDevNum; // Deviation
      
      //--- public initialization constructor
      public StandardDeviationChannel(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 48-byte record: three int flags, two long times, two double prices, then the deviation
         // as an int in hundredths.
         _mFill = _mData.getInt();
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         // Dividing by 100.0 keeps the fraction: a raw 215 gives 2.15.
         _mDevNum = _mData.getInt() / 100.0;
        }
      
      @Override
      public int getTypeId() { return(6); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putInt(_mFill);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         // Rounded to nearest: 1.999 writes 200, read back as 2.0.
         _mData.putInt((int)Math.round(_mDevNum * 100));
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // The deviation row uses two decimals, matching the hundredths stored; false means no
         // minus key.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflateNumberRow(inflater, layoutList, context.getString(R.string.objects_deviation), "_mDevNum", false));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_fill), "_mFill"));
            case 4: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 5: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            default: return(null);
           }
        }
     }

   //--- RectangleObject Class
   static class RectangleObject extends ChartObject
     {
      //--- primitive data types
      public int _mFill; // Fill
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      
      //--- public initialization constructor
      public RectangleObject(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 28-byte record: three int flags, then two long times, with no prices.
         _mFill = _mData.getInt();
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
        }
      
      @Override
      public int getTypeId() { return(5); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 28 bytes back from offset 0.
         _mData.position(0);
         _mData.putInt(_mFill);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Rows 0 and 1 are time-only rows, since this object stores no prices.
         switch(paramIndex)
           {
            case 0: return(inflateTimeRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1"));
            case 1: return(inflateTimeRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2"));
            case 2: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_fill), "_mFill"));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 4: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            default: return(null);
           }
        }
     }

   //--- ElliottWave3 Class
   static class ElliottWave3 extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      
      //--- public initialization constructor
      public ElliottWave3(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);

         // read fields from buffer
         _mData.position(0);
         // 56-byte record with the two int ray flags last, after three times and three prices.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
        }
      
      @Override
      public int getTypeId() { return(5); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 56 bytes in that same order.
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Three point rows, then the right and left ray check boxes.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 4: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            default: return(null);
           }
        }
     }

   //--- GannSquare Class
   static class GannSquare extends ChartObject
     {
      //--- primitive data types
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mAngle; // Angle
      double _mPipsPerBar; // Points Per One Bar
      //--- public initialization constructor
      public GannSquare(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 44-byte record: two ray flags, two times, one price, the angle as an int in hundredths,
         // then a double points-per-bar value.
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         // Hundredths to a double: a raw 4568 gives 45.68.
         _mAngle = (double)_mData.getInt() / 100;
         _mPipsPerBar = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(6); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         // Rounded to nearest, e.g. 45.678 writes 4568.
         _mData.putInt((int)Math.round(_mAngle * 100)); // two digits after point
         _mData.putDouble(_mPipsPerBar);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Only the first time has a price, so row 2 is a point row and row 3 a time-only row.
         // Angle and points per bar use two-decimal rows that allow negatives.
         switch(paramIndex)
           {
            case 0: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 1: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 3: return(inflateTimeRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2"));
            case 4: return(inflateNumberRow(inflater, layoutList, context.getString(R.string.objects_angle), "_mAngle", true));
            case 5: return(inflateNumberRow(inflater, layoutList, context.getString(R.string.objects_pips), "_mPipsPerBar", true));
            default: return(null);
           }
        }
     }

   //--- PipsRuler Class
   static class PipsRuler extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      int _mDirection; // Direction
      double _mPipsPerBar; // Points Per One Bar
      
      //--- public initialization constructor
      public PipsRuler(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 36-byte record: two times, one price, an int direction, then a double points-per-bar
         // value.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mDirection = _mData.getInt();
         _mPipsPerBar = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(4); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 36 bytes back from offset 0.
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putInt(_mDirection);
         _mData.putDouble(_mPipsPerBar);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Direction appears as a check box under the down-trend label: nonzero shows as checked,
         // and toggling stores 1 or 0.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflateTimeRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2"));
            case 2: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_downtrend), "_mDirection"));
            case 3: return(inflateNumberRow(inflater, layoutList, context.getString(R.string.objects_pips), "_mPipsPerBar", true));
            default: return(null);
           }
        }
     }

   //--- PipsTrendMarker Class
   static class PipsTrendMarker extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      int _mDirection; // Direction
      double _mPipsPerBar; // Points Per One Bar
      
      //--- public initialization constructor
      public PipsTrendMarker(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // Same 36-byte layout as PipsRuler.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mDirection = _mData.getInt();
         _mPipsPerBar = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(4); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 36 bytes back from offset 0.
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putInt(_mDirection);
         _mData.putDouble(_mPipsPerBar);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Same four rows as PipsRuler.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflateTimeRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2"));
            case 2: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_downtrend), "_mDirection"));
            case 3: return(inflateNumberRow(inflater, layoutList, context.getString(R.string.objects_pips), "_mPipsPerBar", true));
            default: return(null);
           }
        }
     }

  
   //--- Cross Line Class
   static class CrossLine extends ChartObject
     {
      //--- primitive data types
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      
      //--- public initialization constructor
      public CrossLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 40-byte record with the same layout as DoubleRayChannel.
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(4); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 40 bytes back from offset 0.
         _mData.position(0);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Ray check boxes first, then the two point rows.
         switch(paramIndex)
           {
            case 0: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 1: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 3: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            default: return(null);
           }
        }
     }

   //--- Extended Line Class
   static class ExtendedLine extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      
      //--- public initialization constructor
      public ExtendedLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 32-byte record laid out like TrendLine.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(2); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // One point row per time/price pair.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            default: return(null);
           }
        }
     }

   //--- Ray Line Class
   static class RayLine extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      
      //--- public initialization constructor
      public RayLine(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 32-byte record laid out like TrendLine.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(2); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // One point row per time/price pair.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            default: return(null);
           }
        }
     }
   
   //--- EllipseObject Class
   static class EllipseObject extends ChartObject
     {
      //--- primitive data types
      int _mEllipse; // Ellipse
      double _mScale; // Scale
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      
      //--- public initialization constructor
      public EllipseObject(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 40-byte record: an int ellipse flag, the scale as an int in hundredths, two times, two
         // prices.
         _mEllipse = _mData.getInt();
         // Hundredths to a double: a raw 125 gives 1.25.
         _mScale = (double)_mData.getInt() / 100;
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(4); }
      
      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putInt(_mEllipse);
         // Rounded to nearest, e.g. 1.259 writes 126.
         _mData.putInt((int)Math.round(_mScale * 100)); // two digits after point
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Scale comes first as a two-decimal row, and the ellipse flag is the last row even
         // though it is first in the bytes.
         switch(paramIndex)
           {
            case 0: return(inflateNumberRow(inflater, layoutList, context.getString(R.string.objects_scale), "_mScale", true));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ellipse), "_mEllipse"));
            default: return(null);
           }
        }
     }

   //--- ElliottTriangle Class
   static class ElliottTriangle extends ChartObject
     {
      //--- primitive data types
      public int _mFill; // Fill
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      
      //--- public initialization constructor
      public ElliottTriangle(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 60-byte record with the same layout as TriangleObject.
         _mFill = _mData.getInt();
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(5); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putInt(_mFill);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Five rows: the fill flag is read and written back but has no edit row.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 4: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            default: return(null);
           }
        }
     }

   //--- TrianglePath Class
   static class TrianglePath extends ChartObject
     {
      //--- primitive data types
      public int _mRay1; // Ray1
      public int _mRay2; // Ray2
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      
      //--- public initialization constructor
      public TrianglePath(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 56-byte record: two ray flags, three times, three prices.
         _mRay1 = _mData.getInt();
         _mRay2 = _mData.getInt();
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
        }
      
      @Override
      public int getTypeId() { return(5); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putInt(_mRay1);
         _mData.putInt(_mRay2);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Ray check boxes first, then three point rows.
         switch(paramIndex)
           {
            case 0: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_right), "_mRay1"));
            case 1: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_ray_left), "_mRay2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 3: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 4: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            default: return(null);
           }
        }
     }

   //--- GannGrid Class
   static class GannGrid extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      /*datetime*/long _mX4; // Time 4
      /*datetime*/long _mX5; // Time 5
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      double _mY4; // Price 4
      double _mY5; // Price 5
      public int _mDegree; // Degree
      public int _mLines; // Lines
      
      //--- public initialization constructor
      public GannGrid(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 88-byte record: five long times, five double prices, then an int degree and an int
         // lines flag.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mX4 = _mData.getLong() * 1000;
         _mX5 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
         _mY4 = _mData.getDouble();
         _mY5 = _mData.getDouble();
         _mDegree = _mData.getInt();
         _mLines = _mData.getInt();
        }
      
      @Override
      public int getTypeId() { return(7); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         // Writes the 88 bytes back from offset 0.
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putLong(_mX4 / 1000);
         _mData.putLong(_mX5 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         _mData.putDouble(_mY4);
         _mData.putDouble(_mY5);
         _mData.putInt(_mDegree);
         _mData.putInt(_mLines);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            case 3: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX4", "_mY4"));
            case 4: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX5", "_mY5"));
            // Degree is chosen from the nine-name spinner and stored as the item index; this row
            // has no title string.
            case 5: return(inflateSpinnerRow(inflater, layoutList, "_mDegree"));
            case 6: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_lines), "_mLines"));
            default: return(null);
           }
        }
     }

   //--- FibonacciLevels Class
   static class FibonacciLevels extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      public int _mDegree; // Degree
      public int _mLines; // Lines
      
      //--- public initialization constructor
      public FibonacciLevels(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 56-byte record: three times, three prices, an int degree and an int lines flag.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
         _mDegree = _mData.getInt();
         _mLines = _mData.getInt();
        }
      
      @Override
      public int getTypeId() { return(5); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         _mData.putInt(_mDegree);
         _mData.putInt(_mLines);
         return(_mData.array());
        }
     
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            // Same degree spinner and lines check box as GannGrid.
            case 3: return(inflateSpinnerRow(inflater, layoutList, "_mDegree"));
            case 4: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_lines), "_mLines"));
            default: return(null);
           }
        }
     }

   //--- FilledRectangle Class
   static class FilledRectangle extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      double _mY1; // Price 1
      double _mY2; // Price 2
      public int _mFilling; // Filling
      
      //--- public initialization constructor
      public FilledRectangle(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 36-byte record: two times, two prices, then the int filling flag.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mFilling = _mData.getInt();
        }
      
      @Override
      public int getTypeId() { return(3); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putInt(_mFilling);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Two point rows, then the filling check box.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_fill), "_mFilling"));
            default: return(null);
           }
        }
     }

   //--- FilledPolygon Class
   static class FilledPolygon extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      public int _mFilling; // Filling
      
      //--- public initialization constructor
      public FilledPolygon(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         
         // read fields from buffer
         _mData.position(0);
         // 52-byte record: three times, three prices, then the int filling flag.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
         _mFilling = _mData.getInt();
        }
      
      @Override
      public int getTypeId() { return(4); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         _mData.putInt(_mFilling);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Three point rows, then the filling check box.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_fill), "_mFilling"));
            default: return(null);
           }
        }
     }
   
   //--- FilledChannel Class
   static class FilledChannel extends ChartObject
     {
      //--- primitive data types
      /*datetime*/long _mX1; // Time 1
      /*datetime*/long _mX2; // Time 2
      /*datetime*/long _mX3; // Time 3
      double _mY1; // Price 1
      double _mY2; // Price 2
      double _mY3; // Price 3
      public int _mFilling; // Filling
      
      //--- public initialization constructor
      public FilledChannel(ByteBuffer buffer)
        {
         // new byte buffer
         _mData = buffer;
         _mData.order(ByteOrder.LITTLE_ENDIAN);

         // read fields from buffer
         _mData.position(0);
         // Same 52-byte layout as FilledPolygon.
         _mX1 = _mData.getLong() * 1000;
         _mX2 = _mData.getLong() * 1000;
         _mX3 = _mData.getLong() * 1000;
         _mY1 = _mData.getDouble();
         _mY2 = _mData.getDouble();
         _mY3 = _mData.getDouble();
         _mFilling = _mData.getInt();
        }
      
      @Override
      public int getTypeId() { return(4); }

      @Override
      public byte[] serialize()
        {
         _mData.order(ByteOrder.LITTLE_ENDIAN);
         _mData.position(0);
         _mData.putLong(_mX1 / 1000);
         _mData.putLong(_mX2 / 1000);
         _mData.putLong(_mX3 / 1000);
         _mData.putDouble(_mY1);
         _mData.putDouble(_mY2);
         _mData.putDouble(_mY3);
         _mData.putInt(_mFilling);
         return(_mData.array());
        }
      
      @Override
      public View createEditView(LayoutInflater inflater, ViewGroup layoutList, int paramIndex)
        {
         if(inflater == null) return(null);
         Context context = inflater.getContext();
         if(context == null) return(null);
         // Three point rows, then the filling check box.
         switch(paramIndex)
           {
            case 0: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX1", "_mY1"));
            case 1: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX2", "_mY2"));
            case 2: return(inflatePointRow(inflater, layoutList, context.getString(R.string.objects_point), "_mX3", "_mY3"));
            case 3: return(inflateCheckRow(inflater, layoutList, context.getString(R.string.objects_fill), "_mFilling"));
            default: return(null);
           }
        }
     }
  }
