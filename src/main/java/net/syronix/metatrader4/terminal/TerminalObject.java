package net.syronix.metatrader4.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader4.types.ObjectInfo;
import net.syronix.metatrader4.types.ObjectInfoLight;

/*
   Description of the chart objects native module
*/

public abstract class TerminalObject
   extends TerminalHistory {
   // constructor
   protected TerminalObject(final Context i_context) {
      // Objects below are addressed by name, except objectSelect, which takes an index.
      // objectTapTest maps a point to such a name.
      super(i_context);
   }

   // list of objects of current chart
   public final native boolean objectsInfoGet(final List<ObjectInfoLight> i_objects);

   // object info by name
   public final native ObjectInfo objectInfoGet(final String i_name);

   // default object info by name
   public final native ObjectInfo objectDefaultGet(final String i_name);

   // select object by index
   public final native boolean objectSelect(final int i_index);

   // type of selected drawing tool
   public final native int objectSelected();

   // name of object under point
   public final native String objectTapTest(final float i_x, final float i_y);

   // check new name of object
   public final native boolean objectValidateName(final String i_name);

   // update object
   public final native boolean updateObject(final String i_name, final ObjectInfo i_info);

   // delete object
   public final native boolean deleteObject(final String i_name);
}
