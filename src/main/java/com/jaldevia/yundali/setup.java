/*
 * Builds a settings screen as an expandable list and acts on taps on its rows: clearing a share
 * cache folder, checking a server for a newer version, offering call or SMS dialogs, and showing
 * text toasts. The list is built in show_list, which fetches version JSON on a background thread
 * and then, through mHandler on the main thread, fills groupList and childList and attaches the
 * adapter. The child click listener reads the tapped row's string array (index 0 is the action
 * key) and routes to the matching branch. The fields version, verurl, versize and mobile are
 * written just before the dialog that reads them is shown.
 */
package com.jaldevia.yundali;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.jaldevia.listview.MyExpandableListAdapter;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.swan;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class setup extends Activity {

	private ExpandableListView myExListView;
	private ArrayList<String[]> groupList = new ArrayList<String[]>();
	/**
	 * Parallel to groupList: childList.get(g) holds the rows of group g, and each row is a
	 * String[] whose index 0 is the action key, 2 the title, 3 the subtitle and 5 an update hint
	 * flag.
	 */
	private ArrayList<ArrayList<String[]>> childList = new ArrayList<ArrayList<String[]>>();//列表显示数据
	private TelephonyManager tm;
	private Intent intent;
	private String mobile,version,vertime,verurl,versize;
	
	/**
	 * Created with the no-argument constructor during Activity construction, so it runs on the
	 * main thread; background threads post here to touch views and show toasts safely.
	 */
	Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    	    switch (msg.what) {
            case 0:
            	   Toast.makeText(getApplicationContext(),"文件夹不存在！",Toast.LENGTH_LONG).show();
            	 break;
    	    case 1:
	        	  Toast.makeText(getApplicationContext(),"清除缓存成功！",Toast.LENGTH_LONG).show();
	        	break;
            case 2:
                 Toast.makeText(getApplicationContext(),"开始拼接图片...请稍等...",Toast.LENGTH_LONG).show();
                break;
            case 3:
                 Toast.makeText(getApplicationContext(),"拼接图片完成！",Toast.LENGTH_LONG).show();
                break;
    	    }
    	  }
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		myExListView = (ExpandableListView) findViewById(R.id.exlist);
		show_list();
		findViewById(R.id.imgmenu_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Returning true consumes the group click, so groups cannot be collapsed; show_list
		// expands every group after setting the adapter.
		myExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
				return true;
			}
		});

		myExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {		
				String selitem = childList.get(groupPosition).get(childPosition)[0];
			    String selvalue = childList.get(groupPosition).get(childPosition)[2];
			    if(selitem.equals("clear")){
			       String DeleFolder = AppConstants.APP_SYSTEM.app_var[4]; 
			       DeleFolder = DeleFolder +"/"+AppConstants.app_project+"/share/";
			       File file = new File(DeleFolder);
			       // Existence is checked before deleting, because DeleteFile already sends
			       // message 0 for a missing folder and a success toast would contradict it.
			       boolean hadFolder = file.exists(); //--文件夹不存在时已提示,不再报成功
			       DeleteFile(file);
			       if(hadFolder) mHandler.sendEmptyMessage(1);
			       // The share folder is recreated right after deletion, so code that writes into
			       // it still finds the directory.
			       File create_file = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/share");
	    		   create_file.mkdirs();
			    }else if(selitem.equals("aboutus")){
			       swan.Show_Toast(setup.this, selvalue);
			    }else if(selitem.equals("update")){
			       // The network call runs off the main thread; only the parsing and the UI work
			       // are posted back to mHandler.
			       new Thread(){ public void run(){ //--在后台联网,回到主线程提示
			       String result =  AppSystem.get_json("https://www.app-host.example/json/system.php");
			       mHandler.post(new Runnable(){ public void run(){
			       if(!result.equals("conn-error")){
				       try {
						  	JSONObject jo = new JSONObject(result);
						    JSONArray ja  = jo.getJSONArray("jsonrs");
						    JSONObject gjsonrs = ja.getJSONObject(0);
						    version = gjsonrs.getString("version");
						    vertime = gjsonrs.getString("vertime");
						    verurl =  gjsonrs.getString("verurl");
						    versize =  gjsonrs.getString("versize");
						    // An empty server version counts as up to date; otherwise any string
						    // different from app_var[1] triggers the download prompt. For example,
						    // a local "1.0" with a server "1.1" shows the dialog, while a server
						    // "1.0" shows the toast.
						    if(version.equals("")||version.equals(AppConstants.APP_SYSTEM.app_var[1])){
						       swan.Show_Toast(setup.this, "已经是最新版本.");
						    }else{
							   show_appdownload();
						    }
			       	   } catch (Exception e) {
				          e.printStackTrace();
				          swan.Show_Toast(setup.this, "检测失败,请稍后再试.");
	               	   } 
			       }else{
			    	  swan.Show_Toast(setup.this, "检测失败,请稍后再试.");
			       }
			       }});
			       }}.start();
			    }else if(selitem.equals("service")){
				   if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
					   // mobile is set before show_call because the dialog reads this field for
					   // its title and for both intents.
					   mobile = "15300000001";
					   show_call();
				   }else{
				          swan.Show_Toast(setup.this, "您的设备不支持通话功能.");
				   }
			    }else if(selitem.equals("partner")){
				   if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
					   mobile = "13700000002";
					   show_call();
				   }else{
				          swan.Show_Toast(setup.this, "您的设备不支持通话功能.");
				   }
			    }else if(selitem.equals("outside")){
				   swan.Show_Toast(setup.this, selvalue);
			    }
				return false;
			}
		});
	}
	
	 /**
	  * Back finishes with RESULT_CANCELED and consumes the event. The menu key returns false
	  * without calling super, and other keys fall through to default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	   int action = event.getAction();
	   boolean flag = false;
	   if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
		 setResult(RESULT_CANCELED);
	     finish();
	      flag = true;
	   }else if (keyCode == KeyEvent.KEYCODE_MENU) {
		 // 菜单键不做处理
	   }else{
	   	 flag = super.onKeyDown(keyCode, event); 
	   } 
	   return flag;
	 }
	 
	 /**
	  * Item 0 opens the dialer with the number filled in, and ACTION_DIAL does not place the call.
	  * Item 1 opens an SMS composer with a default body in the sms_body extra.
	  */
	 protected void show_call(){
		    new AlertDialog.Builder(this)
 		    .setTitle(mobile)
 		    .setIcon(R.drawable.sys_logo)
 		    .setItems(new String[]{"拨打手机","发送短信"}, new DialogInterface.OnClickListener(){
 				public void onClick(DialogInterface dialog, int which) {
 					switch(which){
 					case 0:
 						  intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobile));
 	                	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
 	                	  startActivity(intent);
 						break;
 					case 1:
 						  //调用短信
 		  	              Uri uri = Uri.parse("smsto:" + mobile);
 		  	              intent = new Intent(Intent.ACTION_SENDTO, uri);  
 		  	              intent.putExtra("sms_body", "您好!");
 		  	              startActivity(intent);
 						break;
 					}
 				}
 			})
 			.show();
	 }
	 
	 /**
	  * Builds the list on the main thread only after the version fetch returns. If the fetch fails
	  * or the JSON does not parse, the list still appears, only without the update hint.
	  */
	 protected void show_list(){ //显示列表
	       new Thread(){ public void run(){ //--在后台联网,回到主线程显示
           String result = AppSystem.get_json("https://www.app-host.example/json/system.php");
	       mHandler.post(new Runnable(){ public void run(){
           String updatehint = "";
           if(!result.equals("conn-error")){
	          try {
			  	   JSONObject jo = new JSONObject(result);
			       JSONArray ja  = jo.getJSONArray("jsonrs");
			       JSONObject gjsonrs = ja.getJSONObject(0);
			       version = gjsonrs.getString("version");
			       vertime = gjsonrs.getString("vertime");
			       verurl =  gjsonrs.getString("verurl");
			       versize =  gjsonrs.getString("versize");
			       // Sets updatehint to "hint" only when the server reports a non-empty version
			       // different from app_var[1]. It is stored at index 5 of the update row so the
			       // adapter can mark it.
			       if(!version.equals("")&&!version.equals(AppConstants.APP_SYSTEM.app_var[1])){
				      updatehint = "hint";
			       }
	          	} catch (Exception e) {
	          		e.printStackTrace();
	          	} 
           }
           
		   // Both lists are cleared first, so a repeated call rebuilds the rows rather than
		   // appending a second copy.
		   groupList.clear(); 
		   childList.clear();
		   groupList.add(new String[]{"",""});  
		   
		   groupList.add(new String[]{"",""});
		   ArrayList<String[]> itemList1 = new ArrayList<String[]>();
		   itemList1.clear();
		   itemList1.add(new String[]{"clear","","清除缓存","图片等","",""});
		   childList.add(itemList1);
		   
		   ArrayList<String[]> itemList2 = new ArrayList<String[]>();
		   itemList2.clear();
		   itemList2.add(new String[]{"aboutus","","关于我们","示例科技公司","",""});
		   // The subtitle shows the installed version from app_var[1], prefixed with "V ".
		   itemList2.add(new String[]{"update","","检测升级","V "+AppConstants.APP_SYSTEM.app_var[1],"",updatehint});
		   childList.add(itemList2);
		   
		   groupList.add(new String[]{"",""}); 
		   ArrayList<String[]> itemList3 = new ArrayList<String[]>();
		   itemList3.clear();
		   itemList3.add(new String[]{"service","","广告客服","153-00000001","",""});
		   itemList3.add(new String[]{"partner","","招商合作","137-00000002","",""});
		   childList.add(itemList3);
		   
		   groupList.add(new String[]{"",""});
		   ArrayList<String[]> itemList4 = new ArrayList<String[]>();
		   itemList4.clear();
		   itemList4.add(new String[]{"outside","","免责声明","","",""});
		   childList.add(itemList4);
		   
		   MyExpandableListAdapter mAdapter = new MyExpandableListAdapter(setup.this, groupList, childList);
	       myExListView.setAdapter(mAdapter);
	       myExListView.setGroupIndicator(null);
	       // Every group is expanded once the adapter is set. Together with the consuming group
	       // click listener, this keeps all rows visible.
	       for(int i=0; i < mAdapter.getGroupCount(); i++)     
	       {    
	    	   myExListView.expandGroup(i);     
	       }    
	       }});
	       }}.start();
	 }

	 /**
	  * Reads version, versize and verurl as the update branch last parsed them. "升级" opens verurl
	  * with ACTION_VIEW, and "忽略" only dismisses the dialog.
	  */
	 private void show_appdownload() { //询问下载最新版本
	    	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    	 alertDialog
	    	         .setMessage("新版本:" + version + ",大小:" + versize)
	                 .setTitle("升级提醒")
	                 .setIcon(R.drawable.sys_logo)
	                 .setPositiveButton("升级",
	                     new DialogInterface.OnClickListener() {
	                         public void onClick(DialogInterface dialog, int whichButton) {
	                        	 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(verurl));
	                        	 startActivity(intent);
	                         }
	                     }).setNegativeButton("忽略",
                    		 new DialogInterface.OnClickListener() {
	                        	 public void onClick(DialogInterface dialog,int whichButton) {
	                         
	                         }
                    	}).create().show();
	  }
	 
	    /**
	     * 递归删除文件夹
	     * @param file
	     */
	    public void DeleteFile(File file) {
    	  // A missing path sends message 0, so at the top level the user sees the folder-missing
    	  // toast.
    	  if (!file.exists()) {
    		  mHandler.sendEmptyMessage(0);
    	  }else  if (file.isFile()) {
    		  file.delete();
    	  } else if(file.isDirectory()) {
    		  File[] childFile = file.listFiles();
    		//文件夹为空，提前删除
              if (childFile == null || childFile.length == 0) {
            	  file.delete();
                  return;
              }
    		  // Children are deleted depth-first before their parent, because File.delete does not
    		  // remove a directory that still has entries.
    		  for (File f : childFile) {
    			  DeleteFile(f);
    		  }
    		  file.delete();
    	  }
      }
	    
}
