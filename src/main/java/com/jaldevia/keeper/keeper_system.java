/*
 * Stores the nine app_var entries in a private SharedPreferences file and loads them back into
 * AppConstants.APP_SYSTEM.app_var. writeDATA saves array positions 0–8 under fixed keys in a fixed
 * order, and readDATA fills the same positions from the same keys, so the two orders must stay
 * aligned. clearDATA empties the stored file but leaves the in-memory array as it is.
 */
package com.jaldevia.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevia.spublic.AppConstants;

/**
 * 保存系统配置信息（应用信息、根目录、同步时间）
 */
public class keeper_system {
    /**
     * Saved values live under this name; changing it leaves earlier data unread.
     */
    private static final String PREFERENCES_NAME = "com.jaldevia.yundali.system";
	
    private static final String KEY_app_name="app_name";
	private static final String KEY_app_version="app_version";
	private static final String KEY_app_time="app_time";
	
	private static final String KEY_rootpath_sdcard="rootpath_sdcard";
    private static final String KEY_rootpath_app="rootpath_app";
	
    //同步时间
	private static final String KEY_time_appfirst="time_appfirst";
	private static final String KEY_time_finfo="time_finfo";
    private static final String KEY_time_book="time_book";
    private static final String KEY_time_note="time_note";

    public keeper_system(){
    }
    
    /**
     * 保存数据
     * @param context	上下文对象
     * @param KEY_arr	app_var[]
     */
    public static void writeDATA(Context context,String[]KEY_arr) {
        // Nothing is written for a null argument; an array shorter than nine entries throws before
        // commit, so nothing is saved.
        if(context==null||KEY_arr==null){
        	return;
        }
    	// i advances once per put: index 0 is app_name, 3 and 4 are the root paths, and 5 to 8 are
    	// the four sync times.
    	int i=0;
        SharedPreferences sp =context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sp.edit();
        //保存系统信息
        editor.putString(KEY_app_name, KEY_arr[i++]);
        editor.putString(KEY_app_version, KEY_arr[i++]);
        editor.putString(KEY_app_time, KEY_arr[i++]);
        
        editor.putString(KEY_rootpath_sdcard, KEY_arr[i++]);
        editor.putString(KEY_rootpath_app, KEY_arr[i++]);
        
        editor.putString(KEY_time_appfirst, KEY_arr[i++]);
        editor.putString(KEY_time_finfo, KEY_arr[i++]);
        editor.putString(KEY_time_book, KEY_arr[i++]);
        editor.putString(KEY_time_note, KEY_arr[i++]);
        
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }
    /**
     * 读取数据
     * @param context	上下文对象
     * @return app_var[]
     */
    public static String[] readDATA(Context context) {
    	// A null context returns null instead of the shared array.
    	if(context==null){
    		return null;
    	}
    	//读取信息
        SharedPreferences sp =context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);
        //系统信息
        AppConstants.APP_SYSTEM.app_var[0]=sp.getString(KEY_app_name, "");
        // Keys that were never saved read as the empty string, so no entry ends up null.
        AppConstants.APP_SYSTEM.app_var[1]=sp.getString(KEY_app_version, "");
        AppConstants.APP_SYSTEM.app_var[2]=sp.getString(KEY_app_time, "");

        AppConstants.APP_SYSTEM.app_var[3]=sp.getString(KEY_rootpath_sdcard, "");
        AppConstants.APP_SYSTEM.app_var[4]=sp.getString(KEY_rootpath_app, "");
        
        AppConstants.APP_SYSTEM.app_var[5]=sp.getString(KEY_time_appfirst, "");
        AppConstants.APP_SYSTEM.app_var[6]=sp.getString(KEY_time_finfo, "");
        AppConstants.APP_SYSTEM.app_var[7]=sp.getString(KEY_time_book, "");
        AppConstants.APP_SYSTEM.app_var[8]=sp.getString(KEY_time_note, "");
        // Returns the shared static array itself, so callers and AppConstants see the same
        // entries.
        return AppConstants.APP_SYSTEM.app_var;
    }
    
    //清空系统信息
    public static  void clearDATA(Context context){
    	if(context==null){
    		return;
    	}
        SharedPreferences sp =context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sp.edit();
        // Removes every key in this file; a later readDATA then sets all nine entries to "".
        editor.clear();
        editor.commit();
    }
}
