/*
 * Backs an expandable list of book records in the form name|tag|id|head|recommend. The constructor
 * passes every record to an AssortPinyinList, then sorts the bucket keys and each bucket's records
 * with cnSort. Group calls read a bucket by index, and child calls read one record to fill a row
 * with its cover, name and tag. Covers are read from a cache directory under app_var[4]. A missing
 * cover is downloaded on a background thread, written to the cache, then posted to the main
 * thread. Buckets are filled only during construction.
 */
package com.jaldevia.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.ImageService;
import com.jaldevia.spublic.s_images;
import com.jaldevia.yundali.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinyinAdapter extends BaseExpandableListAdapter  {
	/*
	 * @comment 按拼音分类过程数据
	 */
	private List<String> strList = new ArrayList<String>();
	/*
	 * @comment 按拼音分类容器
	 */
	private AssortPinyinList assort = new AssortPinyinList();
	/*
	 * @comment 中文排序规则
	 */
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	/*
	 * @comment 用于显示label
	 */
	private LayoutInflater inflater;  
	/*
	 * @comment 上下文对象
	 */
	private Context _context;
	
	/*
	 * 构造函数
	 * @param	context
	 * @param	list
	 */
	public PinyinAdapter(Context context, List<String> list) {
		_context=context;
		inflater = LayoutInflater.from(context);  
		strList = list;
		// A null list becomes empty, which yields zero groups.
		if(strList==null){
			strList=new ArrayList<String>();
		}

		// Must run after strList is set, because it fills the buckets from that list.
		sort();
	}
	
	/*
	 * 初始化：分类并排序
	 */
	private void sort() {
		//填充分类容器
		for (String str : strList) {
			// Each add files the record under the key AssortPinyinList.getFirstChar returns.
			assort.getHashList().add(str);
		}
		//分类排序
		assort.getHashList().sortKeyComparator(cnSort);
		//内容排序
		int glen=assort.getHashList().size();
		// Sorts the records of each bucket, from index 0 up to the bucket count.
		for(int i=0;i<glen;i++){
			Collections.sort(assort.getHashList().getValueListIndex(i),cnSort);
		}
	}
	
	/*
	 * 返回指定组位置、指定子列表项处的子项数据
	 * @return	 Object
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	/*
	 * 取得用于一个子项的ID
	 * @return	 long
	 */
	public long getChildId(int groupPosition, int childPosition) {
		// The ID is just the child's position inside its group.
		return  childPosition;
	}

    
	/*
	 * 返回指定组位置、指定子列表项处的子列项视图
	 * @return	 View
	 */
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		//字段格式：name|tag|id|head|recommend
		if (convertView == null) {
			//加载子菜单布局
			convertView = inflater.inflate(R.layout.card_book_child, null);
		}
		LinearLayout layline=(LinearLayout)convertView.findViewById(R.id.layline);
		// Rows are recycled, so both branches are needed to reset layline on a reused view: hidden
		// for a group's first child, shown for the rest.
		if(childPosition==0){
			layline.setVisibility(LinearLayout.GONE);
		}else{
			layline.setVisibility(LinearLayout.VISIBLE);
		}
		//对视图赋值
			ImageView imghead = (ImageView) convertView.findViewById(R.id.imghead);
			TextView txtname = (TextView) convertView.findViewById(R.id.txtname);
			TextView txttag = (TextView) convertView.findViewById(R.id.txttag);

			String strarr = assort.getHashList().getValueIndex(groupPosition, childPosition);
			// Fields used: 0 name, 1 tag, 2 numeric id, 3 cover file name.
			String[]str=strarr.split("\\|");
			//获取处理图书的缩略图
	    	// The cache name lower-cases the head name, then swaps ".jpg" for "_head", e.g.
	    	// "Cover.JPG" becomes "cover_head".
	    	File check_file = new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/bookhead/"+str[3].toLowerCase().replace(".jpg", "_head"));
	    	Bitmap bitmaphead=null;
	    	// A cached cover is decoded right away on the calling thread.
	    	if(check_file.exists()){//本地已有
	    		bitmaphead = s_images.getLoacalBitmap(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/bookhead/"+str[3].toLowerCase().replace(".jpg", "_head"));
	    	}else{//本地没有，下载到本地，
	    		// The row is captured so the callback can tell whether this view has since been
	    		// bound to a different record.
	    		final View row=convertView;
	    		// The download runs off the main thread; 5000 is passed to ImageService.getImage,
	    		// and the bitmap is then resized by zip_listview.
	    		new Thread(){ public void run(){ String bookhead=str[3]; Bitmap bitmaphead=null; //--在后台下载,回到主线程显示
	    		bookhead="http://books.example/upload/bookhead/"+bookhead;
	    		try{
	    			bitmaphead = ImageService.getImage(bookhead,5000);
	    			// screen_type 3 passes 120 to zip_listview; any other value passes 60.
	    			if(AppConstants.screen_type==3){
	    				bitmaphead = s_images.zip_listview(bitmaphead, 120,0,1024.0);
	    			}else{
	    				bitmaphead = s_images.zip_listview(bitmaphead, 60,0,1024.0);
	    			}
	    		}catch(Exception ex){
					ex.printStackTrace();		    			
	    		}
				// Only a non-null bitmap is cached, so after a failed download the next bind of
				// this row tries again.
				if(bitmaphead!=null){//保存到本地
			    	FileOutputStream fos = null;
			    	File filedir=new File(AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/bookhead");
			    	// Creates the bookhead directory if it is missing, before the file is opened.
			    	filedir.mkdirs();
			    	String MixfileName=AppConstants.APP_SYSTEM.app_var[4]+"/"+AppConstants.app_project+"/bookhead/"+str[3].toLowerCase().replace(".jpg", "_head");
			    	try {
			    	    fos = new FileOutputStream(MixfileName);
			    	    // Saved as JPEG at quality 100 under the same name the existence check
			    	    // builds, so later binds find it.
			    	    bitmaphead.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			    	} catch (FileNotFoundException e) {
			    	    e.printStackTrace();
			    	}finally{
			    		if(fos!=null){
				    		try{
				    	        fos.flush();
					    		fos.close();
				    	    }catch(IOException e){
				    	    	e.printStackTrace();
				    	    }
			    		}
			    	}
				}
	    		final Bitmap head=bitmaphead;
	    		// Views may be touched only on the main thread, so the result is posted to its
	    		// Looper.
	    		new Handler(Looper.getMainLooper()).post(new Runnable(){ public void run(){
	    		// This runs after getChildView has returned, so setId has already stored this
	    		// record's id; a mismatch means the row was reused.
	    		if(row.getId()==Integer.parseInt(str[2])) imghead.setImageBitmap(head); //--行已换成别的名片时不设
	    		}});
	    		}}.start();
	    	}
            // On a cache miss this is still null, which clears any cover left from the row's
            // previous record until the download lands.
            imghead.setImageBitmap(bitmaphead);
            imghead.setPadding(5, 5, 5, 5);   //设置位置
            txtname.setText(str[0]);
            txttag.setText(str[1]);
            
            //设置对应的id属性
	        convertView.setId(Integer.parseInt(str[2]));
			//设置对应的group、child属性
	        convertView.setTag(R.id.txtname,groupPosition);
			// Group and child positions are stored as tags; group rows store -1 under txttag,
			// which sets them apart from child rows.
			convertView.setTag(R.id.txttag, childPosition);
        return convertView;
	}

    /*
     * 返回子节点数量
     * @return	 int
     */
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the bucket at that group index.
        return assort.getHashList().getValueListIndex(groupPosition).size();
    }

  
    /*
     * 返回指定组的数据
     * @return	 Object
     */
    public Object getGroup(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition);
    }

    /*
     * 统计分组数量
     * @return	 int
     */
    public int getGroupCount() {
        return assort.getHashList().size();
    }

    /*
     * ID 
     * @return	 long
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /*
     * 获取分组视图
     * @return	 View
     */
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
        if (convertView == null) {
        	//加载分组布局
            convertView = inflater.inflate(R.layout.card_book_group, null);
            //设置可点击
            convertView.setClickable(true);
        }
		//对视图赋值
        TextView txtname = (TextView) convertView.findViewById(R.id.txtname);
        // The label comes from running getFirstChar again on the group's first record, giving the
        // bucket key; "!" is shown as 推荐.
        String str=assort.getFirstChar(assort.getHashList().getValueIndex(groupPosition, 0));
        if(str.equals("!")){
        	txtname.setText("推荐");
        }else{
        	txtname.setText(str);
        }
		convertView.setTag(R.id.txtname, groupPosition);
		convertView.setTag(R.id.txttag, -1);
        return convertView;
    }

    /*
     * 分组和子选项是否持有稳定的ID,就是说底层数据的改变会不会改变
     * @return	 boolean
     */
    public boolean hasStableIds() {
        // Reports IDs as stable; group IDs are group positions and child IDs are child positions.
        return true;
    }

    /*
     * 指定位置的子项是否可选
     * @return	 boolean
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	public AssortPinyinList getAssort() {
		return assort;
	}

}
