/*
 * Binds each map in the list to a row layout by pairing the key flag[i] with the view id
 * ItemIDs[i]. An image view takes a Bitmap or a Drawable, each with its own padding. A text view
 * takes a String whose tagged parts (text, color, bold, size, setid) are read through swan.sgetStr
 * and styled. After binding, the row is passed to addListener, an empty hook a subclass can
 * override. getItem and getItemId return 0 for every position.
 */
package com.jaldevia.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevia.spublic.swan;

import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;
	/**
	 * The loop runs flag.length times, so this array must be at least as long as flag.
	 */
	private int[] ItemIDs;
	private String flag[];
	private int layoutID;
	/**
	 * This field is shared across calls and keeps the image view bound most recently.
	 */
	private ImageView iv;
	private Context mContext;

	public MySimpleAdapter(
			Context context,
			List<Map<String, Object>> list,  
			int layoutID,
			String[] flag,
			int[] ItemIDs)
	{
		//根据context上下文加载布局
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.mContext = context;
	}
	@Override
	public int getCount()
	{
		return list.size();
	}     

	@Override
	public Object getItem(int arg0)
	{
		return 0;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		// convertView is discarded, and a fresh row is inflated on every call.
		convertView = mInflater.inflate(this.layoutID, null);
		                
        for(int i=0;i<flag.length;i++) {
   		    
		    if (convertView.findViewById(ItemIDs[i]) instanceof ImageView) {	    			    						    						    						    	
		    	iv = (ImageView) convertView.findViewById(ItemIDs[i]);
		    	// A Bitmap gets 5 px padding and a Drawable 35 px. Anything else, including null
		    	// for a missing key, clears both image and padding.
		    	if (list.get(position).get(flag[i]) instanceof Bitmap) {		    		
			        iv.setImageBitmap((Bitmap) list.get(position).get(flag[i]));
			        iv.setPadding(5, 5, 5, 5);
		    	} else if (list.get(position).get(flag[i]) instanceof Drawable) {
		    		iv.setImageDrawable((Drawable) list.get(position).get(flag[i]));
		    		iv.setPadding(35, 35, 35, 35);
		    	} else {
		    		iv.setImageBitmap(null);
		    		iv.setPadding(0, 0, 0, 0);
		    	}
		    } else if (convertView.findViewById(ItemIDs[i]) instanceof TextView) {	    			    					
		    	
		    	TextView tv = (TextView) convertView.findViewById(ItemIDs[i]);
		    	
			    // The value must be a String or null, because any other type fails this cast.
			    String msg=(String)list.get(position).get(flag[i]);
			    
			      			    			    
		        String gettext=swan.sgetStr(msg,"<text>","</text>");
		        String setid=swan.sgetStr(msg,"<setid>","</setid>");
		        String size=swan.sgetStr(msg,"<size>","</size>");
		        // A size of 0 keeps the layout's text size, and a non-empty size must parse as an
		        // integer.
		        int fsize=0;
		        if (size.length()>0)
		        	fsize=Integer.parseInt(size);
		        
			    // With empty text, the view is hidden and setText is skipped.
			    if (gettext.length()==0)
			    	tv.setVisibility(View.GONE);
				else
				   tv.setText(gettext);
			    
			    // Color names must match exactly. An unknown or absent name leaves the layout's
			    // color; "gray" and "red2" use fixed ARGB values.
			    if (swan.sgetStr(msg,"<color>","</color>").compareTo("black")==0)
			        tv.setTextColor(Color.BLACK);
				else if (swan.sgetStr(msg,"<color>","</color>").compareTo("red")==0)
			        tv.setTextColor(Color.RED);
				else if (swan.sgetStr(msg,"<color>","</color>").compareTo("blue")==0)
				    tv.setTextColor(Color.BLUE);
				else if (swan.sgetStr(msg,"<color>","</color>").compareTo("green")==0)
				    tv.setTextColor(Color.GREEN);
				else if (swan.sgetStr(msg,"<color>","</color>").compareTo("yellow")==0)
				    tv.setTextColor(Color.YELLOW);
				else if (swan.sgetStr(msg,"<color>","</color>").compareTo("gray")==0) {
				    tv.setTextColor(0xffeeeeee);
				} else if (swan.sgetStr(msg,"<color>","</color>").compareTo("red2")==0) {
				    tv.setTextColor(0xffb22222); //得到自定义颜色值
				}
			            						    						    						    				    	
				// Bold sets a bold typeface and also turns on fake bold in the paint.
				if (swan.sgetStr(msg,"<bold>","</bold>").compareTo("true")==0) {
				    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));      				                
				    tv.getPaint().setFakeBoldText(true);      //textview加粗
				}
				
				// This changes the id of the whole row view, not of the TextView, and the value
				// must parse as an int.
				if (setid.length()>0) {
					convertView.setId(Integer.parseInt(setid));
				}
								
				// setTextSize with a plain number uses sp units.
				if (fsize>0)
    			    tv.setTextSize(fsize);
				
    			
    		}					     		
        }   
	
        addListener(convertView);
		
		return convertView;
	}		

	/**
	 * This hook is empty here and is called once per getView with the new row.
	 */
	public void addListener(View newview)
	{
		
	}
	
	
}
