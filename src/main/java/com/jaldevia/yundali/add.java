/*
 * Builds a post composer: the user picks one of eight tags in a spinner, types a title and a body,
 * and attaches up to nine images through a grid of slots. Slot state lives in parallel arrays
 * (selImg, selUrl, selBmp). The first selimgCount entries hold images and the rest show the add
 * placeholder. onActivityResult fills these arrays from the picker's result, and selBmp_Remove
 * shifts them left. The send button joins the filled paths with ";" and passes them to uploadFile
 * on a background thread. uploadFile posts a multipart form and, when the reply's rscode is 1,
 * returns RESULT_OK and closes the screen.
 */
package com.jaldevia.yundali;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevia.listview.AdapterSpinner;
import com.jaldevia.sclass.Ftag;
import com.jaldevia.share.selimg;
import com.jaldevia.share.viewimg;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.s_images;
import com.jaldevia.spublic.swan;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class add extends Activity
{
	private EditText etxttitle;
	private EditText etxtcontent;
	private Intent intent;
	/**
	 * Tag rows shown by the spinner; the position the selection listener receives indexes this
	 * list.
	 */
	private List<Ftag> ftag = new ArrayList<Ftag>();
	private Spinner spinner;
	private TextView txtusername;
	
	private String title = "";
	private String mtext = "";
	/**
	 * Set only by the spinner listener and sent as the "tag" part, so it stays empty until a
	 * selection is reported.
	 */
	private String tag = "";
	private String posturl = "http://api.app.example/json/post_finfo.php";
	/**
	 * Filled paths, each followed by ";", e.g. "a.jpg;b.jpg;"; rebuilt on every send click.
	 */
	private String getuploadFile = "";

	/**
	 * Nine grid slots; index k in selImg, selUrl, selBmp and mixBmp always refers to the same
	 * slot.
	 */
	private ImageView[] selImg = new ImageView[9];
	/**
	 * Count of filled slots; filling and removal both keep the filled slots packed at indices 0 to
	 * selimgCount-1.
	 */
	private int selimgCount;
	/**
	 * Placeholder bitmap painted into empty slots and stored in their selBmp entries.
	 */
	private Bitmap thumb_Add = null;
	private String[] selUrl = new String[9];
	private Bitmap[] selBmp = new Bitmap[9];
	/**
	 * Copies downscaled toward 480 px, which are written to the share folder and uploaded in place
	 * of the originals.
	 */
	private Bitmap[] mixBmp = new Bitmap[9];
	/**
	 * Last ";"-joined selection returned by the picker; it is handed back to the picker each time
	 * the picker opens.
	 */
	private String selfile = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.add);

        txtusername = (TextView) this.findViewById(R.id.txtusername);
        // Shows user[1] of the signed-in user, while uploadFile sends user[0] as the userid part.
        txtusername.setText(AppConstants.APP_USER.user[1]);
        
		spinner = (Spinner) this.findViewById(R.id.spinner1);
		ftag.add(new Ftag("拼车", "交友出行租车"));
		ftag.add(new Ftag("出租", "客栈出租信息"));
		ftag.add(new Ftag("求租", "求住宿求租房"));
		ftag.add(new Ftag("转让", "二手物品转让"));
		ftag.add(new Ftag("活动", "组织主题活动"));
		ftag.add(new Ftag("美食", "餐饮私厨美食 "));
		ftag.add(new Ftag("美景", "本地最美风景 "));
		ftag.add(new Ftag("其他", "其他综合信息 "));
		AdapterSpinner adapter = new AdapterSpinner(add.this, ftag);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				tag = ftag.get(position).getFtagItem();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        etxttitle = (EditText)this.findViewById(R.id.etxttitle);
		etxtcontent = (EditText)this.findViewById(R.id.etxtcontent);
		
		selImg[0] = (ImageView) this.findViewById(R.id.selImg1);
		selImg[1] = (ImageView) this.findViewById(R.id.selImg2);
		selImg[2] = (ImageView) this.findViewById(R.id.selImg3);
		selImg[3] = (ImageView) this.findViewById(R.id.selImg4);
		selImg[4] = (ImageView) this.findViewById(R.id.selImg5);
		selImg[5] = (ImageView) this.findViewById(R.id.selImg6);
		selImg[6] = (ImageView) this.findViewById(R.id.selImg7);
		selImg[7] = (ImageView) this.findViewById(R.id.selImg8);
		selImg[8] = (ImageView) this.findViewById(R.id.selImg9);
		// Each slot becomes a square a third of the screen wide, e.g. a 720 px screen gives
		// 240x240 slots; screen_width must already be set, which the splash screen does.
		for (int r = 0; r < 9; r++)
		{
			ViewGroup.LayoutParams para = selImg[r].getLayoutParams();
			para.width = AppConstants.screen_width / 3;
			para.height = AppConstants.screen_width / 3;
			selImg[r].setLayoutParams(para);
		}
		selUrl[0] = "";
		selimgCount = 0;
	    // Must be decoded before selBmp_clear, which paints it into all nine slots.
	    thumb_Add = BitmapFactory.decodeResource(getResources(), R.drawable.sys_add);
		selBmp_clear();
		
    	findViewById(R.id.imgmenu_back).setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			setResult(RESULT_CANCELED);
    			finish();
    		}
    	});
    	
    	findViewById(R.id.imgmenu_sure).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Toast toast = Toast.makeText(getApplicationContext(), "发送", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 80);
				toast.show();
				return false;
			}
		});
    	findViewById(R.id.imgmenu_sure).setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Values are captured on the UI thread into fields that uploadFile later reads on
    			// the worker thread.
    			title = etxttitle.getText().toString();
    			mtext = etxtcontent.getText().toString();
    			getuploadFile = "";
    			// e.g. selimgCount 2 with selUrl {"a","b",...} yields "a;b;".
    			for (int ai = 0; ai < selimgCount; ai++)
    			{
    				getuploadFile = getuploadFile + selUrl[ai] + ";";
    			}
    			// Both fields must be non-empty. Otherwise a toast names the first missing field,
    			// and nothing is sent.
    			if ((title.length() > 0) && (mtext.length() > 0)){
    			// Network I/O runs off the UI thread; every UI change it makes goes through
    			// runOnUiThread.
    			new Thread(){ public void run(){ //--在后台发送,结果回到主线程显示
	    			try
	    			{
	    				// A failure during the upload is shown as a toast, and the screen stays
	    				// open.
	    				uploadFile(getuploadFile, posturl);
	    			} catch (Exception e) {
	    			runOnUiThread(new Runnable(){ public void run(){
	    			Toast.makeText(getApplicationContext(), "发送失败.", Toast.LENGTH_SHORT).show();
	    			}});
	    			}
    			}}.start();
    			} else {
    				if (title.length() == 0) Toast.makeText(getApplicationContext(), "请填写标题.", Toast.LENGTH_SHORT).show();
    				else if (mtext.length() == 0) Toast.makeText(getApplicationContext(), "请填写内容.", Toast.LENGTH_SHORT).show();
    			}
    		}
    	});

    	for (int i = 0; i < 9; i++)
		{
    		// Final copy so that each listener keeps its own slot index.
    		final int n = i;
			selImg[n].setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					// An empty slot opens the picker with request code 9. A filled slot opens the
					// viewer with code 0, whose result onActivityResult ignores.
					if (selUrl[n].length() == 0){
						intent = new Intent(add.this,selimg.class);
				        intent.putExtra("selfile", selfile);
				        startActivityForResult(intent, 9);
					} else {
						intent=new Intent(add.this,viewimg.class);
						Bundle bundle = new Bundle();//该类用作携带数据
					    bundle.putString("imgload", selUrl[n]);
					    intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				}
			});
			selImg[n].setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					selBmp_Remove(n);
					// Consumed, so releasing the press does not also run this slot's click
					// handler on the shifted contents.
					return true;
				}
			});
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on ACTION_DOWN cancels and closes the screen. The menu key returns false without
		// reaching super. All other keys get the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
	        setResult(RESULT_CANCELED);
	        finish();
			flag = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Removes a filled slot by shifting later slots one place left. e.g. with three filled slots
	 * and Removeid 1, the count drops to 2, slot 1 takes slot 2, slot 2 takes the empty slot 3,
	 * and slots 3 to 8 are cleared, leaving slots 0 and 1 filled. On an empty slot it opens the
	 * picker instead.
	 */
	public void selBmp_Remove(int Removeid)
	{
		if (selUrl[Removeid].length() > 0)
		{
			selimgCount = selimgCount - 1;
			// Placeholders are painted first; the last loop then repaints every slot from selBmp.
			for (int p = Removeid; p < 9; p++)
			{
				selImg[p].setImageBitmap(thumb_Add);
			}
			for (int r = 0; r < 9; r++)
			{
				if (r == 8){
					selUrl[r] = "";
					selBmp[r] = thumb_Add;
				} else if (r < Removeid){
					selUrl[r] = selUrl[r];
					selBmp[r] = selBmp[r];
				} else if (r > selimgCount){
					selUrl[r] = "";
					selBmp[r] = thumb_Add;
				} else {
					selUrl[r] = selUrl[r + 1];
					selBmp[r] = selBmp[r + 1];
				}
			}
			for (int m = 0; m < 9; m++)
			{
				selImg[m].setImageBitmap(selBmp[m]);
			}
		} else {
			intent = new Intent(add.this,selimg.class);
	        intent.putExtra("selfile", selfile);
	        startActivityForResult(intent, 9);
		}
	}
	
	/**
	 * Empties every slot and resets the count; a picker result calls it before refilling.
	 */
	public void selBmp_clear()
	{
		selUrl[0] = "";
		selimgCount = 0;
		for (int i = 0; i < 9; i++)
		{
			selUrl[i] = "";
			selBmp[i] = thumb_Add;
			selImg[i].setImageBitmap(thumb_Add);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // A cancelled result changes nothing, so the current selection stays.
	        if (resultCode == Activity.RESULT_OK) {
	            switch (requestCode) {
	                case 0:
	                    break;
	                case 9:
	                	// A picker result replaces the whole selection instead of adding to it, so
	                	// the slots are cleared first and refilled from index 0.
	                	selBmp_clear();
	                	Bundle bundle = data.getExtras();
	                	selfile = bundle.getString("selfile");
	                	// The picker returns its chosen paths joined by ";", and each entry fills
	                	// the next slot.
	                	String[] selfilearr = selfile.split(";");
	                	for (int r = 0; r < selfilearr.length; r++)
	                	{
	                		selimgCount = selimgCount + 1;
	                    	selUrl[selimgCount - 1] = selfilearr[r];
	                        try {
		                    	// ================================50%压缩图
	                    		selBmp[selimgCount - 1] = s_images.zip_images(selUrl[selimgCount - 1], AppConstants.screen_width / 3, AppConstants.screen_width / 3, 50.0);
		                		selImg[selimgCount - 1].setImageBitmap(selBmp[selimgCount - 1]);
		                		
		                		// ================================缩放图
				                BitmapFactory.Options options = new BitmapFactory.Options();
				                // A bounds-only decode fills outWidth and outHeight without
				                // allocating pixels, and calculateInSampleSize needs those values.
				                options.inJustDecodeBounds = true;
				                BitmapFactory.decodeFile(selUrl[selimgCount - 1], options);
				                int imgHeight = options.outHeight;
				                int imgWidth = options.outWidth;
				                int reqHeight=480;
				                int reqWidth=480;
				                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				                // The second decode loads the pixels at the chosen sample size.
				                options.inJustDecodeBounds = false;
				                mixBmp[selimgCount - 1] = BitmapFactory.decodeFile(selUrl[selimgCount - 1], options);
				                // The slot count and a photo ID in the name keep the temp files of
				                // one selection apart.
				                String mixFileName = AppConstants.APP_SYSTEM.app_var[4] + "/" + AppConstants.app_project + "/share/temp_" + selimgCount + "_" + swan.getPhotoID();
				                if (mixBmp[selimgCount - 1] != null) {
				                    FileOutputStream mixfos = null;
				                    try {
				                    	mixfos = new FileOutputStream(mixFileName);
				                    	mixBmp[selimgCount - 1].compress(Bitmap.CompressFormat.JPEG, 60, mixfos);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} finally{
										if (mixfos != null) //--没建成文件时无流可关
										try {
											mixfos.flush();
											mixfos.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
				                }
				                if (new File(mixFileName).exists()) //--没写成缩小图时仍发原图
				                selUrl[selimgCount - 1] = mixFileName;
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                	}
	                    break;
	            }
	        }
	}
	
    /**
     * Returns 1 when the image fits, else the smaller of the rounded height and width ratios. e.g.
     * a 2000x1500 image against 480x480 gives round(3.125)=3 and round(4.17)=4, so 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int imgHeight = options.outHeight;
        final int imgWidth = options.outWidth;
        // 计算inSampleSize的值
        int inSampleSize = 1;
        if (imgHeight > reqHeight || imgWidth > reqWidth) {
            // 计算实际高宽和目标高宽的比率
            final int heightRatio = Math.round((float) imgHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) imgWidth / (float) reqWidth);
            // 选择高度大和宽度大比例的一种作为inSampleSize的值
            // 这样可以保证最终图片的高宽都大于设置进来的高宽
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

	/**
	 * Runs on the calling worker thread and sends parts file0..fileN, userid, tag, title and
	 * mtext, with text as UTF-8. It reads a JSON reply whose "jsonrs" array holds rscode and rsstr
	 * in its first object. Failures while building or executing the request propagate to the
	 * caller, which shows the failure toast.
	 */
	private void uploadFile(String srcPath, String uploadUrl) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(uploadUrl);
		MultipartEntity entity = new MultipartEntity();
		if (srcPath.length() > 0){
			// The trailing ";" adds no empty entry: "a;b;".split(";") is {"a","b"}, which gives
			// parts file0 and file1.
			String[] srcPatharr = srcPath.split(";");
			for (int i = 0; i < srcPatharr.length; i++)
			{
				File file = new File(srcPatharr[i]);
				FileBody fileBody = new FileBody(file);
				entity.addPart("file" + i, fileBody);
			}
		}
		ContentBody body = new StringBody(AppConstants.APP_USER.user[0], Charset.forName("UTF-8"));
		entity.addPart("userid", body);
		body = new StringBody(tag, Charset.forName("UTF-8"));
		entity.addPart("tag", body);
		body = new StringBody(title, Charset.forName("UTF-8"));
		entity.addPart("title", body);
		body = new StringBody(mtext, Charset.forName("UTF-8"));
		entity.addPart("mtext", body);
		httppost.setEntity(entity);
		try { //--出错时也释放连接
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			try {
				// Parse errors here are caught below and shown as a toast, not thrown to the
				// caller.
				JSONObject jsonResponse = new JSONObject(EntityUtils.toString(resEntity));
				JSONArray jsonrs = jsonResponse.getJSONArray("jsonrs");
				JSONObject checkjson = jsonrs.getJSONObject(0);

				runOnUiThread(new Runnable(){ public void run(){ try { //--回到主线程显示结果
				// Only rscode 1 counts as success; any other code shows the server's rsstr text.
				if (checkjson.getInt("rscode") == 1) {
					etxtcontent.setText("");
			    	Intent out = new Intent();
			    	Bundle bundle = new Bundle();
			    	bundle.putString("result", "finfoadd");
			    	out.putExtras(bundle);
			    	// "finfoadd" tells the caller that a post was added.
			    	add.this.setResult(RESULT_OK, out);
			    	add.this.finish();
				} else {
					Toast.makeText(add.this, checkjson.getString("rsstr"), Toast.LENGTH_LONG).show();
				}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(add.this, "发送失败.", Toast.LENGTH_SHORT).show();
				}
				}});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable(){ public void run(){
				Toast.makeText(add.this, "发送失败.", Toast.LENGTH_SHORT).show();
				}});
			}
		}
		} finally {
		// Runs whether execute succeeded or threw, after any response body has been read.
		httpclient.getConnectionManager().shutdown();
		}
	}
}
