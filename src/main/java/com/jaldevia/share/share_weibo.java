/*
 * Sends the share prepared in AppConstants.APP_WeiBo to Weibo. weibo_reg must run first, because
 * it creates the static share API object that the client path of weibo_send uses. weibo_send keeps
 * the calling activity for the message builders and the callback. When a saved token is still
 * valid, it posts text plus link as a status through StatusesAPI. Otherwise it hands a message to
 * the installed Weibo client, choosing a multi-part or single-part request from the support level
 * the client reports.
 */
package com.jaldevia.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;
import com.jaldevia.keeper.keeper_weibo;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.swan;
import com.jaldevia.weibo.ErrorInfo;
import com.jaldevia.weibo.Status;
import com.jaldevia.weibo.StatusesAPI;
import com.jaldevia.yundali.R;

public class share_weibo
{
	// 微博应用 App Key
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	// 微博 OpenAPI 接口
	private static StatusesAPI mStatusesAPI;
	private static Oauth2AccessToken mAccessToken;
	/**
	 * Set by weibo_send and read by the message builders and mListener, so toasts go to the
	 * activity that last sent.
	 */
	private static Activity mcontext;

	// //////////////////////////////////////////////////////////////////////
	// /////////////////////////微博/////////////////////////////
	// //////////////////////////////////////////////////////////////////////
	/** 微博分享接口 */
	private static IWeiboShareAPI mWeiboShareAPI = null;

	// 注册微博
	public static String weibo_reg(Context context)
	{
		// 创建微博实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
		// 注册第三方应用到微博
		mWeiboShareAPI.registerApp();

		// 初始化access token
		mAccessToken = keeper_weibo.readDATA(context);

		return "";
	}

	// 微博共享
	public static String weibo_send(Activity context)
	{
		mcontext = context;
		swan.Show_Toast(context, "分享到微博，请稍等...");

		// 读取已保存的 Token，有效时直接调用 OpenAPI，否则经微博客户端分享
		mAccessToken = keeper_weibo.readDATA(mcontext);
		// With a valid token only the OpenAPI path runs, and it sends the text joined directly to
		// the link, without the image.
		if (mAccessToken != null && mAccessToken.isSessionValid())
		{
			mStatusesAPI = new StatusesAPI(mcontext, APP_KEY, mAccessToken);
			// 发送一条文字微博
			mStatusesAPI.update(AppConstants.APP_WeiBo.wb_mtext + AppConstants.APP_WeiBo.wb_url, null, null, mListener);
		} else
		{
			if (mWeiboShareAPI.isWeiboAppSupportAPI())
			{
				// Clients reporting a support level of 10351 or more get one message carrying
				// text, image and webpage parts; lower levels get a single part.
				if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351)
				{
					sendMultiMessage(); // 支持多条消息的客户端
				} else
				{
					sendSingleMessage(); // 低版本客户端
				}
			} else
			{
				Toast.makeText(mcontext, "您的设备不支持分享到微博", Toast.LENGTH_SHORT).show();
			}
		}
		return "";
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	// 多条微博
	private static void sendMultiMessage()
	{

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		if (AppConstants.APP_WeiBo.wb_mtext.length() > 0)
		{
			TextObject textObject = getTextObj();
			weiboMessage.textObject = textObject;
		}
		if (AppConstants.APP_WeiBo.wb_mimg.length() > 0)
		{
			ImageObject imageObject = getImageObj();
			weiboMessage.imageObject = imageObject;
		}
		if (AppConstants.APP_WeiBo.wb_url.length() > 0)
		{
			WebpageObject mediaObject = getWebpageObj();
			weiboMessage.mediaObject = mediaObject;
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(mcontext, request);
	}

	// 单条微博
	private static void sendSingleMessage()
	{

		WeiboMessage weiboMessage = new WeiboMessage();

		// A single message holds one media object, and each later assignment replaces the earlier
		// one, so link beats image beats text: with all three present, only the webpage goes out.
		if (AppConstants.APP_WeiBo.wb_mtext.length() > 0)
		{
			TextObject textObject = getTextObj();
			weiboMessage.mediaObject = textObject;
		}
		if (AppConstants.APP_WeiBo.wb_mimg.length() > 0)
		{
			ImageObject imageObject = getImageObj();
			if (imageObject != null) weiboMessage.mediaObject = imageObject; //--无图时保留文字
		}
		if (AppConstants.APP_WeiBo.wb_url.length() > 0)
		{
			WebpageObject mediaObject = getWebpageObj();
			weiboMessage.mediaObject = mediaObject;
		}

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(mcontext, request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private static TextObject getTextObj()
	{
		TextObject textObject = new TextObject();
		textObject.text = AppConstants.APP_WeiBo.wb_mtext;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private static ImageObject getImageObj()
	{
		String path = AppConstants.APP_WeiBo.wb_mimg;
		// Returns null if the file is missing or cannot be decoded; the bitmap is recycled once it
		// has been handed to setImageObject.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) //--文件不存在或无法解码时不带图片
			return null;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);

		bitmap.recycle();
		return imageObject;
	}

	/**
	 * 创建媒体消息对象。
	 * 
	 * @return 媒体（网页）消息对象。
	 */
	private static WebpageObject getWebpageObj()
	{
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "分享链接";
		mediaObject.description = AppConstants.APP_WeiBo.wb_url;

		// Thumbnail comes from the share1 drawable and is recycled after setThumbImage; the title
		// is fixed, the link serves as both description and action URL, and the share text becomes
		// the default text.
		Bitmap thumb = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.share1);
		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = AppConstants.APP_WeiBo.wb_url;
		mediaObject.defaultText = AppConstants.APP_WeiBo.wb_mtext;

		thumb.recycle();
		return mediaObject;
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private static RequestListener mListener = new RequestListener()
	{
		@Override
		public void onComplete(String response)
		{
			// A non-empty reply starting with the created_at field counts as success, and the
			// parsed Status is discarded; an empty reply shows nothing.
			if (!TextUtils.isEmpty(response))
			{
				if (response.startsWith("{\"created_at\""))
				{
					// 调用 Status#parse 解析字符串成 Status 对象
					Status.parse(response);
					swan.Show_Toast(mcontext, "发送微博成功.");
				} else
				{
					swan.Show_Toast(mcontext, "发送失败.");
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			// Parses the exception message with ErrorInfo and shows it as a long toast on the
			// stored activity.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(mcontext, info.toString(), Toast.LENGTH_LONG).show();
		}
	};
}
