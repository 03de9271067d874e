/*
 * Hosts the customer's main screen: a left navigation drawer whose items either swap a fragment
 * into the frame container or trigger an action such as trip tracking, a dispatcher message dialog
 * or sign-out. The fragment last swapped in is kept in mFragment, and back handling, activity
 * results and incoming broadcasts all check its type to decide whether to refresh it, replace it
 * with home or ignore the event. A receiver registered in onResume and dropped in onDestroy turns
 * keyed intents into those fragment updates, trip tracker launches or a suspend. Sign-out goes
 * through a confirmation dialog and a token-clearing task, then clears the stored JSON and
 * finishes, as suspend does.
 */
package com.selvato.customer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selvato.customer.adapter.NavDrawerListAdapter;
import com.selvato.customer.asynctask.ClearTokenTask;
import com.selvato.customer.dialog.DialogTripTracker;
import com.selvato.customer.dialog.JAlertDialog;
import com.selvato.customer.dialog.SendMessageDialog;
import com.selvato.customer.fragment.CreditCardFragment;
import com.selvato.customer.fragment.HomeFragment;
import com.selvato.customer.fragment.MessageLogFragment;
import com.selvato.customer.fragment.ProfileFragment;
import com.selvato.customer.fragment.TripHistoryFragment;
import com.selvato.customer.gps.GPSTracker;
import com.selvato.customer.json.JsonCustomer;
import com.selvato.customer.json.JsonProfile;
import com.selvato.customer.json.JsonSupport;
import com.selvato.customer.obj.DriverLocation;
import com.selvato.customer.obj.NavItem;
import com.selvato.customer.obj.TripInfoSmall;
import com.selvato.customer.sqlite.MySQLiteHelper;
import com.selvato.customer.utility.Common;
import com.selvato.customer.utility.Util;

import java.util.ArrayList;

public class MainActivity extends  FragmentActivity implements View.OnClickListener, HomeFragment.OnHomeFragmentSelectedListener, CreditCardFragment.OnCreditCardSelectedListener{

  protected final String TAG = getClass().getSimpleName();
  /**
   * Action the receiver filters on; because registration also passes C2D_MESSAGE as the broadcast
   * permission, a sender must hold that permission for its intent to be delivered.
   */
  public final static String INTENT_FILTER_INFO =  MainActivity.class.getSimpleName() + ".INTENT_FILTER_INFO";
  /**
   * Guards registration so the register and unregister calls each run at most once in a row;
   * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
   */
  private boolean isBroadcastReceiver = false;
  /**
   * Fragment last placed in the frame container by swapFragment, or null before the first swap;
   * every type check below reads this field rather than asking the fragment manager.
   */
  private Fragment mFragment = null;
  private GPSTracker gpsTracker = null;
  private DrawerLayout mDrawerLayout;
  private Button btnMenuLeft;
  private ListView mDrawerList;
  private ArrayList<NavItem> navDrawerItems;
  private NavDrawerListAdapter adapter;
  /**
   * Mirrors whether the drawer is open; only drawerListener's opened and closed callbacks change
   * it, and both the menu button and back press read it to toggle.
   */
  private boolean blnStatusDrawerLayout = false;
  private MySQLiteHelper mySQLiteHelper = null;
  /**
   * Static handle on the instance that last resumed; it is cleared only in onDestroy, not on
   * pause.
   */
  public static MainActivity myForm = null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    mySQLiteHelper = new MySQLiteHelper(this);
    gpsTracker = new GPSTracker(this);
    btnMenuLeft = (Button)findViewById(R.id.btnMenuLeft);
    btnMenuLeft.setOnClickListener(this);
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
    mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
    // Without this listener blnStatusDrawerLayout would stay false, and the menu button could only
    // ever open the drawer.
    mDrawerLayout.setDrawerListener(drawerListener);
    defineMenu();
    // Always starts on HomeFragment titled with the app name, whether or not savedInstanceState is
    // present.
    displayView(null);
  }

  /**
   * True only when mFragment is non-null and is a HomeFragment; back press uses it to choose
   * between going home and finishing.
   */
  private boolean myFrgmentAsHomeFragment()
  {
    boolean blnReturn = false;
    if(mFragment != null)
    {
      if(mFragment instanceof HomeFragment)
        blnReturn = true;
    }
    return blnReturn;
  }

  /**
   * Routes a drawer item, or null meaning home, to a fragment swap or an action. Message and trip
   * history build their fragment only when the database has entries; otherwise an alert shows,
   * fragment stays null and no swap happens. TRACKING, MSG_DISPATCH and SING_OUT never build a
   * fragment, so mFragment keeps its value. An ID matching no branch does nothing, and any
   * exception is only logged.
   */
  private void displayView(NavItem navItem) {
    try{
      boolean blnSignOut = false;
      boolean blnMessageDispatcher = false;
      String title = "";
      Fragment fragment = null;
      if(navItem == null)
      {
        fragment = new HomeFragment();
        title = this.getResources().getString(R.string.app_name);
      }
      else if(navItem.getID() == Common.MENU_LEFT.TRACKING)
      {
        // Closed here because fragment stays null, so swapFragment, which would close the drawer,
        // is never reached.
        mDrawerLayout.closeDrawers();
        openTripTracker();
      }
      else if(navItem.getID() == Common.MENU_LEFT.MSG_HISTORY)
      {
        if(mySQLiteHelper.existMsgLog())
        {
          fragment = new MessageLogFragment();
          title = navItem.getTitle();
        }
        else
        {
          mDrawerLayout.closeDrawers();
          Util.JAlert(this, this.getResources().getString(R.string.MSG_NO_LOG));
        }
      }
      else if(navItem.getID() == Common.MENU_LEFT.TRIP_HISTORY)
      {
        if(mySQLiteHelper.existTripInfo())
        {
          fragment = new TripHistoryFragment();
          title = navItem.getTitle();
        }
        else
        {
          mDrawerLayout.closeDrawers();
          Util.JAlert(this, this.getResources().getString(R.string.MSG_NO_TRIP));
        }
      }
      else if(navItem.getID() == Common.MENU_LEFT.CREDIT_CARD)
      {
        fragment = new CreditCardFragment();
        title = navItem.getTitle();
      }
      else if(navItem.getID() == Common.MENU_LEFT.PROFILE)
      {
        fragment = new ProfileFragment();
        title = navItem.getTitle();
      }
      else if(navItem.getID() == Common.MENU_LEFT.SING_OUT)
      {
        blnSignOut = true;
      }
      else if(navItem.getID() == Common.MENU_LEFT.MSG_DISPATCH)
      {
        blnMessageDispatcher = true;
      }
      // Both actions close the drawer themselves for the same reason: no fragment is swapped in
      // for them.
      if(blnSignOut || blnMessageDispatcher)
      {
        mDrawerLayout.closeDrawers();
        if(blnSignOut)
        {
          dialogSignOut();
        }
        else if(blnMessageDispatcher)
        {
          onMessageDispatcher();
        }
      }
      else if(fragment != null){
        swapFragment(fragment, title);
      }
    }catch(Exception ex)
    {
      Log.v(this.TAG + " displayView", ex.toString());
    }
  }

  /**
   * The menu button doubles as the screen title. mFragment is set before the commit, so type
   * checks made right after see the new fragment even though the transaction itself runs later.
   */
  private void swapFragment(Fragment fragment, String title)
  {
    try{
      btnMenuLeft.setText(title);
      mFragment = fragment;
      FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
      t.replace(R.id.frame_container, mFragment);
      // A broadcast can ask for the swap while home is stopped, after its state was saved.
      t.commitAllowingStateLoss();
      mDrawerLayout.closeDrawers();
    }catch(Exception ex)
    {
      Log.v(this.TAG + " swapFragment", ex.toString());
    }
  }

  /**
   * Builds the seven drawer entries in display order; SlideMenuClickListener looks items up by row
   * position, so the order here must match the list rows.
   */
  private void defineMenu()
  {
    navDrawerItems = new ArrayList<NavItem>();
    navDrawerItems.add(new NavItem(Common.MENU_LEFT.TRACKING, this.getResources().getString(R.string.tracking), R.drawable.ic_trip_tracker));
    navDrawerItems.add(new NavItem(Common.MENU_LEFT.MSG_DISPATCH, this.getResources().getString(R.string.message_dispatcher), R.drawable.ic_send_message));
    navDrawerItems.add(new NavItem(Common.MENU_LEFT.TRIP_HISTORY, this.getResources().getString(R.string.trip_history), R.drawable.ic_trip_history));
    navDrawerItems.add(new NavItem(Common.MENU_LEFT.MSG_HISTORY, this.getResources().getString(R.string.message_log), R.drawable.ic_message));
    navDrawerItems.add(new NavItem(Common.MENU_LEFT.CREDIT_CARD, this.getResources().getString(R.string.credit_card), R.drawable.ic_credit_card));
    navDrawerItems.add(new NavItem(Common.MENU_LEFT.PROFILE, this.getResources().getString(R.string.profile), R.drawable.ic_profile));
    navDrawerItems.add(new NavItem(Common.MENU_LEFT.SING_OUT, this.getResources().getString(R.string.sign_out), R.drawable.ic_logout));
    adapter = new NavDrawerListAdapter(this, navDrawerItems);
    mDrawerList.setAdapter(adapter);
  }

  /**
   * Delegates to the GPSTracker created in onCreate, so it only works once onCreate has run.
   */
  public Location GetMyLocation() {
    Location location = gpsTracker.getLocation();
    return location;
  }

  @Override
  public void onClick(View v) {
    // Toggles the drawer from the tracked state: open closes it, closed opens the list.
    if(v == btnMenuLeft)
    {
      if(blnStatusDrawerLayout)
      {
        mDrawerLayout.closeDrawers();
      }
      else
      {
        mDrawerLayout.openDrawer(mDrawerList);
      }
    }
  }

  /**
   * Starts PickupActivity with no "is_pickup" extra, so it runs in its non-result mode and goes on
   * to BookingActivity with the chosen place.
   */
  @Override
  public void OnHomeFragmentMakeABooking() {
    Intent newform = new Intent(this, PickupActivity.class);
    this.startActivity(newform);
  }

  @Override
  public void OnHomeFragmentTripTracker() {
    openTripTracker();
  }

  /**
   * Once card entry completes, the screen returns to home through the same path as startup.
   */
  @Override
  public void onCreditCardComlete() {
    this.displayView(null);
  }

  /**
   * Reads trackable trips from the local database: none gives the MSG_NO_TRIP alert, exactly one
   * opens directly, and two or more show a picker. For example, with three trips the dialog
   * appears, and the tapped trip's reference number goes to the int overload.
   */
  private void openTripTracker(){
    try{
      ArrayList<TripInfoSmall> array = mySQLiteHelper.getListTripSmallTracker();
      if(array != null && array.size() > 0)
      {
        if(array.size() == 1)
        {
          TripInfoSmall trip = array.get(0);
          openTripTracker(trip.getRefNo());
        }
        else
        {
          DialogTripTracker dialogTrip = new DialogTripTracker(this, array)
          {
            @Override
            public void onTripSmallTrackerItemSelect(DialogTripTracker dialogTripTracker, TripInfoSmall tripSelect) {
              dialogTripTracker.dismiss();
              MainActivity.this.openTripTracker(tripSelect.getRefNo());
            }
          };
          dialogTrip.show();
        }
      }
      else
      {
        Util.JAlert(this, this.getResources().getString(R.string.MSG_NO_TRIP));
      }
    }catch(Exception ex)
    {
      Log.v(this.TAG + " openTripTracker", ex.toString());
    }
  }

  /**
   * Starts TripTrackerActivity with the reference under "ref"; a reference of 0 is ignored, which
   * also covers a "home.new.assign" broadcast that lacks its "ref" extra.
   */
  private void openTripTracker(int ref_num)
  {
    if(ref_num != 0)
    {
      try{
        Intent newform = new Intent(this, TripTrackerActivity.class);
        newform.putExtra("ref", ref_num);
        this.startActivity(newform);
      }catch(Exception ex)
      {
        Log.v(this.TAG + " openTripTracker", ex.toString());
      }
    }
  }

  /**
   * Opens the send dialog with image id 0 and not full, under a fixed English title.
   */
  private void onMessageDispatcher()
  {
    int imgID = 0;
    boolean blnIsFull = false;
    SendMessageDialog dialog = new SendMessageDialog(this, imgID, blnIsFull); 
    dialog.setJTitle("Message Dispatcher");
    dialog.show();
  }

  /**
   * Only OK continues to LogOut; cancel just dismisses, and the close callback does nothing.
   */
  private void dialogSignOut()
  {
    String message = this.getResources().getString(R.string.MSG_LOG_OUT);
    JAlertDialog dialog = new JAlertDialog( MainActivity.this, message, JAlertDialog.TYPE_JALERT.CANCEL_OK){

      @Override
      public void OnJOkClick(JAlertDialog jAlertDialog) {
        jAlertDialog.dismiss();
        MainActivity.this.LogOut();
      }

      @Override
      public void OnJCloseClick(JAlertDialog jAlertDialog) {

      }

      @Override
      public void OnJCancelClick(JAlertDialog jAlertDialog) {
        jAlertDialog.dismiss();
      }

    };
    dialog.show();
  }

  /**
   * Shared by sign-out and suspend, so both leave the profile, support and customer stores in the
   * same state.
   */
  private void clearJSONForLogOut()
  {
    //Clear key and customer
    JsonProfile jsonProfile = new JsonProfile(MainActivity.this);
    jsonProfile.LoggOut();
    JsonSupport jsonSupport = new JsonSupport(MainActivity.this);
    jsonSupport.ClearJson();
    JsonCustomer jsonCustomer = new JsonCustomer(MainActivity.this);
    jsonCustomer.ClearJson();
  }

  /**
   * OnResult clears the stored JSON and finishes whatever boolean the task reports.
   * Util.isApiForAsynTask picks the serial executor or plain execute, and the TargetApi annotation
   * covers the executeOnExecutor call. If starting the task throws, the catch only finishes the
   * activity.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void LogOut()
  {
    try{
      ClearTokenTask tokenTask = new ClearTokenTask(this)
      {
        @Override
        public void OnResult(boolean result) {
          MainActivity.this.clearJSONForLogOut();
          MainActivity.this.doFinish();
        }
      };
      if(Util.isApiForAsynTask())
        tokenTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
      else
        tokenTask.execute();
    }catch(Exception ex)
    {
      Log.v(this.TAG + " LogOut", ex.toString());
      doFinish();
    }
  }

  private void registerBroadcast()
  {
    if(!isBroadcastReceiver)
    {
      // Passing C2D_MESSAGE here limits delivery to senders that hold that permission.
      registerReceiver(broadcastReceiver, new IntentFilter(INTENT_FILTER_INFO), Manifest.permission.C2D_MESSAGE, null);
      isBroadcastReceiver = true;
    }
  }

  private void unRegisterBroadcast()
  {
    if(isBroadcastReceiver)
    {
      unregisterReceiver(broadcastReceiver);
      isBroadcastReceiver = false;
    }
  }

  /**
   * Intents without a "keys" extra are ignored, and a key matching no branch does nothing. Most
   * handlers act only when mFragment has the type they expect and otherwise just log.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.hasExtra("keys"))
      {
        final String key = intent.getExtras().getString("keys");
        Log.v(TAG, key);
        if(key.equals("home.new.book"))
        {
          updateReceiverHomeFragment();
        }
        else if(key.equals("home.trip.complete"))
        {
          updateReceiverTripComplete();
        }
        else if(key.equals("home.suspend"))
        {
          doSuspendApp();
        }
        else if(key.equals("home.new.msglog"))
        {
          updateReceiverMsgLog();
        }
        else if(key.equals("home.new.assign"))
        {
          // Defaults to 0 so that a missing reference is skipped by openTripTracker.
          int ref_num = intent.getExtras().getInt("ref", 0);
          openTripTracker(ref_num);
        }
        else if(key.equals("home.driver.location"))
        {
          // A missing parcel reads as null and is skipped rather than passed to the home map.
          DriverLocation driverLocation = intent.getExtras().getParcelable("driver_location");
          if(driverLocation != null)
            updateReceiverDriverLocation(driverLocation);
        }
      }
    }
  };

  /**
   * A new booking refreshes home only while home is the current fragment.
   */
  private void updateReceiverHomeFragment()
  {
    if(mFragment != null && mFragment instanceof HomeFragment){
      ((HomeFragment) mFragment).RefreshForm();
    }
    else
    {
      Log.v(this.TAG, "mFragment NULL or NOT");
    }
  }

  /**
   * Trip completion returns to home only when some other fragment is showing; if home is current
   * or nothing was swapped in yet, only a log line is written.
   */
  private void updateReceiverTripComplete()
  {
    if(mFragment != null && !(mFragment instanceof HomeFragment))
    {
      displayView(null);
    }
    else
    {
      Log.v(this.TAG, "mFragment NULL or NOT");
    }
  }

  /**
   * Reloads the message list only while that list is the current fragment.
   */
  private void updateReceiverMsgLog()
  {
    if(mFragment != null && mFragment instanceof MessageLogFragment){
      ((MessageLogFragment) mFragment).refreshBindData();
    }
    else
    {
      Log.v(this.TAG, "mFragment NULL or NOT");
    }
  }

  /**
   * Driver positions reach the home map only while home is showing; otherwise they are dropped.
   */
  private void updateReceiverDriverLocation(DriverLocation driverLocation)
  {
    if(mFragment != null && mFragment instanceof HomeFragment)
    {
      ((HomeFragment) mFragment).updateDriverLocation(driverLocation);
    }
    else
    {
      Log.v(this.TAG, "mFragment NULL or NOT");
    }
  }

  /**
   * Ends the session without the token task: the stored JSON is cleared and the activity finishes.
   */
  private void doSuspendApp()
  {
    clearJSONForLogOut();
    doFinish();
  }

  /**
   * Runs from onDestroy before super, so the home fragment can release its map while the activity
   * is still alive.
   */
  private void removeMapHomeBeforeDestroy()
  {
    if(mFragment != null && mFragment instanceof HomeFragment){
      ((HomeFragment) mFragment).removeMap();
    }
  }

  private void doFinish(){
    this.finish();
  }

  /**
   * An open drawer closes first; otherwise a non-home fragment goes back to home and home
   * finishes. For example, from profile, one back press shows home and a second ends the activity.
   */
  @Override
  public void onBackPressed() {
    if(blnStatusDrawerLayout)
    {
      mDrawerLayout.closeDrawers();
    }
    else
    {
      if(!myFrgmentAsHomeFragment())
        this.displayView(null);
      else
        this.finish();
    } 
  }

  /**
   * The clicked position indexes navDrawerItems directly, relying on the adapter showing that list
   * unchanged.
   */
  private class SlideMenuClickListener implements ListView.OnItemClickListener {  
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      NavItem navItem = navDrawerItems.get(position);
      displayView(navItem);
    }

  }

  /**
   * Only the opened and closed callbacks matter; they keep blnStatusDrawerLayout in step with the
   * drawer.
   */
  private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener(){

    @Override
    public void onDrawerClosed(View arg0) {
      blnStatusDrawerLayout = false;
    }

    @Override
    public void onDrawerOpened(View arg0) {
      blnStatusDrawerLayout = true;
    }

    @Override
    public void onDrawerSlide(View arg0, float arg1) {

    }

    @Override
    public void onDrawerStateChanged(int arg0) {

    }

  };

  /**
   * Registers on every resume, and the flag stops double registration; with no matching unregister
   * on pause, the receiver stays active while the activity is stopped until onDestroy.
   */
  @Override
  protected void onResume() {
    Log.v(this.TAG, "onResume");
    myForm = this;
    registerBroadcast();
    super.onResume();
  }

  @Override
  protected void onRestart() {
    Log.v(this.TAG, "onRestart");

    super.onRestart();
  } 

  /**
   * Clears the static handle, drops the receiver and releases the home map, all before
   * super.onDestroy.
   */
  @Override
  protected void onDestroy() {
    myForm = null;
    unRegisterBroadcast();
    removeMapHomeBeforeDestroy();
    super.onDestroy();
  }

  /**
   * Forwards results only when a trip history or credit card fragment is current; in every other
   * case they are just logged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    Log.v(TAG, "requestCode:"+requestCode);
    Log.v(TAG, "resultCode:"+resultCode);
    if(mFragment != null && mFragment instanceof TripHistoryFragment)
    {
      ((TripHistoryFragment)mFragment).onActivityResult(requestCode, resultCode, data);
    }
    else if(mFragment != null && mFragment instanceof CreditCardFragment)
    {
      ((CreditCardFragment)mFragment).onActivityResult(requestCode, resultCode, data);
    }

  }

}
