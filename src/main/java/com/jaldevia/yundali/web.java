/*
 * Shows a page in a WebView. The "url" extra holds either an address or raw HTML, and the result
 * of swan.GetWeburl picks loadUrl or loadDataWithBaseURL. The title bar shows the page title cut
 * to ten characters. A menu, opened by the menu button or the menu key, offers share, reload, copy
 * link and open in browser. These actions use cururl and curtitle, which the title callback
 * updates as pages load. Links open inside the same WebView.
 */
package com.jaldevia.yundali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevia.share.share_weibo;
import com.jaldevia.share.share_weixin;
import com.jaldevia.spublic.AppClose;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.swan;

//*****************************************************************************************
//*********************************web1(WebView)***************************************
//*****************************************************************************************
public class web extends Activity{
	private WebView webview1;
	private TextView txttitle;
	/**
	 * cururl starts as the extra and curtitle as "正在打开 ". Both are replaced on each received title
	 * and read by the menu actions.
	 */
	private String cururl,curtitle;
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		AppClose.getInstance().addActivity(this);
		cururl = "";
		// 获取意图
		intent = getIntent();
		cururl = intent.getStringExtra("url");
		curtitle = "正在打开 ";
		txttitle = (TextView) findViewById(R.id.txttitle);
		findViewById(R.id.imgmenu_back).setOnClickListener(
				new View.OnClickListener() { // 单击事件
					public void onClick(View v) {
						web.this.finish();
					}
				});
		// 长按菜单响应函数
		findViewById(R.id.imgmenu_main).setOnLongClickListener(
				new View.OnLongClickListener() {
					public boolean onLongClick(View view) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"菜单", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 80); 
						toast.show();
						// Returning false leaves the long press unconsumed, so the click listener
						// may also fire on release and open the menu.
						return false;
					}
				});
		// 单击事件
		findViewById(R.id.imgmenu_main).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						show_menu();
					}
				});
		// 初始化
		initWebView();
		webview1 = (WebView) findViewById(R.id.webView1);
		// 长按网页无响应
		webview1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Consuming the long press stops the WebView's own long-press handling, such as
				// text selection.
				return true;
			}
		});
		// 获取网页标题
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				curtitle = webview1.getTitle();
				cururl = webview1.getUrl();
				// Titles longer than ten characters are cut: a 14-character title shows its first
				// 10 followed by "...".
				if(curtitle.length()<=10)
				{
					txttitle.setText(curtitle);
				}else
				{
					txttitle.setText(curtitle.substring(0,10) + "...");	
				}
			}
		};
		// A WebView holds one WebChromeClient, so this title client replaces the progress client
		// set in initWebView.
		webview1.setWebChromeClient(wvcc);
		// 不是网址时按HTML内容加载
		if(swan.GetWeburl(cururl)=="")
		{
			// The string itself is the page, loaded as written ('#' and '%' stay), with the charset so non-ASCII
			// text renders.
			webview1.loadDataWithBaseURL(null, cururl, "text/html", "UTF-8", null);
		}
		else
		{
			webview1.loadUrl(cururl);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webview1 = (WebView) findViewById(R.id.webView1);
		// Pages can run JavaScript and open windows from script.
		webview1.getSettings().setJavaScriptEnabled(true);// 开启Javascript
		webview1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 重写的客户端
		webview1
				.setWebViewClient(new webViewClient());

		webview1.getSettings().setSupportZoom(true); // 支持缩放
		webview1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 打开进度的显示
		webview1.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress < 100) {
					txttitle.setText("正在打开 " + progress + "%");
					// Activity.setProgress uses a 0–10000 scale, so 42% becomes 4200. At 100
					// nothing is updated, and the title callback sets the text.
					setProgress(progress * 100);
				}
			}
		});
	}

	// 改写onKeyDown（）事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = false;
		// Back walks the WebView's history first and closes the activity once there is none. Only
		// the history step returns true.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview1.canGoBack()) {
			webview1.goBack(); // goBack()表示返回webView的上一页面
			rs = true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& !webview1.canGoBack()) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			show_menu();
		}
		return rs;
	}
	protected void show_menu() {

		new AlertDialog.Builder(this).setTitle("操作菜单")
				.setIcon(R.drawable.sys_logo)
				.setItems(
						new String[] { "分享到微博", "分享到朋友圈", "分享到微信好友", "刷新网页", "复制链接", "在浏览器中打开"},
								new DialogInterface.OnClickListener() {
										public void onClick(
														DialogInterface dialog,
														int which) {
											switch (which) {
											case 0:
												//微博分享
												AppConstants.APP_WeiBo.wb_mtext = curtitle; //要分享的文本
												AppConstants.APP_WeiBo.wb_mimg ="";//要分享的图片路径
												AppConstants.APP_WeiBo.wb_url = cururl;
												share_weibo.weibo_reg(web.this);
												share_weibo.weibo_send(web.this); 
												break;
											case 1:
												//微信分享(朋友圈)
												AppConstants.APP_WeiXin.wx_Timeline =true; 
												AppConstants.APP_WeiXin.wx_mtext = curtitle; //要分享的文本
												AppConstants.APP_WeiXin.wx_mimg ="";//要分享的图片路径
												AppConstants.APP_WeiXin.wx_url = cururl;
												share_weixin.weixin_reg(web.this);
												share_weixin.weixin_send(web.this); 
												break;
											case 2:
												//微信分享(好友列表)
												AppConstants.APP_WeiXin.wx_Timeline =false; 
												AppConstants.APP_WeiXin.wx_mtext = curtitle; //要分享的文本
												AppConstants.APP_WeiXin.wx_mimg ="";//要分享的图片路径
												AppConstants.APP_WeiXin.wx_url = cururl;
												share_weixin.weixin_reg(web.this);
												share_weixin.weixin_send(web.this); 
												break;
											case 3:
												// 刷新网页
												webview1.reload();
												break;
											case 4:

												// 复制链接
												ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
												// Copies cururl exactly as stored, whether an
												// address or HTML.
												clip.setText(cururl); // 复制
												swan.Show_Toast(getApplicationContext(), "已复制链接到剪贴板！");
												break;
											case 5:
												// 用默认浏览器打开
												try { //--HTML内容不是网址,没有浏览器能打开
												startActivity(new Intent(Intent.ACTION_VIEW, Uri
														.parse(cururl)));
												} catch (ActivityNotFoundException e) {
													swan.Show_Toast(getApplicationContext(), "无法在浏览器中打开！");
												}
												break;
											}
										}
									}).show();

	}
	/**
	 * Returning true after loading the link in the same view keeps navigation inside the app
	 * instead of handing it to another app.
	 */
	class webViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
