/*
 * Decides at launch whether to show a shell view or hand off to the game through
 * ShellManager.entryGame. onCreate has three paths: close at once when the ad SDK already has a
 * context, block with an exit-only dialog when neither Google Play nor the other payment option
 * exists, or set up SDKs and choose between shell and game from counters in shared preferences.
 * Each hand-off goes through the MSG_ENTER_GAME message, which onResume also schedules on a timer
 * and which onPause and exit cancel.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class ShellMainActivity extends Activity
{
	public static ShellMainActivity instance = null;
	public ShellAdapter adapter;
	private boolean isDestroy = false;
	private static final int MSG_ENTER_GAME = 1;
	
	/**
	 * Runs on the main looper; entering the game is skipped once onDestroy has cleared instance,
	 * so a late message after teardown does nothing.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ENTER_GAME:
					Logger.i("isDestroy?"+isDestroy);
					Logger.i("instance?"+instance);
					if(instance != null) {
						ShellManager.entryGame(instance);
					}
					break;
	
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Logger.e("ShellMainActivity onCreate");

		// When the ad SDK already holds a context, the activity closes without any setup or
		// hand-off.
		if(AdSDKApi.GetContext() != null) {
			finish();
		} else if(!Utils.isInstallGooglePlay(this) && !DataCenter.hasMiPay()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			builder.setTitle("Tips");
			builder.setMessage("Require GooglePlay Store!!!");
			builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			try {
				if(!FacebookSdk.isInitialized()) {
					FacebookSdk.sdkInitialize(this, 1, new FacebookSdk.InitializeCallback() {
						@Override
						public void onInitialized() {
							Log.e("Unity", "facebook onInitialized");
						}
					});
				}
			} catch (Exception e) {
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			GPSDK.staIshorizontal = dm.widthPixels > dm.heightPixels;
			// requestWindowFeature has to run before setContentView, which happens later and only
			// on the shell path.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
			Global.gameContext = this;
			Logger.initLog(this);
			Logger.i("onCreate");
	
			instance = this;
			DataCenter.InitSp(this);
			Logger.initLog(this);
			
			getAdvertisingId();
	
			// Defaults apply when keys are absent: shell allowed, zero shows so far, and a cap of
			// 999 shows.
			int isAllowShowShell = DataCenter.GetIntFromSp("isShow", 1);
			int alreadyShowTimes = DataCenter.GetIntFromSp("already_show_times_shell", 0);
			int maxShowTimes = DataCenter.GetIntFromSp("show_times", 999);
			
			// Once the count reaches the cap, for example 3 of 3, the game is entered without
			// checking shell data.
			if(alreadyShowTimes >= maxShowTimes){
				mHandler.sendEmptyMessage(MSG_ENTER_GAME);
			} else {
				Logger.i("isAllowShowShell:"+isAllowShowShell);
				boolean hasData = ShellManager.checkShellData(this);
				
				if(isAllowShowShell == 1 &&  hasData) {
					Logger.i("begin shell");
					// The counter grows only when the shell is really shown, so a run that goes
					// straight to the game does not use up a show.
					DataCenter.SetIntToSp("already_show_times_shell", alreadyShowTimes + 1);
					AdSDKApi.needSendShellShowLog = true;
					adapter = new ShellAdapter();
					setContentView(adapter.initView(this));
					AdSDKApi.LoadData();
				} else {
					mHandler.sendEmptyMessage(MSG_ENTER_GAME);
				}
			}
		}
	}
	
	private void getAdvertisingId(){
        // AdvertisingIdClient blocks and may not be called on the main thread, so the lookup runs
        // on its own thread; any failure only prints a trace and stores nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String AdId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                    DataCenter.SetStringToSp("__AdvertisingId__", AdId);
                    Logger.d("AAID:"+AdId);
                } catch (IOException e){
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();	}
  
	
	@Override
	protected void onDestroy()
	{
		Logger.i("onDestroy");
		isDestroy = true;
		// A newer shell may already have taken the static field; only this one's own is cleared.
		if(instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Drops a pending timed entry so the game is not entered while the activity is in the
		// background; onResume schedules a fresh one.
		mHandler.removeMessages(MSG_ENTER_GAME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored value is in seconds: autoCloseTime 5 gives 5000 ms, and the default 99999
		// waits 99,999,000 ms, about 27.8 hours.
		long timeToAutoFinish = DataCenter.GetIntFromSp("autoCloseTime", 99999) * 1000;
		mHandler.sendEmptyMessageDelayed(MSG_ENTER_GAME, timeToAutoFinish);
	}
	
	/**
	 * Does nothing when no instance is registered.
	 */
	public static void exit(){
		if(instance != null) {
			instance.mHandler.removeMessages(MSG_ENTER_GAME);
			instance.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back enters the game instead of closing the activity, and returning true stops the
		// default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ShellManager.entryGame(instance);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
