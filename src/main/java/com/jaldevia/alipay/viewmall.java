/*
 * Shows the details of one mall item. onCreate builds an expandable list with a header image and
 * footer buttons, and reads the item id from the launching intent. One second later, show_list
 * starts a background thread that fetches the item's JSON, loads or caches its main picture, and
 * posts the results back through mHandler to fill the list. Every back control finishes with
 * RESULT_CANCELED, and both buy controls start the alipay activity with the same id. The share
 * dialog copies title and vid into shared AppConstants fields, and title is set only once
 * show_list has parsed a record.
 */
package com.jaldevia.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevia.listview.MyExpandableListAdapter;
import com.jaldevia.share.share_weibo;
import com.jaldevia.share.share_weixin;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.ImageService;
import com.jaldevia.spublic.s_images;
import com.jaldevia.yundali.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class viewmall extends Activity {
	private TextView txttitle;
	private Handler mHandler;
	private Button cmdback,cmdbuy;
	private ImageView imgshow;
	private View mallhead,mallfoot;
	/**
	 * vid is replaced by the "mallvid" intent extra in onCreate, which is null when that extra is
	 * absent. title stays null until show_list reads a record.
	 */
	private String vid="",title;
	/**
	 * groupList and childList are parallel: entry i of childList holds the rows shown under group
	 * i. show_list clears and refills both together before handing them to a new adapter.
	 */
	private ArrayList<String[]> groupList = new ArrayList<String[]>();  
	private ArrayList<ArrayList<String[]>> childList = new ArrayList<ArrayList<String[]>>();  
	private ExpandableListView myExListView;
	
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.viewmall);
	    
	    txttitle=(TextView)findViewById(R.id.txttitle);
	  
	    myExListView =(ExpandableListView)findViewById(R.id.exlist);
	    /*mallhead*/
		LayoutInflater lf=LayoutInflater.from(this);
		mallhead =lf.inflate(R.layout.viewmall_head, null);
		mallfoot=lf.inflate(R.layout.viewmall_foot, null);
		// Header and footer are added as non-selectable items. They are added here, before
		// show_list calls setAdapter, because older Android versions reject header views added
		// after an adapter is set.
		myExListView.addHeaderView(mallhead,null,false);
		myExListView.addFooterView(mallfoot, null,false);
		imgshow=(ImageView)mallhead.findViewById(R.id.imgshow);
		cmdbuy=(Button)mallfoot.findViewById(R.id.cmdbuy);
		cmdback=(Button)mallfoot.findViewById(R.id.cmdback);

	    /*===取得上传数据===*/
        vid=getIntent().getStringExtra("mallvid");
        
	    mHandler = new Handler();
	    // The Handler is created on the main thread, so show_list runs there after 1000 ms and can
	    // post its view changes back through it.
	    mHandler.postDelayed(new Runnable() {
	      public void run() {
	    	  try{
	    		  show_list();
	    	  }catch (Exception e) {e.printStackTrace();}
	      }
	    }, 1000);
	    //=菜单===========================================================                        
	    findViewById(R.id.imgmenu_back).setOnClickListener(new OnClickListener() {
	      public void onClick(View v) {
	    	  viewmall.this.setResult(RESULT_CANCELED);
	    	  viewmall.this.finish();	 
	      }
	    });
	    //=分享===========================================================                        
	    findViewById(R.id.imgmenu_share).setOnClickListener(new OnClickListener() {
	      public void onClick(View v) {
	    	  show_share();
	      }
	    });       	          
	    // Returning false leaves the long press unconsumed, so releasing it also fires the click
	    // listener above and opens the share dialog.
	    findViewById(R.id.imgmenu_share).setOnLongClickListener(new OnLongClickListener() {
	      public boolean onLongClick(View v) {    	    	 
	    	  Toast toast = Toast.makeText(getApplicationContext(), "分享", Toast.LENGTH_SHORT); 
	    	  toast.setGravity(Gravity.TOP|Gravity.RIGHT, 80, 80); 
              toast.show();	 
              return false; 
	      }
	    });
	    //=Buy===========================================================  
	    findViewById(R.id.imgmenu_sure).setOnClickListener(new OnClickListener() {
	      // Builds the same intent as the footer buy button, passing vid under "mallvid" with
	      // request code 10.
	      public void onClick(View v) {
	    	  Intent intent=new Intent(viewmall.this, alipay.class); 
	    	  Bundle bundle=new Bundle(); 
	    	  bundle.putString("mallvid", vid);
	    	  intent.putExtras(bundle);
	    	  startActivityForResult(intent,10);
	      }
	    });  
	    findViewById(R.id.imgmenu_sure).setOnLongClickListener(new OnLongClickListener() {
		    	public boolean onLongClick(View v) {    	    	 
		    		Toast toast = Toast.makeText(getApplicationContext(), "菜单", Toast.LENGTH_SHORT); 
		    		toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 80); 
			        toast.show();	 
			        return false; 
		    	}
			});
	    
	    cmdbuy.setOnClickListener(new OnClickListener() {
		      public void onClick(View v) {
		    	  Intent intent=new Intent(viewmall.this, alipay.class); 
		    	  Bundle bundle=new Bundle(); 
		    	  bundle.putString("mallvid", vid);
		    	  intent.putExtras(bundle);
		    	  startActivityForResult(intent,10);
		      }
		    });     
	    cmdback.setOnClickListener(new OnClickListener() {
		      public void onClick(View v) {
		    	  viewmall.this.setResult(RESULT_CANCELED);
		    	  viewmall.this.finish();	 
		      }
		    });	  
	    
	    myExListView.setOnGroupClickListener(new OnGroupClickListener()  
	    {  
	         // Consuming every group click stops groups from collapsing, so the ones expanded in
	         // show_list stay open.
	         public boolean onGroupClick(ExpandableListView parent, View v,  
	                   int groupPosition, long id) {                      
	             return true;  
	         }  
	    });
	    myExListView.setOnChildClickListener(new OnChildClickListener(){  
	        public boolean onChildClick(ExpandableListView parent,View v,int groupPosition,int childPosition, long id)  
	        {                 
	                return false;  
	        }  
	    });  

	    
	}

    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean handled=false;
 	   	// The back key acts like the back controls, finishing on ACTION_DOWN with RESULT_CANCELED.
 	   	// The menu key reports itself unhandled without reaching super, and any other key is
 	   	// delegated.
 	   	if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
         	 this.setResult(RESULT_CANCELED);
         	 this.finish();	 
         	 handled=true;
 	   	}else if(keyCode == KeyEvent.KEYCODE_MENU){
 	   		 handled=false;
 	   	}else{
           handled=super.onKeyDown(keyCode,event);
        }
        return handled;
    }    

	  protected void show_share(){
		  new AlertDialog.Builder(this)
	        .setTitle("推荐商品给朋友")
	        .setIcon(R.drawable.sys_logo)
	        .setItems(new String[] {"分享到微博","分享到朋友圈", "分享到微信好友"},
	          new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	              // which is the index of the tapped item, in array order. Index 1 sets
	              // wx_Timeline to true and index 2 sets it false; otherwise the two WeChat
	              // branches are the same. The link in every branch is built from vid.
	              switch (which) {
		          case 0:
		        	  AppConstants.APP_WeiBo.wb_mtext=title; 					
					  AppConstants.APP_WeiBo.wb_mimg="";
					  AppConstants.APP_WeiBo.wb_url="http://www.mall.example/vm.php?vid="+vid;
					  share_weibo.weibo_reg(viewmall.this);
					  share_weibo.weibo_send(viewmall.this);			 
					  break;
		          case 1:
		        	  AppConstants.APP_WeiXin.wx_Timeline=true;
					  AppConstants.APP_WeiXin.wx_mtext=title; 					
					  AppConstants.APP_WeiXin.wx_mimg="";
					  AppConstants.APP_WeiXin.wx_url="http://www.mall.example/vm.php?vid="+vid;
					  share_weixin.weixin_reg(viewmall.this);
					  share_weixin.weixin_send(viewmall.this);			 
					  break;
		          case 2:
		        	  AppConstants.APP_WeiXin.wx_Timeline=false;
					  AppConstants.APP_WeiXin.wx_mtext=title; 					
					  AppConstants.APP_WeiXin.wx_mimg="";
					  AppConstants.APP_WeiXin.wx_url="http://www.mall.example/vm.php?vid="+vid;
					  share_weixin.weixin_reg(viewmall.this);
					  share_weixin.weixin_send(viewmall.this);			 
					  break;				
		          }			        	
	            }	
	      }).show();
	  }	  

	  protected void show_list(){
		new Thread(){ public void run(){ //--在后台联网和下载图片,回到主线程显示
			//=读取========================================================
  			String url="http://www.mall.example/json/get_mall.php?vid="+vid;							
  			String jsonresult = AppSystem.get_json(url);		
  			// get_json signals a failed connection with the string "conn-error". In that case no
  			// record is parsed and only the title text below is set.
  			if(!jsonresult.equals("conn-error")){
				try{					
					JSONObject jsonObject = new JSONObject(jsonresult);
					JSONArray jsonrs = jsonObject.getJSONArray("jsonrs");
					// On an empty array this throws, the outer catch logs it, and the list is left
					// unfilled.
					JSONObject json = jsonrs.getJSONObject(0);
					for (int i = 0; i < jsonrs.length(); i++){
						json = jsonrs.getJSONObject(i); 
						String mimgJson=json.getString("mimg");   
						// mimg holds semicolon-separated file names, and only the first is shown.
						// For example, "a.jpg;b.jpg" gives mimgarr[0] = "a.jpg".
						String[] mimgarr=mimgJson.split(";");

						title=json.getString("title");
						//======载入图片==================================================================
						Bitmap bm = null;
						if(!mimgarr[0].equals("")){
							String mimg="http://www.mall.example/upload/mall/"+mimgarr[0];							
							// The cache name is the lower-cased file name with ".jpg" replaced by
							// "_big". For example, "Pic1.JPG" becomes "pic1.jpg", then "pic1_big"
							// inside the cache folder.
							String picName=AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/cache/"+mimgarr[0].toLowerCase().replace(".jpg","_big");
							// A name with path segments such as "../" could resolve outside the
							// cache folder. Such names are downloaded on every visit and are never
							// written to or read from disk.
							boolean cacheable=isInsideFolder(new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/cache"), new File(picName));
							if(!cacheable || !new File(picName).exists()){
								try{
									bm = ImageService.getImage(mimg, 5000);
									bm = s_images.zip_listview(bm,AppConstants.screen_width,0,1024.0);
								}catch (Exception e) {e.printStackTrace();}
								//=缓存==========================================================================
								if(bm!=null && cacheable){
									File dir = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/cache");
									// Creating the folder first keeps FileOutputStream from
									// failing on a fresh install where the cache path does not
									// exist yet.
									dir.mkdirs();			
									FileOutputStream out = null;
									try {
										out = new FileOutputStream(picName);
										// The scaled bitmap is what gets stored, so later visits
										// read the scaled version from the cache.
										bm.compress(CompressFormat.JPEG, 100, out);
									} catch (FileNotFoundException e) {e.printStackTrace();}
									  finally {	
										  // out stays null if opening failed. Otherwise it is
										  // flushed and closed here, even when compress throws.
										  if (out != null) {
											  try {
												  out.flush();
												  out.close();
											  } catch (IOException e) {e.printStackTrace();}
										  }
									  }									
								}
							}else{
								bm=s_images.getLoacalBitmap(picName);
							}
						}	


						// The anonymous Runnable can only capture final locals, so the bitmap and
						// record are copied into finals.
						final Bitmap mbm=bm; final JSONObject mjson=json;
						// Each record posts its own runnable, and each one clears and rebuilds
						// both lists. With several records, the one that runs last is what stays
						// on screen.
						mHandler.post(new Runnable(){ public void run(){ Bitmap bm=mbm; JSONObject json=mjson; try{ //--回到主线程显示这条记录
						if(bm!=null){
							imgshow.setImageBitmap(bm);
						}else{
							// This placeholder is used when the record has no image name or the
							// download and scaling produced no bitmap.
							imgshow.setImageResource(R.drawable.bookheadbg);					
						}
						groupList.clear();
						childList.clear();
						// Three groups are built: the first is labelled with tag and tagmsg, and
						// the other two have empty labels. Each child row is a six-string array
						// whose first field is a key such as "title", "money", "mtext" or "score".
						groupList.add(new String[] {json.getString("tag"),json.getString("tagmsg")});
						ArrayList<String[]> itemList1; // 定义二级扩展列表  
						itemList1 = new ArrayList<String[]>();  
						itemList1.clear(); 
						itemList1.add(new String[] {"title","",title,"","",""});
						itemList1.add(new String[] {"money","","金额(元)",json.getString("money2"),json.getString("money1"),""});
						childList.add(itemList1);
						groupList.add(new String[] {"",""});
						ArrayList<String[]> itemList2; // 定义二级扩展列表  
						itemList2 = new ArrayList<String[]>();  
						itemList2.clear(); 
						itemList2.add(new String[] {"mtext","","摘要",json.getString("mtext"),"",""});
						childList.add(itemList2);
						groupList.add(new String[] {"",""});
						ArrayList<String[]> itemList3; // 定义二级扩展列表  
						itemList3 = new ArrayList<String[]>();  
						itemList3.clear(); 
						Double money2get=json.getDouble("money2");						
						// Points are money2 divided by 10 and rounded. For example, 125.0 gives
						// 12.5, which rounds to 13, while 124.0 gives 12.4, which rounds to 12.
						int money2=(int) Math.round(money2get/10);
						itemList3.add(new String[] {"score","","可获积分",String.valueOf(money2)+"分","",""});
						childList.add(itemList3);
						// A fresh adapter is set each time, and setGroupIndicator(null) hides the
						// expand arrow.
						MyExpandableListAdapter mAdapter = new MyExpandableListAdapter(viewmall.this,groupList,childList);  
						myExListView.setAdapter(mAdapter);  
						myExListView.setGroupIndicator(null);
						// All groups are expanded here, and the group-click listener in onCreate
						// keeps them from being collapsed.
						for (int b = 0; b < mAdapter.getGroupCount(); b++)  
					    {  
					    	myExListView.expandGroup(b);        //this will expand all group for you  
					    } 						
						}catch (Exception e) {e.printStackTrace();} }});
					}					
				}catch (Exception e) {e.printStackTrace();}
  			}			 	
			// This is posted after the loop and after any caught failure, so the title text is set
			// even when loading fails. Handler messages run in posting order, so it runs after the
			// record runnables.
			mHandler.post(new Runnable(){ public void run(){
			txttitle.setText("商品详情");
			}});
		}}.start();
	}   

	  /**
	   * Canonical paths resolve "..", "." and symbolic links before the prefix check. The
	   * separator is appended so that a base of "/x/cache" does not match "/x/cache2/a". An
	   * IOException returns false, so that file is treated as not cacheable.
	   */
	  private static boolean isInsideFolder(File dir, File file){
		  try {
			  String base=dir.getCanonicalPath();
			  String path=file.getCanonicalPath();
			  return path.startsWith(base.endsWith(File.separator) ? base : base+File.separator);
		  } catch (IOException e) {
			  return false;
		  }
	  }
	  
}
