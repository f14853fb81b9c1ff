/*
 * Plain static fields that screens read and overwrite as shared state for the life of the process:
 * storage names, screen size, a WeChat login flag, system and user arrays, share content and a
 * translation key.
 */
package com.jaldevia.spublic;

/**
 * 全局变量：各界面共用的系统、用户与分享参数
 */
public class AppConstants {
	// 存储目录：/sdcard/yingxing/yundali/
	public static String app_commany = "yingxing";
	public static String app_project = "yundali";

	// 屏幕参数，由cover设置
	public static int screen_width = 0;
	public static int screen_height = 0;
	public static int screen_type = 0;

	// 微信登录标记，login设为1，WXEntryActivity处理后归0
	public static int wxlogin_do = 0;

	// 系统参数：名称、版本、时间、SD卡根目录、应用根目录、四个同步时间
	public static class APP_SYSTEM {
		/**
		 * There are nine slots, all empty until filled, and callers index them by position.
		 */
		public static String[] app_var = {"", "", "", "", "", "", "", "", ""};
	}

	// 用户信息：id、昵称、头像、类型、签名、手机、邮箱、姓名、性别、身份证、地址、积分、注册时间
	public static class APP_USER {
		/**
		 * There are thirteen positional slots; main treats a non-empty slot 0 as signed in, and
		 * alipay shows slot 1 as the payer.
		 */
		public static String[] user = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
	}

	// 微博分享内容
	public static class APP_WeiBo {
		public static String wb_mtext = "";
		public static String wb_mimg = "";
		public static String wb_url = "";
	}

	// 微信分享内容，wx_Timeline为true时分享到朋友圈
	public static class APP_WeiXin {
		public static boolean wx_Timeline = false;
		public static String wx_mtext = "";
		public static String wx_mimg = "";
		public static String wx_url = "";
	}

	// 百度翻译
	public static class APP_BaiDu {
		public static String bd_ApiKey = "BAIDU_API_KEY_PLACEHOLDER";
	}
}
