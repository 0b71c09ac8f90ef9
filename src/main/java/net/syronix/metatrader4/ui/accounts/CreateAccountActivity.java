/*
 * Runs the account creation wizard: pick a type (1 logs into an existing account, 2 opens a demo),
 * pick a server, then either log in or enter personal details and allocate a demo account. On
 * small screens each step is a new instance of this activity, started for a result with a "step"
 * extra from 0 to 4. Type, server ("label") and details travel in the extras, and each result is
 * passed back down the chain in onActivityResult. On large screens a landscape two-panel layout
 * holds the type and server lists, login and allocation appear as dialog fragments, and the demo
 * form opens as a step 2 activity. Allocation listens to the terminal under code 4, and the events
 * it receives update the allocation fragment and store the new credentials.
 */
package net.syronix.metatrader4.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.Terminal;
import net.syronix.metatrader4.terminal.TerminalListener;
import net.syronix.metatrader4.tools.MQString;
import net.syronix.metatrader4.tools.TextFormat;
import net.syronix.metatrader4.types.DemoResultRecord;
import net.syronix.metatrader4.types.ServerRecord;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.support.MenuBuilder;
import net.syronix.metatrader4.ui.support.MenuItemWrapper;

public class CreateAccountActivity extends MetaTraderBaseActivity implements TerminalListener,AccountStepListener,AccountTypeListener,HostCallback,LoginListener,AllocationListener{
	/**
	 * password, investorPassword and login are filled only from a successful allocation event
	 * (state 2); they are read by the select and export actions.
	 */
	private String password;
	private String investorPassword;
	private long login;
	/**
	 * Set from the return of accountsAllocate and cleared by terminal states 2 and 3. It controls
	 * whether back and cancel also cancel the allocation job.
	 */
	private boolean allocationInProgress=false;
	
	@Override
	protected void onCreate(Bundle state){
		// The first entry has no "step" extra and defaults to 0.
		int step=getIntent().getIntExtra("step",0);		
		if(step==0)
			getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(state);
		if(!isLargeScreen()){
			// Small screens run each step as its own activity
			setContentView(R.layout.activity_create_account);
			Fragment fragment=null;
			// Step 0 is the type list, 1 the server list, 2 the demo details form, 3 the login
			// form and 4 the running demo allocation.
			switch(getIntent().getIntExtra("step",0)){
				case 0:
					setTitle(R.string.new_account);
					fragment=new AccountTypeFragment();
					break;
				case 1:
					updateTitleForType();
					setSubtitleResource(R.string.choose_server);
					fragment=new ServersListFragment();
					Bundle serversArgs=new Bundle();
					// Type 2 marks a demo; a missing type defaults to 1.
					serversArgs.putBoolean("is_demo",getIntent().getIntExtra("type",1)==2);
					fragment.setArguments(serversArgs);
					break;
				case 2:
					updateTitleForType();
					setSubtitleResource(R.string.personal_info);
					fragment=new DemoAccountFragment();
					Bundle demoArgs=new Bundle();
					demoArgs.putParcelable("label",getIntent().getParcelableExtra("label"));
					fragment.setArguments(demoArgs);
					break;
				case 3:
					updateTitleForType();
					setSubtitleResource(R.string.login_activity_title);
					fragment=new LoginFragment();
					Bundle args=new Bundle();
					args.putParcelable("label",getIntent().getParcelableExtra("label"));
					fragment.setArguments(args);
					break;
				case 4:
					updateTitleForType();
					setSubtitleResource(R.string.demo_account_request);
					fragment=new AllocDemoAccountFragment();					
					// Step 4 receives the whole details bundle from onAccountDetailsEntered. The
					// same bundle goes to the fragment and to allocateDemoAccount, so allocation
					// starts as soon as the step is created.
					Bundle arguments=getIntent().getExtras();
					fragment.setArguments(arguments);
					allocateDemoAccount(getIntent().getExtras());					
					break;
			}
			if(fragment!=null)
				getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment,fragment).commit();		
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			// Step 2 is the only separate activity on large screens. It is started from
			// onServerSelected, and its form gets the full extras: type, label and step.
			if(step==2){
				setTitle(R.string.personal_info);
				setContentView(R.layout.activity_create_account);
				Fragment fragment=new DemoAccountFragment();			
				fragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment,fragment).commit();
			}
			else{
				setTitle(R.string.create_account);
				setContentView(R.layout.activity_create_account_wide);				
				getSupportFragmentManager().beginTransaction().replace(R.id.left_panel,new AccountTypeFragment()).commit();
			}
			initWideLayout();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(isLargeScreen())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	protected void onDestroy(){
		// Removed on every destroy, whether or not allocation ever registered the listener.
		Terminal.removeListener((short)4,this);
		super.onDestroy();
	}

	private void updateTitleForType(){
		switch(getIntent().getIntExtra("type",1)){
			case 1:
				setTitle(R.string.login_with_existing_account_short_title);
				break;
			case 2:
				setTitle(R.string.open_demo_account_title);
				break;
		}
	}

	@Override
	public final void onAccountTypeSelected(int type){
		if(!isLargeScreen()){
			Intent intent=new Intent(this,CreateAccountActivity.class);
			intent.putExtra("step",1);
			intent.putExtra("type",type);
			startActivityForResult(intent,0);
		}
		else{
			// The chosen type is stored in this activity's own intent so that onServerSelected can
			// read it back later.
			getIntent().putExtra("type",type);
			ViewGroup leftPanel=(ViewGroup)findViewById(R.id.left_panel);
			if(leftPanel!=null)
				leftPanel.setBackgroundResource(R.drawable.create_account_shadow_right);
			ViewGroup rightPanel=(ViewGroup)findViewById(R.id.right_panel);
			if(rightPanel!=null){
				// The right panel is stripped of its background and old views before the server
				// list fades in.
				rightPanel.setBackgroundDrawable(null);
				rightPanel.removeAllViews();
			}
			Fragment fragment=new ServersListFragment();
			Bundle serversArgs=new Bundle();
			serversArgs.putBoolean("is_demo",type==2);
			fragment.setArguments(serversArgs);
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).
				replace(R.id.right_panel,fragment).commit();
		}
	}
	
	@Override
	public final void onServerSelected(ServerRecord server){
		// Comes from the caller's extra on small screens, or from onAccountTypeSelected on large
		// screens.
		int type=getIntent().getIntExtra("type",1);
		if(!isLargeScreen()){
			Intent intent=new Intent(this,CreateAccountActivity.class);
			intent.putExtra("type",type);
			intent.putExtra("label",server);
			// Type 1 goes to login (step 3) and type 2 to the details form (step 2). Any other
			// type sends no step, which reads back as step 0.
			switch(type){
				case 1:
					intent.putExtra("step",3);
					break;
				case 2:
					intent.putExtra("step",2);
					break;
			}			
			startActivityForResult(intent,0);
		}
		else{
			switch(type){
				case 1:
					LoginFragment loginFragment=new LoginFragment();
					Bundle loginArgs=new Bundle();
					loginArgs.putParcelable("label",server);
					loginFragment.setArguments(loginArgs);
					// The dialog theme depends on the API level: the plain dialog theme before
					// Honeycomb, Holo Light from Honeycomb on.
					if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
						loginFragment.setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Dialog);
					else
						loginFragment.setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Holo_Light_Dialog);
					loginFragment.show(getSupportFragmentManager(),"");
					break;
				case 2:
					Intent intent=new Intent(this,CreateAccountActivity.class);
					intent.putExtra("type",type);
					intent.putExtra("label",server);
					intent.putExtra("step",2);
					startActivityForResult(intent,0);
					break;
			}			
		}
	}

	@Override
	public final void onAccountDetailsEntered(String name,String phone,String email,String group,int leverage,int deposit){
		// The server is the "label" this activity was started with; without one, submitting the
		// details does nothing.
		ServerRecord server=(ServerRecord)getIntent().getParcelableExtra("label");
		if(server!=null){
			Bundle allocationArgs=new Bundle();
			allocationArgs.putString("name",name);
			allocationArgs.putString("phone",phone);
			allocationArgs.putString("email",email);
			allocationArgs.putString("group",group);
			allocationArgs.putInt("leverage",leverage);
			allocationArgs.putInt("deposit",deposit);
			allocationArgs.putParcelable("label",server);
			// Server name and company are carried along because the export action reads them. On
			// large screens they are also written into this activity's intent, since export reads
			// getIntent().
			allocationArgs.putString("server_name",server.name);
			allocationArgs.putString("company",server.company);
			if(!isLargeScreen()){
				Intent intent=new Intent(this,CreateAccountActivity.class);
				intent.putExtras(allocationArgs);
				intent.putExtra("step",4);
				startActivityForResult(intent,0);
			}
			else{
				Intent intent=getIntent();
				intent.putExtra("server_name",server.name);
				intent.putExtra("company",server.company);
				DialogFragment fragment=new AllocDemoAccountFragment();
				fragment.setArguments(allocationArgs);
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
					fragment.setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Dialog);
				else
					fragment.setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Holo_Light_Dialog);
				fragment.show(getSupportFragmentManager(),"alloc_account");
				// The "alloc_account" tag is how onTerminalEvent finds this dialog again;
				// allocation starts right after the dialog is shown.
				allocateDemoAccount(allocationArgs);
			}
		}
	}
	
	private void allocateDemoAccount(Bundle details){
		String name=details.getString("name");
		String phone=details.getString("phone");
		String email=details.getString("email");
		String group=details.getString("group");
		int leverage=details.getInt("leverage",0);
		int deposit=details.getInt("deposit",0);
		ServerRecord server=(ServerRecord)details.getParcelable("label");
		Terminal terminal=Terminal.getInstance();		
		// Name, phone and group must be non-empty, and leverage and deposit zero or more; email
		// may be empty. If any check fails, nothing starts and allocationInProgress keeps its old
		// value.
		if(terminal!=null && server!=null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(group) && leverage>=0 && deposit>=0){
			MQString strName=new MQString();
			strName.assign(name);
			MQString strPhone=new MQString();
			strPhone.assign(phone);
			MQString strEmail=new MQString();
			strEmail.assign(email);
			MQString strGroup=new MQString();
			// The group MQString carries the server's company, while the form's group string is
			// passed separately as a plain String.
			strGroup.assign(server.company);
			// Registered before the call so that events raised during allocation reach
			// onTerminalEvent.
			Terminal.addListener((short)4,this);
			allocationInProgress=terminal.accountsAllocate(server.hash,strGroup,strName,strPhone,strEmail,group,leverage,deposit);
			// The name, phone and email MQString copies are cleared once accountsAllocate returns.
			strName.clear();
			strPhone.clear();
			strEmail.clear();
			// If allocation could not start, a small-screen step 4 activity closes itself; on
			// large screens the dialog stays open.
			if(!allocationInProgress && !isLargeScreen())
				finish();
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back cancels a running allocation
		if(keyCode==4 && event.getRepeatCount()==0 && allocationInProgress){
			final Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			final Terminal terminal=Terminal.getInstance();
			if(fragment!=null && fragment instanceof AllocDemoAccountFragment)
				((AllocDemoAccountFragment)fragment).showStatus(getString(R.string.cancel_allocation_job));
			if(terminal!=null){
				Terminal.removeListener((short)4,this);
				terminal.accountsAllocationCancel();
			}
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public final void onCancel(){}

	@Override
	public final void onDismiss(){}
	
	@Override
	public final void onAllocationAction(AllocDemoAccountFragment fragment,int action){
		// Action 0 accepts the new account, 1 cancels or closes, and 3 exports the credentials.
		switch(action){
			case 0:
				// The parent steps see RESULT_OK and finish in turn. The allocated login is
				// selected before this step closes.
				setResult(Activity.RESULT_OK,new Intent());
				Terminal terminal=Terminal.getInstance();
				if(terminal!=null)
					terminal.selectAccount(login);
				finish();
				break;
			case 1:
				if(allocationInProgress){
					fragment.showError(R.string.allocation_terminated);
					final Terminal terminalObj=Terminal.getInstance();
					if(terminalObj!=null){
						Terminal.removeListener((short)4,this);
						terminalObj.accountsAllocationCancel();
					}
				}
				// On small screens an allocated login is returned inside a RESULT_CANCELED intent.
				// Each parent's onActivityResult sees the "login" extra and closes as well.
				if(!isLargeScreen()){
					if(login!=0){
						Intent intent=new Intent();
						intent.putExtra("login",login);
						setResult(Activity.RESULT_CANCELED,intent);
					}
					finish();
				}
				else
					fragment.dismiss();
				break;
			case 3:
				// Builds one CRLF-terminated line each for server, company, login, password and
				// investor password, then hands the text to TextFormat.export.
				StringBuilder details=new StringBuilder();
				Intent intent=getIntent();
				details.append("Server: ").append(intent.getStringExtra("server_name")).append("\r\n");
				details.append("Company: ").append(intent.getStringExtra("company")).append("\r\n");
				details.append("Login: ").append(login).append("\r\n");
				details.append("Password: ").append(password).append("\r\n");
				details.append("Investor: ").append(investorPassword).append("\r\n");
				TextFormat.export(this,details.toString());
				break;
		}		
	}
	
	@Override
	public final void onAccountAdded(byte[] serverHash,long login,String password,boolean investor){
		// The account is added with its login as the label text, and the password is stored only
		// for an investor login. The login attempt runs only if accountsAdd succeeds, but the
		// activity returns RESULT_OK and finishes either way.
		MQString strLogin=new MQString();
		Terminal terminal=Terminal.getInstance();
		strLogin.assign(Long.toString(login));
		if(terminal.accountsAdd(serverHash,strLogin,login,investor?password:null))
			terminal.loginAccount(login,password,investor);
		strLogin.clear();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Every child step uses request code 0. OK closes this step too. A cancel that carries a
		// "login" is passed back down. A plain back-out keeps this step open.
		if(requestCode==0){
			if(resultCode==Activity.RESULT_OK){
				setResult(Activity.RESULT_OK);
				finish();
			}
			else{
				if(data!=null && data.hasExtra("login")){
					setResult(Activity.RESULT_CANCELED,data);
					finish();
				}
			}
		}
	}
	
	@Override
	public final boolean addMenuItems(MenuBuilder menu){
		// The create-account action appears only on large screens, in the step 2 demo form
		// activity.
		if(isLargeScreen() && getIntent().getIntExtra("step",0)==2){
			MenuItemWrapper createAccount=menu.addItemWithTitle(R.string.create_account);
			createAccount.setIconResource(R.drawable.ic_menu_openaccount);
			createAccount.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);			
		}
		return super.addMenuItems(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Home finishes the activity. Any other item submits the demo form if one is in the
		// content frame, and every item reports as handled.
		if(item.getItemId()==android.R.id.home)
			finish();
		else{
			Fragment fragment=getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			if(fragment!=null && fragment instanceof DemoAccountFragment)
				((DemoAccountFragment)fragment).submitForm();
		}
		return true;
	}
	
	@Override
	public final void onTerminalEvent(int state,int param,Object obj){
		Fragment fragment=null;
		// On large screens the allocation dialog is found by its tag; on small screens it is the
		// fragment in the content frame.
		if(isLargeScreen())
			fragment=getSupportFragmentManager().findFragmentByTag("alloc_account");
		else
			fragment=getSupportFragmentManager().findFragmentById(R.id.content_fragment);
		// Events arriving when no allocation fragment is found are ignored entirely, including the
		// reset of allocationInProgress.
		if(fragment!=null && fragment instanceof AllocDemoAccountFragment){
			switch(state){
				// State 0 carries the server name as obj, 1 means allocating, 2 carries the result
				// record or null, and 3 reports a failure.
				case 0:
					((AllocDemoAccountFragment)fragment).showStatus(getString(R.string.connecting_to,(String)obj));
					break;
				case 1:
					((AllocDemoAccountFragment)fragment).showStatus(getString(R.string.allocating_account));
					break;
				case 2:
					allocationInProgress=false;
					DemoResultRecord result=(DemoResultRecord)obj;
					if(result==null)
						((AllocDemoAccountFragment)fragment).showError(R.string.cant_alloc_demo);
					else{
						login=result.login;
						password=result.password;
						investorPassword=result.investor;
						((AllocDemoAccountFragment)fragment).showAccount(login,password,investorPassword);
					}
					break;
				case 3:
					allocationInProgress=false;
					((AllocDemoAccountFragment)fragment).showError(R.string.cant_alloc_demo);
					break;				
			}
		}		
	}	
}
