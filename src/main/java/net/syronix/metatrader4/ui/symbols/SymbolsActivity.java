/*
 * Screen for choosing a symbol to add: one SymbolsFragment, created in the constructor and kept in
 * a final field, is shown in the content container, and the same instance receives search queries
 * and answers back key checks. A search menu item opens the platform search UI, and search results
 * come back through onNewIntent as ACTION_SEARCH intents whose query is passed to the fragment. A
 * first, non-repeated back press is consumed while the fragment reports that it cannot close;
 * other keys and repeats go to the base class.
 */
package net.syronix.metatrader4.ui.symbols;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.SymbolRecord;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.support.MenuBuilder;
import net.syronix.metatrader4.ui.support.MenuItemWrapper;

//+------------------------------------------------------------------+
//| SymbolsActivity                                                  |
//+------------------------------------------------------------------+
public class SymbolsActivity extends MetaTraderBaseActivity
  implements SymbolSelectionListener
  {
  //--- symbols fragment
  private final SymbolsFragment symbolsFragment;
  //+------------------------------------------------------------------+
  //| Activity constructor                                             |
  //+------------------------------------------------------------------+
  public SymbolsActivity()
    {
    //--- Create symbols fragment
    symbolsFragment=new SymbolsFragment();
    }
  //+------------------------------------------------------------------+
  //| Application create                                               |
  //+------------------------------------------------------------------+
  @Override
  public void onCreate(Bundle savedInstanceState)
    {
    // The base onCreate must run before setContentView and the fragment transaction.
    super.onCreate(savedInstanceState);
    //--- Show layout
    setContentView(R.layout.activity_symbols);
    setTitle(R.string.add_symbol);
    // The fragment placed here is the one referenced by onNewIntent and onKeyDown, so all three
    // act on the same instance.
    getSupportFragmentManager().beginTransaction().replace(R.id.content,symbolsFragment).commit();
    }
  //+------------------------------------------------------------------+
  //| Deliver intent for handling search                               |
  //+------------------------------------------------------------------+
  @Override
  protected void onNewIntent(Intent intent)
    {
    // Search results arrive as a new intent to this existing activity; any other action goes to
    // the base class.
    if(Intent.ACTION_SEARCH.equals(intent.getAction()))
      {
      // The query is passed as is; it is null if the intent has no QUERY extra.
      final String query=intent.getStringExtra(SearchManager.QUERY);
      symbolsFragment.setSearchQuery(query);
      }
    else
      super.onNewIntent(intent);
    }
  //+------------------------------------------------------------------+
  //| Add search item to the menu                                      |
  //+------------------------------------------------------------------+
  @Override
  public final boolean onCreateMenu(MenuBuilder builder)
    {
    // One item with id Menu.FIRST and no title; onOptionsItemSelected matches that id.
    final MenuItemWrapper item=builder.addItem(Menu.NONE,Menu.FIRST,Menu.NONE,null);
    // Returning false when no item was created suppresses the menu.
    if(item!=null)
      {
      item.setIconResource(R.drawable.ic_menu_search);
      // Always shown as an action, so the item appears with its search icon.
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      return(true);
      }
    else
      return(false);
    }
  //+------------------------------------------------------------------+
  //| Application menu selection                                       |
  //+------------------------------------------------------------------+
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
    {
    switch(item.getItemId())
      {
      // Matches the id given to the search item in onCreateMenu.
      case Menu.FIRST: // Search
        // Opens the search UI with no initial query and without selecting text; results come back
        // through onNewIntent.
        startSearch(null,false,null,false);
        return(true);
      }
    // Any other item id goes to the base class handler.
    return(super.onOptionsItemSelected(item));
    }
  //+------------------------------------------------------------------+
  //| Symbol selected                                                  |
  //+------------------------------------------------------------------+
  @Override
  public final void onSymbolSelected(SymbolRecord symbol)
    {
    }
  //+------------------------------------------------------------------+
  //| Process key press                                                |
  //+------------------------------------------------------------------+
  @Override
  public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    //--- Process key
    if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
      return(symbolsFragment!=null && !symbolsFragment.canClose() ? true : super.onKeyDown(keyCode,event));
    else
      return(super.onKeyDown(keyCode,event));
    }
  //+------------------------------------------------------------------+
  }
//+------------------------------------------------------------------+
