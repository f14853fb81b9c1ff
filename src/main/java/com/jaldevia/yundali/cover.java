/*
 * Runs the splash screen at launch. It loads the stored system settings and resets them, along
 * with user and weibo data, when they are empty or hold a different app version. It then points
 * app_var[3] and app_var[4] at external storage, creates the app's working folders, and stores the
 * screen size and a size class in AppConstants. After a short timed countdown it opens main and
 * closes itself. The post composer sizes its image grid from the screen_width stored here, so
 * these globals must be set first.
 */
package com.jaldevia.yundali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevia.keeper.keeper_system;
import com.jaldevia.keeper.keeper_user;
import com.jaldevia.keeper.keeper_weibo;
import com.jaldevia.spublic.AppClose;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class cover extends Activity
{
	private Intent intent;
	private TextView txtappversion;
	private Timer timer;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cover);
        AppClose.getInstance().addActivity(this);
        
        // 初始化系统
    	keeper_system.readDATA(cover.this);
    	// 与系统参数比较，判断是否是最新版本，如果不是，重置系统参数并清空用户与微博数据
    	if (AppConstants.APP_SYSTEM.app_var[0].equals("")||!AppConstants.APP_SYSTEM.app_var[1].equals(getString(R.string.app_version))){
    		AppConstants.APP_SYSTEM.app_var[0] = getString(R.string.app_name);
    		AppConstants.APP_SYSTEM.app_var[1] = getString(R.string.app_version);
    		AppConstants.APP_SYSTEM.app_var[2] = getString(R.string.app_time);
    		AppConstants.APP_SYSTEM.app_var[3] = getString(R.string.rootpath_sdcard);
    		AppConstants.APP_SYSTEM.app_var[4] = getString(R.string.rootpath_app);
    		AppConstants.APP_SYSTEM.app_var[5] = getString(R.string.time_appfirst);
    		AppConstants.APP_SYSTEM.app_var[6] = getString(R.string.time_finfo);
    		AppConstants.APP_SYSTEM.app_var[7] = getString(R.string.time_book);
    		AppConstants.APP_SYSTEM.app_var[8] = getString(R.string.time_note);
    		keeper_system.writeDATA(cover.this, AppConstants.APP_SYSTEM.app_var);
    		keeper_user.clearDATA(cover.this);
    		keeper_weibo.clearDATA(cover.this);
    	}
    	
    	txtappversion = (TextView) this.findViewById(R.id.txtappversion);
        txtappversion.setText("V " + AppConstants.APP_SYSTEM.app_var[1]);
    	
        Animation alpha_to_in = AnimationUtils.loadAnimation(this, R.anim.alpha_to_in);
    	ImageView mImageView = (ImageView) this.findViewById(R.id.imglogo);
		mImageView.startAnimation(alpha_to_in);
		TextView mTextView = (TextView) this.findViewById(R.id.txtappname);
		mTextView.startAnimation(alpha_to_in);
		mTextView = (TextView) this.findViewById(R.id.txtappversion);
		mTextView.startAnimation(alpha_to_in);
		mTextView = (TextView) this.findViewById(R.id.txtappshowword);
		mTextView.startAnimation(alpha_to_in);
        
	    // Both branches use the external storage root, and the result replaces, in memory, the
	    // app_var[3] value that was loaded or reset above.
	    if (AppSystem.hasSDCard()) {
	    	AppConstants.APP_SYSTEM.app_var[3] = Environment.getExternalStorageDirectory().getPath(); 
	    } else {
	    	AppConstants.APP_SYSTEM.app_var[3] = Environment.getExternalStorageDirectory().getAbsolutePath(); 
	    }
	    
	    // The six folders below are created under app_var[4] plus app_project; the composer writes
	    // its scaled images into the share folder.
	    AppConstants.APP_SYSTEM.app_var[4] = AppConstants.APP_SYSTEM.app_var[3] +"/"+AppConstants.app_commany;
        File tmp = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/db");
        // mkdirs also creates missing parents, and its false return for an existing folder is
        // ignored.
        tmp.mkdirs();
        tmp = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/share");
        tmp.mkdirs();
        tmp = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/download");
        tmp.mkdirs();
        tmp = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/cache");
        tmp.mkdirs();
        tmp = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/userhead/");
        tmp.mkdirs();
        tmp = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/bookhead/");
        tmp.mkdirs();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConstants.screen_width = dm.widthPixels;
		AppConstants.screen_height = dm.heightPixels;
	    // Width classes: up to 480 px is 0, up to 600 is 1, up to 800 is 2, and anything wider is
	    // 3; e.g. 720 gives 2.
	    if (AppConstants.screen_width<=480) AppConstants.screen_type=0;
	    else if (AppConstants.screen_width<=600) AppConstants.screen_type=1;
	    else if (AppConstants.screen_width<=800) AppConstants.screen_type=2;
	    else AppConstants.screen_type=3;
        
        login_begin();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{    	
	    // Returns false for every key without calling super, so no key, back included, reaches the
	    // default Activity handling while the splash runs.
	    return false;
	}
    
    private void login_begin() {	    	
		// Created on the UI thread in onCreate, so handleMessage runs there and can start the next
		// activity.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
			        timer.cancel();
			        login_show();
				}
			}
		};

    	timer = new Timer();
        // The first tick comes after 1 s and then every second, sending 3, 2, 1, 0. main opens at
        // about 4 s, when 0 arrives and the timer is cancelled.
        timer.schedule(new TimerTask() {
            int countdown = 3;
            public void run() {
                Message msg = new Message();
                msg.what = countdown--;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);	
    }
    
    private void login_show() {	    	
    	intent = new Intent(cover.this,main.class);
    	startActivity(intent);
    	// Finishing removes the splash from the back stack, so back from main does not return to
    	// it.
    	finish();
    }
}
