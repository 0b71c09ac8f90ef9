/*
 * Lists accounts through AccountsFragment and shows the terminal's connection state, current
 * server and traffic totals. onResume registers this activity as a terminal listener under code 1
 * and posts refreshTask after two seconds; onPause removes both, so the two calls must stay
 * paired. Terminal events redraw the server info. The menu offers add account (id 0) and go
 * offline (id 1). Account creation runs as CreateAccountActivity for a result, and that result can
 * close this list.
 */
package net.syronix.metatrader4.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.support.MenuBuilder;
import net.syronix.metatrader4.ui.support.MenuItemWrapper;

public class AccountsActivity extends MetaTraderBaseActivity implements TerminalListener{
	/**
	 * Kept so that a cancelled account creation can check whether the list is still empty.
	 */
	private AccountsFragment accountsFragment;
	final Handler handler=new Handler();
	/**
	 * Posted on handler two seconds after each resume and removed again in onPause.
	 */
	final Runnable refreshTask=new RefreshTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts_list);
		setTitle(R.string.accounts_title);
		accountsFragment=new AccountsFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.accounts,accountsFragment).commit();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
        super.onResume();
        Terminal terminal=Terminal.getInstance();
        if(terminal!=null){
            // Connection state codes follow updateServerInfo: 0 is disconnected, 1 and 2 are
            // connecting, and 3 is connected.
            int state=terminal.networkConnectionState();
            updateServerInfo(state);
            updateTrafficInfo();
            handler.postDelayed(refreshTask,2000);
            // Offline without any account: go straight to account creation
            if(state==0 && terminal.accountsTotal()==0)
                openCreateAccount();
            // Registered under code 1; onPause removes it with the same code.
            Terminal.addListener((short)1,this);
        }
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Drops any pending refresh, so it cannot touch views while the activity is paused.
		handler.removeCallbacks(refreshTask);
		Terminal terminal=Terminal.getInstance();
		if(terminal!=null)
			Terminal.removeListener((short)1,this);
	}
	
	private void updateServerInfo(int state){
		TextView serverView=(TextView)findViewById(R.id.current_server);
		TextView stateView=(TextView)findViewById(R.id.current_point);
		Terminal terminal=Terminal.getInstance();
		if(serverView!=null && terminal!=null){
			String serverName=terminal.getAccountServer();
			long login=terminal.getAccountLogin();
			// Login 0 clears the subtitle. Otherwise it reads "login, server", for example "12345,
			// X", and the server part is left off when the name is empty.
			if(login!=0){
				StringBuilder title=new StringBuilder();
				title.append(login);
				if(!TextUtils.isEmpty(serverName))
					title.append(", ").append(serverName);
				setSubtitle(title.toString());
			}
			else
				setSubtitle(null);
			serverView.setText(terminal.getCurrentServer());
			// Any state outside 0 to 3 leaves the state text as it was.
			switch(state){
				case 0:
					stateView.setText(R.string.disconnected);
					break;
				case 1:
				case 2:
					stateView.setText(R.string.connecting);
					break;
				case 3:
					stateView.setText(terminal.getCurrentPoint());
					break;					
			}
		}		
	}
	
	// Appends a byte count, scaled to K or M from 1024 on
	private static void appendByteSize(StringBuilder output,long bytes){
		if(bytes<1024)
			output.append(bytes);
		else{
			// bytes/1024 is integer division, so the fraction is lost before the double
			// conversion. Math.round returns a long, so the /10 also truncates: 1536 bytes gives
			// kbs 1.0, then 10/10, and prints "1K".
			double kbs=(double)(bytes/1024);
			if(kbs<1024)
				output.append(Math.round(kbs*10)/10).append("K");
			else{
				double mbs=kbs/1024.0;
				// Counts of 1024 M or more append nothing for that value.
				if(mbs<1024)
					output.append(Math.round(mbs*10)/10).append("M");
			}
		}
	}
	
	/**
	 * Writes "received / sent", for example 2048 received and 500 sent gives "2K / 500".
	 */
	final void updateTrafficInfo(){
		Terminal terminal=Terminal.getInstance();
		if(terminal!=null){
			TextView trafficView=(TextView)findViewById(R.id.traffic);
			if(trafficView!=null){
				StringBuilder traffic=new StringBuilder();
				appendByteSize(traffic,terminal.networkReceivedBytes());
				traffic.append(" / ");
				appendByteSize(traffic,terminal.networkSendBytes());
				trafficView.setText(traffic.toString());
			}
		}
	}

	private void openCreateAccount(){
		Intent intent=new Intent(this,CreateAccountActivity.class);
		// Request code 0; onActivityResult ignores the code and acts only on the result code.
		startActivityForResult(intent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// RESULT_OK means an account was created, so the list closes. On a cancel the list closes
		// only if it is still empty, as when the automatic creation for an offline terminal with
		// no accounts is backed out.
		if(resultCode==Activity.RESULT_OK)
			finish();
		else if(resultCode==Activity.RESULT_CANCELED){
			if(accountsFragment.isEmpty())
				finish();
		}
	}

	@Override
	public final boolean addMenuItems(MenuBuilder menu){
		// Ids 0 and 1 are the ones onOptionsItemSelected matches.
		MenuItemWrapper addWrapper=menu.addItem(Menu.NONE,0,Menu.NONE,R.string.add_account);
		if(addWrapper!=null){
			addWrapper.setIconResource(R.drawable.ic_menu_add);
			addWrapper.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		MenuItemWrapper goOfflineWrapper=menu.addItem(Menu.NONE,1,Menu.NONE,R.string.go_offline);
		if(goOfflineWrapper!=null)
			goOfflineWrapper.setIconResource(R.drawable.ic_menu_go_offline);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		Terminal terminal=Terminal.getInstance();
		// Go offline is enabled only while the terminal reports state 3 (connected).
		if(terminal!=null && terminal.networkConnectionState()==3)
			menu.findItem(1).setEnabled(true);
		else
			menu.findItem(1).setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The base class handles the item first; ids 0 and 1 are handled here only if it declines.
		boolean result=super.onOptionsItemSelected(item);
		if(!result){
			switch(item.getItemId()){
				case 0:
					openCreateAccount();
					result=true;
					break;
				case 1:
					Terminal terminal=Terminal.getInstance();
					if(terminal!=null)
						terminal.setOnline(false);
					result=true;
					break;
			}
		}
		return result;
	}

	@Override
	public final void onTerminalEvent(int state,int connectionState,Object obj){
		// The event's first argument is passed on as the connection state for the server info.
		updateServerInfo(state);
	}
}
