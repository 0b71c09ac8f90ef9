/*
 * An adapter that pages in steps of 25. One view id moves the offset forward while offset + 25
 * stays below getCount, another moves it back while it stays non-negative, and each move refreshes
 * the list.
 */
package unnamed;

import android.view.View;
import android.widget.BaseAdapter;

public class ProgressResult extends BaseAdapter implements View.OnClickListener {
   private int offset;

   @Override
   public void onClick(View view) {
      if(view.getId() == 2131230815 && this.offset + 25 < this.getCount()) {
         this.offset += 25;
         this.notifyDataSetChanged();
      } else {
         if(view.getId() == 2131230812 && this.offset - 25 >= 0) {
            this.offset -= 25;
            this.notifyDataSetChanged();
            return;
         }
      }

   }
}
