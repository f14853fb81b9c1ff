/*
 * Android screen that loads the signed-in user's profile from the server, shows it as an
 * expandable list under a header card, and lets the user edit single fields. The flow starts in
 * onCreate: update_user waits one second and calls show_list, which fetches the profile on a
 * background thread, writes it into the shared AppConstants.APP_USER.user array, saves it locally,
 * rebuilds the list and then fills the header through show_list_user. Tapping a row stores its key
 * and value, show_text opens the matching input dialog, and send_text posts a changed value and
 * reloads through show_list on success. Every background thread returns to the UI thread through
 * mHandler, which update_user creates, so update_user has to run before the others.
 */
package com.jaldevia.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevia.keeper.keeper_user;
import com.jaldevia.keeper.keeper_weibo;
import com.jaldevia.listview.MyExpandableListAdapter;
import com.jaldevia.spublic.AppClose;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.ImageService;
import com.jaldevia.spublic.s_images;
import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class user extends Activity {
	/**
	 * Endpoint that send_text posts each single-field edit to.
	 */
	private String modiurl="https://www.app.example/json/user_post.php";
	/**
	 * Two key/value pairs sent with every edit: row 0 carries the user id and row 1 carries the
	 * field name and the new value. The array is reused and overwritten for each edit.
	 */
	private String[][] modidata = new String[2][2];
	private ExpandableListView myExListView; 
	private Handler mHandler;
	private TextView txtshowword,txtusername,txtusertype;
	/**
	 * Key (child index 0) and current value (child index 3) of the last tapped row. show_text uses
	 * the key to pick a dialog, and send_text compares new input against the value.
	 */
	private String selitem="",selvalue="";
	private View listHead;
	/**
	 * groupList holds one {title, ""} per group, and childList holds that group's rows at the same
	 * index. Each row is {key, "", label, value, "", ""}, and only indexes 0, 2 and 3 are filled
	 * by show_list.
	 */
	private ArrayList<String[]> groupList = new ArrayList<String[]>();
	private ArrayList<ArrayList<String[]>> childList = new ArrayList<ArrayList<String[]>>();	
	private Boolean ismodi=false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		AppClose.getInstance().addActivity(this);
        
        myExListView = (ExpandableListView) findViewById(R.id.exlist);

		// The header is inflated without a parent and added before any adapter is set. Passing
		// false for selectable keeps taps on it from acting as list items.
		listHead = LayoutInflater.from(this).inflate(R.layout.card_user_head, null);
		myExListView.addHeaderView(listHead,null,false);	
		// This call creates mHandler, so it must come before anything that posts to the handler.
		// The list stays empty until the delayed load finishes.
		this.update_user();
        
        findViewById(R.id.imgmenu_back).setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v){
     			setResult(RESULT_OK, new Intent());	
     			finish();
			}
		});
        findViewById(R.id.imgmenu_main).setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v){
				user.this.show_menu();
			}
		});
        
        listHead.findViewById(R.id.layuser).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				}
		});
        
        myExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the default expand/collapse never
                // runs and groups stay expanded as show_list leaves them.
                return true;
            }
        });
        myExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // For example, tapping the 手机 row gives selitem "mobile" and selvalue equal to the
                // stored phone number (APP_USER.user[5]).
                user.this.selitem=childList.get(groupPosition).get(childPosition)[0];
                user.this.selvalue=childList.get(groupPosition).get(childPosition)[3];
                user.this.show_text();
                return false;
            }
        });

	}
	
	//--退出登录菜单
	protected void show_menu()
	{
		// Sign-out confirmation dialog. "取消" passes a null listener, so cancelling only closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.sys_logo)
		.setMessage("\n确定要退出当前用户吗？\n")
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {
				//--清除用户记录
				keeper_weibo.clearDATA(getApplicationContext());
				// Both stored records are cleared before login opens. Finishing this screen keeps
				// back navigation from returning to a profile with no user.
				keeper_user.clearDATA(getApplicationContext());				
				//--开启登录界面
				Intent intent = new Intent(user.this,login.class);
				user.this.startActivity(intent);
				user.this.finish();
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
    @SuppressWarnings("deprecation")
	protected void update_user()
    {
		// Created while onCreate runs on the UI thread, so every Runnable posted to it from the
		// worker threads in send_text, show_list and show_list_user runs on the UI thread.
		mHandler = new Handler();
		// Defers the first load by 1000 ms. Any exception thrown while starting show_list is only
		// printed.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					user.this.show_list();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}		
		}
		, 1000);
    }
        
	//--按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
	    // Back behaves like the back icon: it returns RESULT_OK with an empty Intent and closes
	    // the screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	   		setResult(RESULT_OK, new Intent());	
	   		finish();
	   	}
	   	// false is returned for every key, including back after finish() has been called.
	   	return false;
	}
	
	protected void show_text()
	{
		// Dispatch on the tapped row's key. "sex" only shows a toast, and "score" and "regtime"
		// match no branch, so tapping those rows does nothing.
		if( selitem.equals("username") )
		{
			this.modi_username();
		}
		else if( selitem.equals("showword") )
		{
			this.modi_showword();
		}
        else if( selitem.equals("mobile") )
        {
            this.modi_mobile();
        }
        else if( selitem.equals("email") )
        {
            this.modi_email();
        }
        else if( selitem.equals("truename") )
        {
            this.modi_truename();
        }
        else if( selitem.equals("sex") )
        {
            swan.Show_Toast(this,"性别从身份证资料读取.");
        }
        else if( selitem.equals("cardid") )
        {
            this.modi_cardid();
        }
        else if( selitem.equals("address") )
        {
            this.modi_address();
        }
	}
	
    //--输入对话框-昵称
    protected void modi_username()
    {
        // Every edit dialog follows the same pattern: the EditText is prefilled with selvalue, and
        // pressing 确定 validates the input and then hands it to send_text. Invalid input only
        // produces a toast.
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setText(selvalue);
        new AlertDialog.Builder(this) 
        .setTitle("修改资料-昵称")
        .setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface arg0, int arg1)
        	{
        		//按下确定键后的事件
        		String result = et.getText().toString();
                // compareTo("") == 0 catches only a completely empty field, so input made only of
                // spaces is still sent.
                if (result.compareTo("") == 0) {
                	swan.Show_Toast(user.this,"昵称不能是空白！");
                }
                else {
                	send_text(result);
                }
        	}})
        .setNegativeButton("取消", null)
        .show();
    }
    
    //--输入对话框-个性签名
    protected void modi_showword()
    {
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setText(selvalue);
        new AlertDialog.Builder(this) 
        .setTitle("修改资料-个性签名")
        .setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface arg0, int arg1)
        	{
        		//按下确定键后的事件
        		String result = et.getText().toString();
                if (result.compareTo("") == 0) {
                	swan.Show_Toast(user.this,"个性签名不能是空白！");
                }
                else {
                	send_text(result);
                }
        	}})
        .setNegativeButton("取消", null)
        .show();
    }
    
    //--输入对话框-手机
    protected void modi_mobile()
    {
        final EditText et = new EditText(this);
        // Phone input type only changes the keyboard. The format check is swan.isMobileNO below.
        et.setInputType(InputType.TYPE_CLASS_PHONE);
        et.setText(selvalue);
        new AlertDialog.Builder(this) 
        .setTitle("修改资料-手机")
        .setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                //按下确定键后的事件
                String result = et.getText().toString();
                if ( swan.isMobileNO(result) ) {
                    send_text(result);
                }
                else {
                    swan.Show_Toast(user.this,"手机格式不符！");
                }
            }})
        .setNegativeButton("取消", null)
        .show();
    }
    
    //--输入对话框-邮箱
    protected void modi_email()
    {
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setText(selvalue);
        new AlertDialog.Builder(this) 
        .setTitle("修改资料-邮箱")
        .setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                //按下确定键后的事件
                String result = et.getText().toString();
                // The format check is left entirely to swan.isEmail. A failing address is not
                // sent, and the dialog still closes.
                if ( swan.isEmail(result) ) {
                    send_text(result);
                }
                else {
                    swan.Show_Toast(user.this,"邮箱格式不符！");
                }
            }})
        .setNegativeButton("取消", null)
        .show();
    }
    
    //--输入对话框-姓名
    protected void modi_truename()
    {
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setText(selvalue);
        new AlertDialog.Builder(this) 
        .setTitle("修改资料-姓名")
        .setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                //按下确定键后的事件
                String result = et.getText().toString();
                if (result.compareTo("") == 0) {
                    swan.Show_Toast(user.this,"姓名不能是空白！");
                }
                else {
                    send_text(result);
                }
            }})
        .setNegativeButton("取消", null)
        .show();
    }
    
    //--输入对话框-身份证号
    protected void modi_cardid()
    {
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setText(selvalue);
        new AlertDialog.Builder(this) 
        .setTitle("修改资料-身份证号")
        .setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                //按下确定键后的事件
                String result = et.getText().toString();
                // Only input accepted by swan.isCardid is sent. The sex row gets no dialog because
                // it is described as derived from the ID card data.
                if ( swan.isCardid(result) ) {
                    send_text(result);
                }
                else {
                    swan.Show_Toast(user.this,"身份证格式不符！");
                }
            }})
        .setNegativeButton("取消", null)
        .show();
    }
    
    //--输入对话框-地址
    protected void modi_address()
    {
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setText(selvalue);
        new AlertDialog.Builder(this) 
        .setTitle("修改资料-地址")
        .setView(et)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1)
            {
                //按下确定键后的事件
                String result = et.getText().toString();
                if (result.compareTo("") == 0) {
                    swan.Show_Toast(user.this,"地址信息不能是空白！");
                }
                else {
                    send_text(result);
                }
            }})
        .setNegativeButton("取消", null)
        .show();
    }
    
    //--发送文本
    protected void send_text(String sendtext)
    {
        // Nothing is sent when the text equals the current value, for example when 确定 is pressed
        // on the unchanged prefilled text.
        if( !sendtext.equals(this.selvalue) )
        {
            // The user id always comes from APP_USER.user[0], which show_list and earlier
            // successful edits keep current.
            this.modidata[0][0]="userid";this.modidata[0][1]=AppConstants.APP_USER.user[0];
            if( selitem.equals("username") )
            {
                this.modidata[1][0]="username";

            }
            else if( selitem.equals("showword") )
            {
                this.modidata[1][0]="showword";
            }
            else if( selitem.equals("mobile") )
            {
                this.modidata[1][0]="mobile";
            }
            else if( selitem.equals("email") )
            {
                this.modidata[1][0]="email";
            }
            else if( selitem.equals("truename") )
            {
                this.modidata[1][0]="truename";
            }
            else if( selitem.equals("sex") )
            {
                
            }
            else if( selitem.equals("cardid") )
            {
                this.modidata[1][0]="cardid";
            }
            else if( selitem.equals("address") )
            {
                this.modidata[1][0]="address";
            }
            // The new value goes into row 1 for whichever field name the branch above chose.
            this.modidata[1][1]=sendtext;
            
		    // The POST runs off the UI thread. An exception from post_json is only printed, with
		    // no toast, while a bad response is reported from the UI-thread Runnable.
		    new Thread(){ public void run(){ //--在后台保存,回到主线程显示
		    try {
		    	// result is effectively final here, so the posted Runnable can read it.
		    	String result = AppSystem.post_json(modiurl, modidata);			    		    
		    	mHandler.post(new Runnable(){ public void run(){ try {
		    	//--解析JSON
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("jsonrs");		
				JSONObject gjsonrs = jsonArray.getJSONObject(0);
				// Any rscode of 0 or more counts as success. A negative code only shows the
				// server's rsstr message.
				if( gjsonrs.getInt("rscode")>=0 )
				{
			        //--写入APP_USER
			        AppConstants.APP_USER.user[0]=gjsonrs.getString("userid");
			        AppConstants.APP_USER.user[1]=gjsonrs.getString("username");
			        AppConstants.APP_USER.user[2]=gjsonrs.getString("userhead");
			        // Slot 3 is blanked here, and the show_list call below sets it back to "wb"
			        // once the reload succeeds.
			        AppConstants.APP_USER.user[3]="";
			        //--返回结果
                    ismodi=true;
			        Toast.makeText(user.this,gjsonrs.getString("rsstr"),Toast.LENGTH_LONG).show();
			        // Refreshes the whole profile from the server instead of patching the one
			        // edited row.
			        show_list();
				}
				else
				{
					Toast.makeText(user.this,gjsonrs.getString("rsstr"),Toast.LENGTH_LONG).show();
				}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		// Reached on any parse failure, such as a non-JSON body, an empty jsonrs array
		    		// or a missing key.
		    		Toast.makeText(user.this,"连接服务出错.",Toast.LENGTH_LONG).show();
		    	} }});
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}        
		    }}.start();
        }
    }

    
    @SuppressWarnings("deprecation")
	protected void show_list()
    {
        new Thread(){ public void run(){ //--在后台联网,回到主线程显示
        // get_json's result is checked for the string "conn-error" below, and that string is
        // treated as a failed connection.
        String result = AppSystem.get_json("https://www.app.example/json/user_get.php?userid="+AppConstants.APP_USER.user[0]);
        mHandler.post(new Runnable(){ public void run(){
        if(result.equals("conn-error"))
        {
        	Toast.makeText(user.this.getBaseContext(),"连接服务出错.", Toast.LENGTH_LONG).show();
        }
        else
        {
	        try{   
	    		
	            JSONObject jsonObject = new JSONObject(result);
	            // Only the first element of jsonrs is read, and its values fill slots 1 to 12 of
	            // the shared user array.
	            JSONArray jsonArray = jsonObject.getJSONArray("jsonrs");	            	
	            //--解析JSON
	        	JSONObject gjsonrs = jsonArray.getJSONObject(0);

    		    //--保存用户资料
    	        AppConstants.APP_USER.user[1]=gjsonrs.getString("username");
    	        AppConstants.APP_USER.user[2]=gjsonrs.getString("userhead");
    	        AppConstants.APP_USER.user[3]="wb";
                AppConstants.APP_USER.user[4]=gjsonrs.getString("showword");
                AppConstants.APP_USER.user[5]=gjsonrs.getString("mobile");
                AppConstants.APP_USER.user[6]=gjsonrs.getString("email");
                AppConstants.APP_USER.user[7]=gjsonrs.getString("truename");
                AppConstants.APP_USER.user[8]=gjsonrs.getString("sex");
                AppConstants.APP_USER.user[9]=gjsonrs.getString("cardid");
                AppConstants.APP_USER.user[10]=gjsonrs.getString("address");
                AppConstants.APP_USER.user[11]=gjsonrs.getString("score");
                AppConstants.APP_USER.user[12]=gjsonrs.getString("regtime");
    	        //--写入本地文件
    	        keeper_user.writeDATA(user.this, AppConstants.APP_USER.user);

    	        //--更新资料列表
                groupList.clear();
                childList.clear();
                // The list is built as four groups with 2, 2, 4 and 2 rows, 10 rows in all. Row
                // keys must match the strings show_text and send_text test.
                groupList.add(new String[] {"用户", ""});
                ArrayList<String[]> itemList1 = new ArrayList<String[]>();itemList1.clear();
                itemList1.add( new String[] {"username","", "昵称",AppConstants.APP_USER.user[1],"",""} );
                itemList1.add( new String[] {"showword","", "个性签名",AppConstants.APP_USER.user[4],"",""} );
                childList.add(itemList1);
                groupList.add(new String[] {"联系", ""});
                ArrayList<String[]> itemList2 = new ArrayList<String[]>();itemList2.clear();
                itemList2.add( new String[] {"mobile","", "手机",AppConstants.APP_USER.user[5],"",""} );
                itemList2.add( new String[] {"email","", "邮箱",AppConstants.APP_USER.user[6],"",""} );
                childList.add(itemList2);
                groupList.add(new String[] {"身份", ""});
                ArrayList<String[]> itemList3 = new ArrayList<String[]>();itemList3.clear();
                itemList3.add( new String[] {"truename","", "姓名",AppConstants.APP_USER.user[7],"",""} );
                itemList3.add( new String[] {"sex","", "性别",AppConstants.APP_USER.user[8],"",""} );
                itemList3.add( new String[] {"cardid","", "身份证号",AppConstants.APP_USER.user[9],"",""} );
                itemList3.add( new String[] {"address","", "地址",AppConstants.APP_USER.user[10],"",""} );
                childList.add(itemList3);
                groupList.add(new String[] {"其他", ""});
                ArrayList<String[]> itemList4 = new ArrayList<String[]>();itemList4.clear();
                // The score is shown with a unit suffix, so "120" displays as "120分".
                itemList4.add( new String[] {"score","", "积分",AppConstants.APP_USER.user[11]+"分","",""} );
                itemList4.add( new String[] {"regtime","", "注册时间",swan.Sdate(AppConstants.APP_USER.user[12],0),"",""} );
                childList.add(itemList4);
                // A new adapter is built on every load and replaces the previous one.
                MyExpandableListAdapter mAdapter = new MyExpandableListAdapter(user.this,groupList,childList);
                myExListView.setAdapter(mAdapter);
                myExListView.setGroupIndicator(null);  
                // All groups are expanded. Together with the consuming group-click listener, no
                // group can be collapsed.
                for(int i=0; i <mAdapter.getGroupCount(); i++)  
                {
                	myExListView.expandGroup(i);   //Expand all groups by default
                }

	        }
	        catch(Exception e){
	                e.printStackTrace();
	                Toast.makeText(user.this.getBaseContext(),"读取资料出错.", Toast.LENGTH_LONG).show();
	        }
        }
	        
        //--更新用户资料
    	user.this.show_list_user();
        }});
        }}.start();
    }
    
    //--更新列表头部的用户信息
	protected void show_list_user()
	{
		//--textview
		txtusername = (TextView)listHead.findViewById(R.id.txtusername); 
		txtshowword = (TextView)listHead.findViewById(R.id.txtshowword); 
		txtusertype = (TextView)listHead.findViewById(R.id.txtusertype); 		
		txtusername.setText(AppConstants.APP_USER.user[1]);
		txtshowword.setText(AppConstants.APP_USER.user[4]);
		// A user id of exactly 28 characters is labelled 来自微信. Any other length, such as 10, is
		// labelled 来自微博.
		if(AppConstants.APP_USER.user[0].length()==28)
		{
			txtusertype.setText("来自微信");
		}
		else
		{
			txtusertype.setText("来自微博");
		}
		
		//--imgview
		new Thread(){ public void run(){ //--在后台下载头像,回到主线程显示
		Bitmap bitmaphead = null;
		String userhead = AppConstants.APP_USER.user[2];
	    // The avatar is cached per user id under app_var[4]/app_project/userhead/<userid>. Once
	    // this file exists, later calls load it from disk and skip the download.
	    File headfile = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/userhead/"+AppConstants.APP_USER.user[0]);
		// Download only when no cached file exists. Exceptions from the download or from resizing
		// are printed and leave bitmaphead null.
		if( !headfile.exists() )
		{
			try {
				bitmaphead = ImageService.getImage(userhead,5000);
				// screen_type 3 scales the avatar with 120, and every other screen type uses 60.
				if(AppConstants.screen_type==3)
				{
					bitmaphead = s_images.zip_listview(bitmaphead,120,0,1024.0);
				}
				else
				{
					bitmaphead = s_images.zip_listview(bitmaphead,60,0,1024.0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The file is written only when a bitmap was obtained, so a failed download leaves no
			// cache and is retried on the next call.
			if( bitmaphead != null)
			{
				//--1.保存到图片文件夹
				FileOutputStream fileOut = null; 
				File file = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/userhead");
				// mkdirs creates the userhead folder on first use.
				file.mkdirs();
				String MixfileName = AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/userhead/"+AppConstants.APP_USER.user[0];
		        try {
		            fileOut = new FileOutputStream(MixfileName);
		            // Stored as JPEG at quality 100. The stream is flushed and closed in finally
		            // even when writing fails.
		            bitmaphead.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
		          } catch (FileNotFoundException er) {
		            er.printStackTrace();
		          } finally {
		            try {
		              if (fileOut != null) {
		                fileOut.flush();
		                fileOut.close();
		              }
		            } catch (IOException ex) {
		              ex.printStackTrace();
		            }
		          }

			}
		}
		else
		{
			// Cached avatar is loaded from the same per-user path used when saving.
			bitmaphead = s_images.getLoacalBitmap(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/userhead/"+AppConstants.APP_USER.user[0]);		
		}
		//--显示图片
		final Bitmap showhead = bitmaphead;
		mHandler.post(new Runnable(){ public void run(){
		ImageView imghead = (ImageView)findViewById(R.id.imghead);
        imghead.setImageBitmap(showhead);
		}});
		}}.start();
	}
}
