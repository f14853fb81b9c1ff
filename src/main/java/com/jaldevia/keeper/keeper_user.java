/*
 * Stores thirteen user fields in a private SharedPreferences file and loads them into
 * AppConstants.APP_USER.user. writeDATA saves array positions 0–12 under fixed keys in a fixed
 * order, and readDATA fills the same positions from the same keys, so the two must stay aligned.
 * clearDATA empties both the file and the in-memory array.
 */
package com.jaldevia.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevia.spublic.AppConstants;

/**
 * 保存用户信息
 */
public class keeper_user {
    /**
     * Saved user data lives under this name, kept apart from the system settings file.
     */
    private static final String PREFERENCES_NAME = "com.jaldevia.yundali.user";
	
    private static final String KEY_userid="userid";
	private static final String KEY_username="username";
	private static final String KEY_userhead="userhead";
	private static final String KEY_usertype="usertype";
	private static final String KEY_showword="showword";

	private static final String KEY_mobile="mobile";
	private static final String KEY_email="email";
	private static final String KEY_name="name";
	private static final String KEY_sex="sex";
	private static final String KEY_cardid="cardid";
	private static final String KEY_address="address";
	
	private static final String KEY_score="score";
	private static final String KEY_regtime="regtime";

    public keeper_user(){
    }
    
    /**
     * 保存用户信息数据
     * @param context	上下文对象
     * @param KEY_user	KEY_user[]
     */
    public static void writeDATA(Context context,String[]KEY_user) {
        // Nothing is written for a null argument; an array shorter than thirteen entries throws
        // before commit, so nothing is saved.
        if(context==null||KEY_user==null){
        	return;
        }
    	// i advances once per put: 0 userid, 1 username, 2 userhead, 3 usertype, 4 showword, 5 to
    	// 10 the contact fields, 11 score, 12 regtime.
    	int i=0;
        SharedPreferences sp =context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sp.edit();
        //保存用户信息
        editor.putString(KEY_userid, KEY_user[i++]);
        editor.putString(KEY_username, KEY_user[i++]);
        editor.putString(KEY_userhead, KEY_user[i++]);
        editor.putString(KEY_usertype, KEY_user[i++]);
        editor.putString(KEY_showword, KEY_user[i++]);

        editor.putString(KEY_mobile, KEY_user[i++]);
        editor.putString(KEY_email, KEY_user[i++]);
        editor.putString(KEY_name, KEY_user[i++]);
        editor.putString(KEY_sex, KEY_user[i++]);
        editor.putString(KEY_cardid, KEY_user[i++]);
        editor.putString(KEY_address, KEY_user[i++]);
        editor.putString(KEY_score, KEY_user[i++]);
        editor.putString(KEY_regtime, KEY_user[i++]);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }
    
    /**
     * 读取保存的内容数据
     * @param context	上下文对象
     * @return user[]
     */
    public static String[] readDATA(Context context) {
    	// A null context returns null instead of the shared array.
    	if(context==null){
    		return null;
    	}
    	//读取用户信息
        SharedPreferences sp =context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_PRIVATE);
        // Keys that were never saved read as the empty string, so no entry ends up null.
        AppConstants.APP_USER.user[0]=sp.getString(KEY_userid, "");
        AppConstants.APP_USER.user[1]=sp.getString(KEY_username, "");
        AppConstants.APP_USER.user[2]=sp.getString(KEY_userhead, "");
        AppConstants.APP_USER.user[3]=sp.getString(KEY_usertype, "");
        AppConstants.APP_USER.user[4]=sp.getString(KEY_showword, "");

        AppConstants.APP_USER.user[5]=sp.getString(KEY_mobile, "");
        AppConstants.APP_USER.user[6]=sp.getString(KEY_email, "");
        AppConstants.APP_USER.user[7]=sp.getString(KEY_name, "");
        AppConstants.APP_USER.user[8]=sp.getString(KEY_sex, "");
        AppConstants.APP_USER.user[9]=sp.getString(KEY_cardid, "");
        AppConstants.APP_USER.user[10]=sp.getString(KEY_address, "");
        AppConstants.APP_USER.user[11]=sp.getString(KEY_score, "");
        AppConstants.APP_USER.user[12]=sp.getString(KEY_regtime, "");
        // Returns the shared static array itself, so callers and AppConstants see the same
        // entries.
        return AppConstants.APP_USER.user;
    }
    
    /**
     * 清空用户信息
     * @param context
     */
    public static  void clearDATA(Context context){
    	if(context==null){
    		return;
    	}
        SharedPreferences sp =context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =sp.edit();
        // Removes every key in this file, so a later readDATA gives "" for all thirteen entries.
        editor.clear();
        editor.commit();
        
    	//清空用户信息
        AppConstants.APP_USER.user[0]="";
        AppConstants.APP_USER.user[1]="";
        AppConstants.APP_USER.user[2]="";
        AppConstants.APP_USER.user[3]="";
        AppConstants.APP_USER.user[4]="";
        AppConstants.APP_USER.user[5]="";
        AppConstants.APP_USER.user[6]="";
        AppConstants.APP_USER.user[7]="";
        AppConstants.APP_USER.user[8]="";
        AppConstants.APP_USER.user[9]="";
        AppConstants.APP_USER.user[10]="";
        // Score is the only field reset to "0" rather than ""; reading back after a clear gives ""
        // instead, because the key is gone.
        AppConstants.APP_USER.user[11]="0";
        AppConstants.APP_USER.user[12]="";
    }
    
}
