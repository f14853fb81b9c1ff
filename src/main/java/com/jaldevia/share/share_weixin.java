/*
 * Sends one WeChat share, built from the fields of AppConstants.APP_WeiXin, through a static
 * IWXAPI that weixin_reg creates and registers. weixin_send picks the message type from which
 * fields are non-empty, chooses the chat or timeline scene, and reports only a refused request.
 * Both methods return an empty string.
 */
package com.jaldevia.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享：发送AppConstants.APP_WeiXin中的文字、图片或链接；wx_Timeline为true时发到朋友圈，否则发给好友。
 * weixin_reg须在weixin_send之前调用。
 */
public class share_weixin
{
	// 微信 App ID
	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";

	private static IWXAPI api;

	// 注册微信
	public static String weixin_reg(Context context)
	{
		// The true argument makes the SDK check the app signature.
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
		return "";
	}

	// 微信共享：有链接时发网页，否则有图片时发图片，否则发文字
	public static String weixin_send(Activity context)
	{
		swan.Show_Toast(context, "分享到微信，请稍等...");
		WXMediaMessage msg;
		if (AppConstants.APP_WeiXin.wx_url.length() > 0)
		{
			msg = new WXMediaMessage(new WXWebpageObject(AppConstants.APP_WeiXin.wx_url));
			// The text becomes the title and the link is repeated as the description, with the
			// bundled share1 image as the thumbnail.
			msg.title = AppConstants.APP_WeiXin.wx_mtext;
			msg.description = AppConstants.APP_WeiXin.wx_url;
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share1);
			msg.setThumbImage(thumb);
			thumb.recycle();
		} else if (AppConstants.APP_WeiXin.wx_mimg.length() > 0)
		{
			Bitmap bitmap = BitmapFactory.decodeFile(AppConstants.APP_WeiXin.wx_mimg);
			msg = new WXMediaMessage(new WXImageObject(bitmap));
			// 缩略图150x150以内
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150 * bitmap.getHeight() / bitmap.getWidth(), true);
			msg.setThumbImage(thumb);
			thumb.recycle();
			bitmap.recycle();
		} else
		{
			msg = new WXMediaMessage(new WXTextObject(AppConstants.APP_WeiXin.wx_mtext));
			msg.description = AppConstants.APP_WeiXin.wx_mtext;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Milliseconds give each request its own transaction tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = AppConstants.APP_WeiXin.wx_Timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// True only means the request was handed to WeChat, not that the share finished.
		if (!api.sendReq(req))
		{
			Toast.makeText(context, "您的设备不支持分享到微信", Toast.LENGTH_SHORT).show();
		}
		return "";
	}
}
