/*
 * Lets the user choose or crop an image, type one or two lines of text, pick one of four
 * compositing modes, and share the result to Weibo or WeChat. The chosen image path is kept in
 * imgSel. isSend reads both text boxes and pulls out a link, then either reuses the cached
 * composite in imgShare or renders a new one through selimg_zip. It then copies text, image path
 * and link into the global AppConstants share fields and calls the matching sender's register and
 * send methods in that order. Changing the image, the mode or the text resets the cache, so a
 * stale composite is not reused.
 */
package com.jaldevia.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevia.spublic.AppClose;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.s_images;
import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class share extends Activity
{
	private Intent intent;
	/**
	 * Copied into imgSel when request code 1 returns OK.
	 */
	private String CameraFileName;
	// 菜单参数---------------------------------------------------------------
	private TextView txtimgmode;
	private LinearLayout laycontent1, laycontent2, layfanyi;
	private EditText etxtcontent1, etxtcontent2;

	private String content1;
	private String content2;

	/**
	 * Indexed by imgmixType, which is also the type passed to s_images.swan_mix; the dialog index
	 * in show_menu maps straight onto it, so the order of these entries matters.
	 */
	private String[] menu_str = { "版权水印", "卡片效果", "字幕效果", "MTV效果" };

	// 共享图片
	private String url, PhotoPath, selfile = "";
	/**
	 * Path of the chosen source image; empty means none is chosen, which makes a tap on the
	 * preview open the size dialog instead of the viewer.
	 */
	private String imgSel;
	// 添加图片------------------------------------------------------------------
	private ImageView imgadd = null;
	private Bitmap mixBmp = null;

	/**
	 * Path of the image actually sent; isSend sets it from imgSel, imgShare or a fresh composite,
	 * and mixBmp_clear empties it.
	 */
	private String imgUrl = "";
	/**
	 * Path of the last composite written by selimg_zip; an empty value forces a new render on the
	 * next share that needs one.
	 */
	private String imgShare = "";
	private String imgShareText = ""; // imgShare合成时的两行文字
	/**
	 * Holds the scaled source bitmap and then the composited bitmap while selimg_zip runs.
	 */
	private Bitmap result = null;
	private Bitmap thumb_Add;
	// 参数--------------------------------------------------------------------
	private int imgmixNum = 3;
	/**
	 * Passed as the size argument to both zip_images and saveBitmapSize when a composite is built.
	 */
	private double imgmixSize = 800;
	/**
	 * Bounding width and height the source image is scaled to in selimg_zip.
	 */
	private int imgmixWidth = 1600;
	/**
	 * Starts at 2, the subtitle mode, which matches the label onCreate shows by default.
	 */
	private int imgmixType = 2;
	// 互译--------------------------------------------------------------------
	private String bg_fanyi_from = "zh";
	private String bg_fanyi_to = "en";

	// 功能-----------------------------------------------------------------
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/yingxing/yundali/share/yundali_cut.jpg";
	/**
	 * Crop output target: show_selimg passes it as EXTRA_OUTPUT, and request code 2 reads the file
	 * back through it.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		AppClose.getInstance().addActivity(this);

		// 初始化菜单
		txtimgmode = (TextView) findViewById(R.id.txtimgmode);
		// 初始化输入内容
		laycontent1 = (LinearLayout) findViewById(R.id.laycontent1);
		laycontent2 = (LinearLayout) findViewById(R.id.laycontent2);
		layfanyi = (LinearLayout) findViewById(R.id.layfanyi);
		etxtcontent1 = (EditText) findViewById(R.id.etxtcontent1);
		etxtcontent2 = (EditText) findViewById(R.id.etxtcontent2);
		// 初始化原图
		imgadd = (ImageView) findViewById(R.id.imgadd);
		// Placeholder that mixBmp_clear shows again when the chosen image is dropped.
		thumb_Add = BitmapFactory.decodeResource(getResources(), R.drawable.sys_add);

		// 缺省设置
		txtimgmode.setText(menu_str[imgmixType]);

		// 缺省设置
		imgSel = "";

		/**** 添加图片 ****/
		ViewGroup.LayoutParams para;
		para = imgadd.getLayoutParams();
		para.width = AppConstants.screen_width;
		// Integer division runs first, so a 1080 px wide screen gives 1080 / 16 = 67, then 67 * 9
		// = 603 px tall rather than 607.5.
		para.height = AppConstants.screen_width / 16 * 9;
		imgadd.setLayoutParams(para);

		imgadd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With no image chosen, the tap opens the size dialog; otherwise the chosen path
				// goes to viewimg under request code 3.
				if (imgSel.length() == 0)
				{
					show_selimg();
				} else
				{
					intent = new Intent(share.this, viewimg.class);
					intent.putExtra("imgload", imgSel);
					startActivityForResult(intent, 3);
				}
			}
		});
		imgadd.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				// Drops the chosen image, or opens the size dialog if none is set; returning false
				// leaves the long press unconsumed.
				mixBmp_clear();
				return false;
			}
		});

		// 功能事件-------------------------------------------------------------------------------------------------------
		// WeiBo微博------------------------------------------------------------------------------
		findViewById(R.id.layweibo).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Send codes: 1 is Weibo, while 2 and 3 both go to WeChat with wx_Timeline set to
				// true and false respectively.
				isSend(1);
			}
		});
		// WeiXin微信------------------------------------------------------------------------------
		findViewById(R.id.layweixin1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isSend(2);
			}
		});
		// WeiXin朋友圈------------------------------------------------------------------------------
		findViewById(R.id.layweixin2).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isSend(3);
			}

		});
		// Menu菜单------------------------------------------------------------------------------
		findViewById(R.id.layimgmode).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				show_menu();
			}
		});
		// 互译-------------------------------------------------------------------------------------------------------
		// 中译英--------------------------------------------------
		findViewById(R.id.cmdfanyi1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				content1 = etxtcontent1.getText().toString();
				bg_fanyi_from = "zh";
				bg_fanyi_to = "en";
				// The lookup blocks on the network, so it runs on a new thread and only the UI
				// update is posted back with runOnUiThread; an empty result means the request or
				// its parsing failed.
				new Thread(){ public void run(){ //--在后台联网,回到主线程显示
				content2 = get_en(content1, bg_fanyi_from, bg_fanyi_to);
				runOnUiThread(new Runnable(){ public void run(){
				if (content2.length() == 0) { swan.Show_Toast(share.this, "翻译失败."); return; } //--失败时不清空第二行
				etxtcontent2.setText(content2);
				}});
				}}.start();
			}
		});
		// 中译日--------------------------------------------------
		findViewById(R.id.cmdfanyi2).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				content1 = etxtcontent1.getText().toString();
				bg_fanyi_from = "zh";
				bg_fanyi_to = "jp";
				// Same flow as the Chinese-to-English button, with target "jp".
				new Thread(){ public void run(){ //--在后台联网,回到主线程显示
				content2 = get_en(content1, bg_fanyi_from, bg_fanyi_to);
				runOnUiThread(new Runnable(){ public void run(){
				if (content2.length() == 0) { swan.Show_Toast(share.this, "翻译失败."); return; } //--失败时不清空第二行
				etxtcontent2.setText(content2);
				}});
				}}.start();
			}
		});
		// 粤译英--------------------------------------------------
		findViewById(R.id.cmdfanyi3).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				content1 = etxtcontent1.getText().toString();
				bg_fanyi_from = "yue";
				bg_fanyi_to = "en";
				// Same flow as the Chinese-to-English button, with source "yue".
				new Thread(){ public void run(){ //--在后台联网,回到主线程显示
				content2 = get_en(content1, bg_fanyi_from, bg_fanyi_to);
				runOnUiThread(new Runnable(){ public void run(){
				if (content2.length() == 0) { swan.Show_Toast(share.this, "翻译失败."); return; } //--失败时不清空第二行
				etxtcontent2.setText(content2);
				}});
				}}.start();
			}
		});
		// 关闭窗口-------------------------------------------------------------------------------------------------------
		findViewById(R.id.imgmenu_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with RESULT_CANCELED, like the back image, and Menu opens the mode dialog;
		// every key returns false, so none is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			show_menu();
		}
		return false;
	}

	protected void show_menu()
	{
		new AlertDialog.Builder(this).setTitle("图片模式").setIcon(R.drawable.sys_logo).setItems(menu_str, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Picking a mode drops the cached composite, because swan_mix is given the type
				// and the old image was rendered for another one.
				imgmixType = which;
				imgShare = "";
				txtimgmode.setText(menu_str[imgmixType]);
				// 根据类型显示隐藏输入框
				if (which == 0)
				{// 水印
					laycontent1.setVisibility(View.VISIBLE);
					laycontent2.setVisibility(View.GONE);
					layfanyi.setVisibility(View.GONE);
					etxtcontent1.setHint("版权文字...");
				} else if (which == 1)
				{// 卡片
					laycontent1.setVisibility(View.VISIBLE);
					laycontent2.setVisibility(View.GONE);
					layfanyi.setVisibility(View.GONE);
					etxtcontent1.setHint("卡片文字...");
				} else if (which == 2)
				{// 字幕
					laycontent1.setVisibility(View.VISIBLE);
					laycontent2.setVisibility(View.VISIBLE);
					layfanyi.setVisibility(View.VISIBLE);
					etxtcontent1.setHint("字幕中文...");
					etxtcontent2.setHint("字幕英文...");
				} else if (which == 3)
				{// MTV
					laycontent1.setVisibility(View.VISIBLE);
					laycontent2.setVisibility(View.VISIBLE);
					layfanyi.setVisibility(View.GONE);
					etxtcontent1.setHint("歌词上行...");
					etxtcontent2.setHint("歌词下行...");
				}
			}
		}).show();
	}

	private void isSend(int sendid)
	{
		content1 = etxtcontent1.getText().toString();
		content2 = etxtcontent2.getText().toString();
		url = swan.GetWeburl(content1);
		if (!url.equals("") && url.indexOf("://") < 0) //--已带http://、https://等前缀的不再补
		{
			url = "http://" + url;
		}
		if (!url.equals(""))
		{
			content1 = content1.replace(swan.GetWeburl(content1), ""); //--去掉文中原样的链接(补前缀前的)
			// A message made only of the link keeps the prefixed link as its text, so the empty
			// check below does not reject it.
			if (content1.equals(""))
				content1 = url;
		}
		// A share needs at least some text or an image.
		if (content1.equals("") && imgSel.equals(""))
		{
			swan.Show_Toast(share.this, "文本未填写/图片未选择.");
			return;
		}
		if (!(content1 + "\n" + content2).equals(imgShareText)) //--文字改了,合成图要重做
			imgShare = "";
		// 微博：处理图片后分享
		if (sendid == 1)
		{
			// imgShare caches the rendered image and is reused until the image or the mode
			// or the texts change. Those paths reset it to "".
			if (imgShare.equals("") && !imgSel.equals(""))
				selimg_zip();
			else if (!imgShare.equals(""))
				imgUrl = imgShare;
			// 分享
			share_weibo();
			// Weibo returns here and never takes the plain-image path below, so a chosen image is
			// composited even when there is no text.
			return;
		}
		// 无文字时直接分享原图
		if (content1.equals(""))
		{
			// With no text, WeChat gets the source image as is, skipping compositing.
			if (!imgSel.equals(""))
				imgUrl = imgSel;
		} else
		{
			// With text, the same cache-or-render choice as on the Weibo path.
			if (imgShare.equals("") && !imgSel.equals(""))
				selimg_zip();
			else if (!imgShare.equals(""))
				imgUrl = imgShare;
		}
		// Code 2 shares with wx_Timeline true; any other code, here 3, shares with false.
		if (sendid == 2)
		{
			share_weixin(true);
		} else
		{
			share_weixin(false);
		}
	}

	// 微博共享
	private void share_weibo()
	{
		// An image-only share gets a fixed caption; if both text and image are empty, the previous
		// wb_mtext stays.
		if (content1.length() > 0)
		{
			AppConstants.APP_WeiBo.wb_mtext = content1;
		} else if (imgUrl.length() > 0)
		{
			AppConstants.APP_WeiBo.wb_mtext = "分享图片";
		}
		// Image path and link are written even when empty, so values left from an earlier share
		// are overwritten.
		AppConstants.APP_WeiBo.wb_mimg = imgUrl;
		AppConstants.APP_WeiBo.wb_url = url;
		// 注册
		share_weibo.weibo_reg(share.this);
		// 发送
		share_weibo.weibo_send(share.this);
	}

	// 微信共享
	private void share_weixin(boolean Timeline)
	{
		AppConstants.APP_WeiXin.wx_Timeline = Timeline;
		if (content1.length() > 0)
		{
			AppConstants.APP_WeiXin.wx_mtext = content1;
		} else if (imgUrl.length() > 0)
		{
			// Image-only WeChat shares send empty text.
			AppConstants.APP_WeiXin.wx_mtext = "";
		}
		AppConstants.APP_WeiXin.wx_mimg = imgUrl;
		AppConstants.APP_WeiXin.wx_url = url;
		// 注册
		share_weixin.weixin_reg(share.this);
		// 发送
		share_weixin.weixin_send(share.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the current selection untouched.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 0 && data != null)
			{
				// 获取选择的图片路径，并使用类似下面的代码显示图像 Get the Image from data
				Uri selectedImage = data.getData();
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };
				// query the selected location
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				// get image path
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// Resolves the content URI to a file path through the MediaStore DATA column,
				// because zip_images and the later compositing work on a path.
				String ImgbagFileName = cursor.getString(columnIndex);
				cursor.close();
				// A newly chosen image always drops the cached composite.
				imgShare = "";
				imgSel = ImgbagFileName;
				// The preview is scaled to fit two thirds of the screen width in both directions,
				// for example 720 x 720 on a 1080 px screen; 200.0 is passed as zip_images' size
				// argument.
				imgadd.setImageBitmap(s_images.zip_images(imgSel, AppConstants.screen_width / 3 * 2, AppConstants.screen_width / 3 * 2, 200.0));
			} else if (requestCode == 1)
			{
				// 获取相机图片文件路径，并使用类似下面的代码显示图像
				imgShare = "";
				imgSel = CameraFileName;
				imgadd.setImageBitmap(s_images.zip_images(imgSel, AppConstants.screen_width / 3 * 2, AppConstants.screen_width / 3 * 2, 200.0));
			} else if (requestCode == 2)
			{
				// The cropper wrote its JPEG to imageUri, so the path comes from that URI, and the
				// preview decodes the whole file rather than a scaled copy.
				if (imageUri != null)
				{
					imgShare = "";
					imgSel = imageUri.getPath();
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					imgadd.setImageBitmap(bitmap);
				}
			}
		}
	}

	protected void show_selimg()
	{
		// Option 0 picks a gallery image as is under request code 0; option 1 picks and crops to
		// 16:9 at 1920 x 1080 into imageUri under request code 2.
		new AlertDialog.Builder(this).setTitle("图片模式").setIcon(R.drawable.sys_logo).setItems(new String[]
		{ "普通尺寸", "宽屏尺寸" }, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					// 本地选择
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 0);
				} else if (which == 1)
				{
					// 选择并裁剪
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 16); //--与输出1920x1080一致(16:9)
					intent.putExtra("aspectY", 9);
					intent.putExtra("outputX", 1920);
					intent.putExtra("outputY", 1080);
					intent.putExtra("scale", true);
					// With return-data false, the cropper writes to EXTRA_OUTPUT instead of
					// returning a bitmap in the result intent.
					intent.putExtra("return-data", false);
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent.putExtra("noFaceDetection", true);
					startActivityForResult(intent, 2);
				}
			}
		}).show();
	}

	private void selimg_zip()
	{
		// 保存
		result = s_images.zip_images(imgSel, imgmixWidth, imgmixWidth, imgmixSize);
		// 创建目录
		File destDir = new File(AppConstants.APP_SYSTEM.app_var[4] + "/" + AppConstants.app_project + "/share");
		destDir.mkdirs();
		String MixfileName = AppConstants.APP_SYSTEM.app_var[4] + "/" + AppConstants.app_project + "/share/Mix_t" + swan.getPhotoID();
		// saveBitmapSize returns the final path, which replaces the base name built above.
		MixfileName = s_images.saveBitmapSize(result, MixfileName, "jpg", imgmixSize);
		result = s_images.swan_mix(this, imgmixType, result, MixfileName, content1, content2);

		// 创建目录
		File destDir2 = new File(AppConstants.APP_SYSTEM.app_var[4] + "/" + AppConstants.app_project + "/share");
		destDir2.mkdirs();
		String MixfileName2 = AppConstants.APP_SYSTEM.app_var[4] + "/" + AppConstants.app_project + "/share/Mix_" + swan.getPhotoID();
		MixfileName2 = s_images.saveBitmapSize(result, MixfileName2, "jpg", imgmixSize);
		imgUrl = MixfileName2;
		imgShare = imgUrl;
		imgShareText = content1 + "\n" + content2; //--合成图所用的文字
	}

	public void mixBmp_clear()
	{
		// 缺省设置
		if (imgSel.length() > 0)
		{
			imgSel = "";
			imgShare = "";
			imgUrl = ""; //--清除后不再分享旧图
			imgadd.setImageBitmap(thumb_Add);
		} else
		{
			show_selimg();
		}
	}

	// 翻译
	public static String get_en(String mtext, String from, String to)
	{
		// The text is appended to the query as is; AppSystem.get_json signals a failed connection
		// by returning "conn-error".
		String bdget = "http://openapi.baidu.com/public/2.0/bmt/translate?client_id=" + AppConstants.APP_BaiDu.bd_ApiKey + "&q=" + mtext + "&from=" + from + "&to=" + to;
		String bd_json = AppSystem.get_json(bdget);
		String get_dst = "";
		if (!bd_json.equals("conn-error"))
		{
			try
			{
				// Expects trans_result to be a JSON array of objects with a dst field, for example
				// two entries "A" and "B" giving "A\nB"; a parse error is logged, and whatever was
				// joined before it is returned.
				JSONObject jsonObject = new JSONObject(bd_json);
				String get_str = jsonObject.getString("trans_result");

				JSONArray arr = new JSONArray(get_str);
				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject temp = arr.getJSONObject(i); // 取得结构体中第i个结构
					temp.getString("src"); // 取得数据中src的值
					get_dst += (i > 0 ? "\n" : "") + temp.getString("dst"); //--每行一条译文,全部保留
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return get_dst;
	}

	private Bitmap decodeUriAsBitmap(Uri uri)
	{
		Bitmap bitmap = null;
		// try-with-resources closes the stream even if decoding throws; a URI that cannot be
		// opened is logged and yields null.
		try (InputStream in = getContentResolver().openInputStream(uri)) //--读完关闭
		{
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

}
