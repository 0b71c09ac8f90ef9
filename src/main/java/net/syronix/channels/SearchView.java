package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wrapper that hosts the platform SearchView and forwards its callbacks to a single QueryListener.
 */
public class SearchView extends FrameLayout
{
   private android.widget.SearchView searchView;
   private TextView queryLabel;
   private QueryListener listener = null;

   public interface QueryListener
   {
      /**
       * Called when the query text changes.
       *
       * @param newText the new content of the query text field.
       *
       * @return true if the change was handled by the listener.
       */
      boolean onQueryTextChange(String newText);

      /**
       * Called when the query is submitted.
       *
       * @param query the query text that is to be submitted
       *
       * @return true if the submission was handled by the listener.
       */
      boolean onQueryTextSubmit(String query);
   }

   public SearchView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      init(context, attrs);
   }

   public SearchView(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
      init(context, attrs);
   }

   private void init(Context context, AttributeSet attrs)
   {
      createSearchView(context, attrs);
   }

   private void createSearchView(Context context, AttributeSet attrs)
   {
      // Link search listener
      android.widget.SearchView.OnQueryTextListener sv = new android.widget.SearchView.OnQueryTextListener()
      {
         @Override
         public boolean onQueryTextChange(String newText)
         {
            // With no listener set, changes are reported as not handled.
            return listener != null && listener.onQueryTextChange(newText);
         }

         @Override
         public boolean onQueryTextSubmit(String query)
         {
            return listener != null && listener.onQueryTextSubmit(query);
         }
      };

      // The attributes go to the inner view only when they are present.
      if (attrs != null)
         searchView = new android.widget.SearchView(context, attrs);
      else
         searchView = new android.widget.SearchView(context);
      searchView.setOnQueryTextListener(sv);
      addView(searchView);
   }

   /**
    * Sets a query string in the text field and optionally submits the query as well.
    *
    * @param query the query string. This replaces any query text already present in the
    *              text field.
    * @param submit whether to submit the query right now or only update the contents of
    *               text field.
    */
   public void setQuery(CharSequence query, boolean submit)
   {
      if (searchView != null)
         searchView.setQuery(query, submit);

      // queryLabel is never assigned here, so this branch runs only if it is set elsewhere. When
      // it does run, the listener receives the submit in addition to the inner view's own
      // callback.
      if (queryLabel != null)
      {
         queryLabel.setText(query);
         if (submit && listener != null)
            listener.onQueryTextSubmit(query.toString());
      }
   }

   /**
    * Sets a listener for query text changes and submissions.
    *
    * @param listener the listener object that receives the query callbacks.
    */
   public void setOnQueryTextListener(QueryListener listener)
   {
      // Passing null detaches the listener, and callbacks then return false.
      this.listener = listener;
   }
}
