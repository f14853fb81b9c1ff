/*
 * Thin wrapper that delegates the image download to s_images.getHttpBitmap, passing only the path.
 */
package com.jaldevia.spublic;

import android.graphics.Bitmap;

/**
 * 网络图片
 */
public class ImageService {
	/**
	 * 读取网络图片；下载由s_images.getHttpBitmap完成（它自己的连接超时为6秒），失败时返回null
	 */
	public static Bitmap getImage(String path, int timeout) throws Exception {
		return s_images.getHttpBitmap(path);
	}
}
