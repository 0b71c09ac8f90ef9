/*
 * Shows details for one symbol whose id comes from the launching intent under "symbol_id". Without
 * that extra the activity finishes at once; otherwise a SymbolInfoFragment is placed in the
 * content container and given the id.
 */
package net.syronix.metatrader4.ui.symbols;

import android.os.Bundle;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

//+------------------------------------------------------------------+
//| SymbolInfoActivity                                               |
//+------------------------------------------------------------------+
public class SymbolInfoActivity extends MetaTraderBaseActivity
  implements SymbolInfoListener
  {
  //+------------------------------------------------------------------+
  //| Create activity                                                  |
  //+------------------------------------------------------------------+
  @Override
  public void onCreate(final Bundle savedInstanceState)
    {
    //--- Create activity
    super.onCreate(savedInstanceState);
    //--- Show layout
    setContentView(R.layout.activity_symbol_info);
    //--- Obtain symbol id
    final int symbolId=getIntent().getIntExtra("symbol_id",-1);
    // -1 is the default used when the extra is absent, so a missing id closes the screen.
    if(symbolId==-1)
      finish();
    else
      {
      //--- Symbol id in intent
      SymbolInfoFragment fragment=new SymbolInfoFragment();
      getSupportFragmentManager().beginTransaction().replace(R.id.content,fragment).commit();
      // The id is set directly on the fragment instance rather than passed as fragment arguments.
      fragment.setSymbolId(symbolId);
      }
    }
  //+------------------------------------------------------------------+
  }
//+------------------------------------------------------------------+
