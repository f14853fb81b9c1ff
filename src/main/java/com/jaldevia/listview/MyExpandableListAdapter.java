/*
 * Builds the rows of a two-level expandable list from string arrays passed in at construction.
 * Group and child lookups index straight into those lists, counts are their sizes, and ids are the
 * positions themselves. Each view call inflates a fresh layout. A child row hides its separator
 * when it is the first child of its group and shows an icon found by resource name. It shows the
 * second hint struck through only when it differs from the first; otherwise it shows a single
 * parsed value, with zero replaced by fixed text.
 */
package com.jaldevia.listview;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevia.yundali.R;

import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Each group array needs at least two entries: [0] is the title and [1] the hint, both read by
	 * getGroupView.
	 */
	private ArrayList<String[]> groupList; //父
	/**
	 * childList.get(g) holds the children of group g, so it must line up with groupList. Each
	 * child array needs at least six entries, because getChildView reads indices 1 to 5.
	 */
	private ArrayList<ArrayList<String[]>> childList; //子
	/**
	 * Used to inflate layouts and to turn drawable names into resource ids.
	 */
	private Context mContext; 


    public MyExpandableListAdapter(Context mContext,
    		ArrayList<String[]> groupList,
    		ArrayList<ArrayList<String[]>> childList) {
		this.mContext = mContext; 
		this.groupList = groupList;
		this.childList = childList;
	}
    public String[] getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	/**
	 * The id is only the position within the group, so ids are unique within one group only.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
       LayoutInflater inflater = LayoutInflater.from(mContext);
       // A new view is inflated on every call and convertView is never reused, so no visibility or
       // padding carries over from an earlier row.
       View view = inflater.inflate(R.layout.exlistsub, null);
       
       view.setBackgroundResource(R.drawable.style_corners_finfo);
       LinearLayout layline = (LinearLayout) view.findViewById(R.id.layline);
       
       // Hiding the line on the first child leaves lines only between consecutive children.
       if (childPosition==0) {
       	   layline.setVisibility(View.GONE);
		   
       } else {
    	   layline.setVisibility(View.VISIBLE);
       }
       
       String iconname=this.getChild(groupPosition, childPosition)[1];
       String item = this.getChild(groupPosition, childPosition)[2];
	    
       String hint1 = this.getChild(groupPosition, childPosition)[3];
       String hint2 = this.getChild(groupPosition, childPosition)[4]; 
       String hintimg = this.getChild(groupPosition, childPosition)[5]; 
       
       ImageView imgicon = (ImageView) view.findViewById(R.id.imgicon);
       TextView txtitem = (TextView) view.findViewById(R.id.txtitem); 
       
       TextView txthint1 = (TextView)view.findViewById(R.id.txthint1);
       TextView txthint2 = (TextView)view.findViewById(R.id.txthint2);
       
       ImageView imghint = (ImageView) view.findViewById(R.id.imghint);
         
       // An empty name hides the icon. Any other name is looked up among the app package's
       // drawables, and getIdentifier gives 0 when nothing matches.
       if (iconname.equals("")) {
    	   imgicon.setImageBitmap(null);
              
    	   imgicon.setVisibility(View.GONE);
       } else {
    	   int imgId=mContext.getResources().getIdentifier(iconname, "drawable",mContext.getPackageName());
	       imgicon.setImageResource(imgId);
	       imgicon.setVisibility(View.VISIBLE);
       }
      
       txtitem.setText(item);         	        
       				  			        
       // For example, hint1 "80" and hint2 "100" show 80 next to a struck-through 100.
       if (!hint1.equals(hint2)) {
    	   txthint1.setText(hint1);
    	   txthint2.setText(hint2);
    	   
    	   // Strike-through is added to the paint's other flags, such as anti-aliasing.
    	   txthint2.getPaint().setFlags(txthint2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
    	   txthint2.setVisibility(View.VISIBLE);
    	   
    	   // This overrides the visibility set just above, so an empty second hint stays hidden.
    	   if (hint2.equals("")) {
    	       txthint2.setVisibility(View.GONE);
    	   } else {
    		   txthint2.setVisibility(View.VISIBLE);
    	   }
    	   	   
           				  			        
       } else {  //不显示原价
    	        		
    	   // A non-empty hint must parse as a float. Both "0" and "0.00" compare equal to zero and
    	   // show the fixed text instead.
    	   if (!hint1.equals(""))
	       {
	           float fprice=Float.parseFloat(hint1);
	           if (fprice==0)
	        	   txthint1.setText("商议");
	           else
	               txthint1.setText(hint1);
	       }
	       else 
	          txthint1.setText(hint1);
	            
	       txthint2.setText("");
	       txthint2.setVisibility(View.GONE);
	           			  			        
       }
       
       // Without an icon, the hint gets 20 px of top and bottom padding.
       if (iconname.equals("")) {
           txthint1.setPadding(0, 20, 0, 20); 
            
       } else
           txthint1.setPadding(0, 0, 0, 0); 
       
       // Only emptiness of [5] matters here: any non-empty value shows imghint and puts the style
       // background behind hint1.
       if (hintimg.equals("")) {
    	   imghint.setVisibility(View.GONE);
    	   txthint1.setBackgroundDrawable(null); 
       } else {
    	   imghint.setVisibility(View.VISIBLE);
    	   txthint1.setBackgroundResource(R.drawable.style_cmdon); 
       }
        
	   return view;
	}
	public String[] getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// This is inflated fresh on every call, like the child rows.
		View view = LayoutInflater.from(mContext).inflate(R.layout.exlist, null);

	
	    if(view!=null){
	        //取得组名
	        String item=this.getGroup(groupPosition)[0];
	        String hint=this.getGroup(groupPosition)[1];
	           
	        TextView txtitem = (TextView) view.findViewById(R.id.txtitem);	               
	        txtitem.setText(item);
	        
	        // An empty title gets no padding, so a blank header takes up less height.
	        if (!item.equals("")) {
	           txtitem.setPadding(5, 10, 5, 10); 
	        } else
	           txtitem.setPadding(0, 0, 0, 0);	        
	    
	        TextView txthint = (TextView) view.findViewById(R.id.txthint);
	        txthint.setText(hint);
	    }
	    	
		return view;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}

}
