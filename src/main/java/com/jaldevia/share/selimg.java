/*
 * Lets the user check up to nine JPEG images from the external media store and returns their
 * paths. The incoming "selfile" extra is a ";"-separated list of paths, and matching rows are
 * checked when they are first shown. One second after onCreate, a Handler loads the newest images
 * into the inner adapter. Each check change goes through setCheckItem, which keeps state (checked
 * positions), selcount and selfile in step. Confirm returns selfile with RESULT_OK when something
 * is selected; back and the back button cancel.
 */
package com.jaldevia.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class selimg extends Activity {
	private String imageID = "imageID"; // 图像ID
	private String imageName = "imageName"; // 图像名
	private String imageInfo = "imageInfo"; // 图像详细信息
	/**
	 * This key holds the file path; it is not bound to any view.
	 */
	private String imageLoad = "imageLoad"; // 图像路径
	private ListView lvImageList; // 图像列表控件
	private TextView txtselcount,txttitle;
	private MultipleChoiceImageListAdapter mAdapter; // 自定义SimpleAdapter
	/**
	 * Assigned by the adapter's constructor, so the activity and the adapter read the same list.
	 */
	private List<? extends Map<String, ?>> mList; // 列表
	private Handler mHandler; // 使用Handle类
	private Intent intent;
	/**
	 * The click handler compares this with 9 to enforce the limit.
	 */
	private int selcount=0;
	/**
	 * Holds each checked path followed by ";", and is returned on confirm.
	 */
	private String selfile="";
	/**
	 * Holds incoming paths not yet matched to a row; it shrinks as rows bind.
	 */
	private String curselfile="";
	private String selfilearr[];
	
	/**
	 * Entry i is the path of list row i. It is filled in the same loop as the list, so positions
	 * line up.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();
	/**
	 * Checked positions in the order they were checked; setCheckItem removes a position before
	 * adding it, so there are no duplicates.
	 */
	private List<Integer> state = new ArrayList<Integer>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selimg);

		txttitle=findViewById(R.id.txttitle);
		txtselcount=findViewById(R.id.txtselcount);
		
		intent = getIntent();
		// The caller must supply this extra: without it, getStringExtra returns null and split
		// fails.
		selfile = intent.getStringExtra("selfile");
		curselfile=selfile;
		selfilearr=selfile.split(";");
		
		// selcount starts from the incoming tokens: "a;b" gives 2, and an empty string gives 0.
		selcount=selfilearr.length;
		if (selfile.length()==0) selcount=0; //--空串split后仍有1项
		// state is still empty here, so the counter starts at 0/9.
		txtselcount.setText(String.valueOf(state.size())+"/9");
		
		lvImageList = findViewById(R.id.lvImageList);
		// Children of a row take no focus, so a tap reaches the item click listener.
		lvImageList.setItemsCanFocus(false);
		//item点击监听
		lvImageList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 得到CheckedTextView控件
						CheckedTextView chkText = (CheckedTextView) view
								.findViewById(R.id.itemChkImageInfo);

						//选择数量
						if (selcount<9) {
				            // Below nine, any row toggles. At nine, only an already-checked row
				            // may be toggled, so a selection can still shrink but never pass nine.
				            chkText.toggle(); // 改变控件
				            mAdapter.setCheckItem(position, chkText.isChecked()); // 接口前后都选择的具体图片
						} else {
						    if (chkText.isChecked()) {
						    	chkText.toggle(); // 改变控件
						        mAdapter.setCheckItem(position, chkText.isChecked()); // 接口前后都选择的具体图片
						    }
						}

					}

				});

		// The Handler belongs to the UI thread, so the query and adapter setup run there after the
		// delay, and the list stays empty until then.
		mHandler = new Handler(); // 使用Handle类
		// new Handle类
		mHandler.postDelayed(new Runnable() {
			// 实现Runnable接口中run函数
			public void run() {
				// Any failure in the query or the adapter setup is printed, and the list stays
				// empty; a toast tells the user.
				try {
					// The key order pairs with the id array below: id to image, name to checked
					// text, info to text.
					String temp[] = new String[3];
					temp[0] = imageID;
					temp[1] = imageName;
					temp[2] = imageInfo;
					// 自定义SimpleAdapter类的实例化对象
					mAdapter = new selimg.MultipleChoiceImageListAdapter(
							selimg.this, // 同样得到Context对象
							GetImageList(),// 自定义获取SD卡上图像列表方法
							R.layout.listselimg, // 列表项View
							temp, // 数据域
							new int[] { R.id.itemImgImageInfo,
									R.id.itemChkImageInfo, R.id.itemTxtImageInfo });
					// 为lvImageList设置Adapter
					lvImageList.setAdapter(mAdapter); //在这里加载adapter
					txttitle.setText("最新图片");
				} catch (Exception ex) {
					ex.printStackTrace();
					swan.Show_Toast(selimg.this, "图片读取失败."); //--告诉用户
				}
			}
		}, 1000); // 1秒钟后发送
		
		this.findViewById(R.id.imgmenu_back).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				selimg.this.finish();
			}					
			
		});
		
		this.findViewById(R.id.imgmenu_sure).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// For example, checking paths a then b returns "a;b;", with a trailing separator.
				if (selcount>0) {
				    Intent resultIntent = new Intent();
				    Bundle bundle = new Bundle();	 
			 	    bundle.putString("selfile", selfile); 	 				 
					resultIntent.putExtras(bundle);				
					selimg.this.setResult(RESULT_OK,resultIntent);
				} else
					selimg.this.setResult(RESULT_CANCELED);
				
				selimg.this.finish();
			}					
			
		});
		
	}
	
	/**
	 * Back cancels and finishes; false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED);
			selimg.this.finish();
		}
		return false;
	}

	// 获取图像列表
	private ArrayList<Map<String, String>> GetImageList() {
		// Queries JPEG rows newest id first and keeps at most 30. Each path is appended to
		// fileNames so list positions index it; a null cursor gives an empty list.
		ArrayList<Map<String, String>> PicturesList = new ArrayList<Map<String, String>>();

		Uri PicturesUri = Media.EXTERNAL_CONTENT_URI; // 内容URI
		String[] proj = { Media._ID, Media.DISPLAY_NAME, Media.DATA, Media.SIZE };

		//_data指本地路径， _display_name指文件名  _id 图像id	  _size	文件大小
		String selection = Media.MIME_TYPE + "=?"; // 检索文件类型为jpeg
		String[] selectionArg = {"image/jpeg"};

		Cursor cursor = getContentResolver().query(PicturesUri, proj, selection, selectionArg, Media._ID + " DESC");  //是对内容表进行查询，返回cursor
		
		int cou=0;
		if (cursor != null) {
			PicturesList.clear();

			while (cursor.moveToNext()) {
				if (cou>=30) {
					break;
				} else {
				
				    long filesize=cursor.getLong(cursor.getColumnIndex(Media.SIZE));
				    String fileload=cursor.getString(cursor.getColumnIndex(Media.DATA));
				
				    cou++;				
				
		            Map<String, String> ImageMap = new HashMap<String, String>();
		
				            ImageMap.put(imageID, cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));
				        ImageMap.put(imageName, cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)));
				        // The raw byte count is passed to swan.FormetFileSize for display.
				        ImageMap.put(imageInfo, swan.FormetFileSize(filesize));
				        ImageMap.put(imageLoad, fileload);
				        PicturesList.add(ImageMap);
				        fileNames.add(fileload);
					
				}

			}				
			cursor.close();
		}

		return PicturesList;
	}
	
    private ArrayList<Map<String, String>> GetImageList3() {
        ArrayList<Map<String, String>> PicturesList = new ArrayList<Map<String, String>>();        
        Uri PicturesUri = Media.EXTERNAL_CONTENT_URI;      
        String selection =Media.MIME_TYPE+"=?";
        String[] selectionArg={"image/jpeg"};        
        String sortOrder=Media.DISPLAY_NAME;
        String[] proj = { Media._ID, Media.DISPLAY_NAME, Media.DATA,Media.SIZE};
        Cursor cursor = managedQuery(PicturesUri, proj, selection, selectionArg, sortOrder); //得到Cursor
        PicturesList.clear();
        
        if(cursor!=null){
            cursor.moveToFirst(); //遍历
            int cou=0;
            while(cursor.getPosition() != cursor.getCount()){                
            	
            	if (cou>=50) {
            		break;
            	} else {
            	
                   		                   
                    long filesize=cursor.getLong(cursor.getColumnIndex(Media.SIZE));
                    filesize=filesize/1024;
                    String fileload=cursor.getString(cursor.getColumnIndex(Media.DATA));
                    if (filesize<50) {
                        cursor.moveToNext();
                        continue;
                    }    
                    
                    if (fileload.indexOf("Camera")<0) {
                        cursor.moveToNext();
                        continue;
                    }
                    
                    cou++;				
                	
		            Map<String, String> ImageMap = new HashMap<String, String>();
		
				            ImageMap.put(imageID, cursor.getString(cursor.getColumnIndex(BaseColumns._ID)));
				        ImageMap.put(imageName, cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME)));
				        ImageMap.put(imageInfo, swan.FormetFileSize(filesize));
				        ImageMap.put(imageLoad, fileload);
				        PicturesList.add(ImageMap);       
				        fileNames.add(fileload);
				 
                    cursor.moveToNext();
                    
                }
                
            }
            cursor.close();
        }
        return PicturesList;
    }	

	// 自定义SimpleAdapter类
	class MultipleChoiceImageListAdapter extends SimpleAdapter {
		LayoutInflater mInflater; // 布局管理器对象
		/**
		 * Maps each position to its checked state. Every position starts false, and getView reads
		 * it so a reused row shows the right mark.
		 */
		private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		// 构造方法
		public MultipleChoiceImageListAdapter(Context context,
				List<Map<String, String>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			// 调用SimpleAdapter类的构造方法
			this.mInflater = LayoutInflater.from(context);
			// 由动态传入的布局文件加载布局管理器

			mList = data; // 来自构造方法的参数

            for (int i = 0; i < data.size(); i++) {  //都不选择
                map.put(i, false);
            }			
			
		}

		// 获取列表中项的个数（重写BaseAdapter中的方法）
		public int getCount() {
			return mList.size(); // 由全局变量mList得到长度
		}

		// 获取指定项（重写BaseAdapter中的方法）
		public Object getItem(int position) {
			return position; // 返回指定项的位置
		}

		// 获取指定项的ID（重写BaseAdapter中的方法）
		public long getItemId(int position) {
			return position; // 返回指定项的ID
		}
		
        /**
         * Removing first and then re-adding a checked position moves it to the end. Checking rows
         * 2 and then 0 gives selfile = path2;path0;.
         */
        public void setCheckItem(int position, Boolean isChecked) {
            map.put(position, isChecked);  
            
            if (state.contains(position)) {
            	// The Integer cast makes this remove by value rather than by index.
            	state.remove((Integer)position);
            }
             
            if (isChecked) {
                state.add(position);
            } 
            
            // The click handler reads this count for the nine-item limit.
            selcount=state.size();
            

    		txtselcount.setText(String.valueOf(state.size())+"/9");		
    		  
    		selfile="";
    		for (int r=0;r<state.size();r++) {
    			selfile+=fileNames.get(state.get(r))+";";
    		}
    		
    		selfilearr=selfile.split(";");
    		
    		
        }

		/**
		 * Positions of checked rows, in the order they were checked.
		 */
		public long[] getCheckItemIds() {
			int count = state.size(); //状态的长度
			long[] temp = new long[count]; //长度
			for (int i = 0; i < count; i++) {
				temp[i] = state.get(i);
			}

			return temp;
		}

		// 获取一个在显示指定项的视图（重写BaseAdapter中的方法）
		public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused here, so the check mark comes from map and not from the old view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listselimg, null);
            }

            // 获取项中的可选文本视图
            String SimageName = ((Map<String, String>) mList.get(position))
                            .get(imageName);

            CheckedTextView chkText = (CheckedTextView) convertView
                                    .findViewById(R.id.itemChkImageInfo);
            chkText.setChecked(map.get(position)); // 根据position（数据）
                            // 而不是根据时视图
                            // (listView的某一项)
            chkText.setText( SimageName);

            // A row whose whole path is one of the incoming ";"-separated paths is marked selected
            // on its first bind; the path is then taken out of curselfile, so a later bind keeps
            // what the user chose.
            if ((";"+curselfile+";").indexOf(";"+fileNames.get(position)+";")>=0) {
                // For example, with curselfile "a;b", binding row a checks it and leaves ";b;".
                curselfile=(";"+curselfile+";").replace(";"+fileNames.get(position)+";", ";"); //--只在第一次显示时选中
                // Going through setCheckItem counts a preselected row toward the limit and adds it
                // to selfile.
                setCheckItem(position, true);
                chkText.setChecked(true);
            }

            // 获取项中的TextView
            TextView txtInfo = convertView
                            .findViewById(R.id.itemTxtImageInfo);
            // The info text is the formatted file size.
            txtInfo.setText((String) ((Map<String, String>) mList.get(position))
                            .get(imageInfo)); // 设置图像的详细信息

            // 获取项中的ImageView
            ImageView imgInfo = (ImageView) convertView
                            .findViewById(R.id.itemImgImageInfo);
            // 由android.provider.MediaStore.Images.Thumbnails类获取一个最小的图像缩略图
            Bitmap bmpInfo = Thumbnails.getThumbnail(getContentResolver(),
                            Long.parseLong((String) ((Map<String, String>) mList
                                            .get(position)).get(imageID)),
                            Thumbnails.MICRO_KIND, null);

            imgInfo.setImageBitmap(bmpInfo); // 为控件imgInfo_List设置Bitmap对象

            return convertView; // 返回View
        }		

	}
}
