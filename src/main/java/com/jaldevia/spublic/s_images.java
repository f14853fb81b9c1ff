/*
 * Static Android bitmap helpers that load images from a local path or an HTTP URL, write them to a
 * file, scale them to a width/height box, re-encode them as JPEG under a size limit in KB, and
 * draw caption text over an image. The three scaling methods work out a target size, scale with a
 * Matrix and then pass the result to compressImage. saveBitmapSize calls saveBitmap repeatedly on
 * the same path, and swan_mix uses getLoacalBitmap for pixels and getTextWidth for band sizing. No
 * state is shared, so the methods can be called in any order.
 */
package com.jaldevia.spublic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.jaldevia.yundali.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Has no fields, so each helper works only from its arguments, the file system or the network.
 */
public class s_images {

	//本地图片转换
	public static Bitmap getLoacalBitmap(String url) {
		// Stays null when the file cannot be opened (FileNotFoundException is an IOException) or
		// when decodeStream cannot decode the bytes.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
			fis.close(); //--关闭文件
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//远程图片转换
	public static Bitmap getHttpBitmap(String pathString) {
		// Returns null for a malformed URL, a connection or read failure, or a body that does not
		// decode. Android forbids network I/O on the main thread, so call this from a worker
		// thread.
		Bitmap bitmap = null;
		URL url = null;
		try {
			url = new URL(pathString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap; //--地址无效时返回null
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is bounded, at 6000 ms; reading the body uses the
			// connection's default read timeout.
			conn.setConnectTimeout(6000);  //设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);     //不缓存
			conn.connect();

			InputStream is = conn.getInputStream();  //获得图片的数据流
			bitmap = BitmapFactory.decodeStream(is);  ///把流转化为Bitmap图片
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//保存图像，逐步降低质量直至文件不超过指定大小(KB)
	public static String saveBitmapSize( Bitmap mBitmap, String savepath, String savetype, double zipsize){
		// saveBitmap returns the path it was given, so every pass overwrites the same file and
		// onefilepath always equals savepath. The method returns savepath even when a save or a
		// read failed.
		try {
			String onefilepath=saveBitmap(mBitmap,savepath,savetype,100);  // 默认压缩率100%
			//读取已保存文件的大小
			File ufile = new File(onefilepath);
			FileInputStream fis = new FileInputStream(ufile);
			// For a FileInputStream opened at the start, available() gives the remaining byte
			// count, which is the file length.
			int filelen=fis.available();
			fis.close(); //--关闭文件

			int saveper=100;
			//判定文件是否大于要求大小
			while ((filelen/1024)> zipsize && saveper > 0 && savetype.equals("jpg")) { //--JPEG质量最低到0; PNG不看质量,不再重存
				saveper=saveper-5;    //每次保存减小5个压缩值
				onefilepath=saveBitmap(mBitmap,savepath,savetype,saveper);

				File ufile1 = new File(onefilepath);
				FileInputStream fis1 = new FileInputStream(ufile1);
				filelen=fis1.available();
				fis1.close(); //--关闭文件
			}

		} catch ( FileNotFoundException e) {
			e.printStackTrace();
		} catch ( IOException e) {
			e.printStackTrace();
		}
		return savepath;
	}

	//图像保存格式转换 到指定保存地址
	public static String saveBitmap( Bitmap mBitmap, String savepath,String savetype, int savePer) {
		// Creating the stream truncates any existing file. If compress returns false, the file is
		// left as written so far, possibly empty.
		File sfile = new File(savepath);
		try (FileOutputStream out = new FileOutputStream(sfile)) { //--失败时也关闭文件
			// Any savetype other than exactly "jpg" is written as PNG, which is lossless, so
			// savePer has no effect there.
			if (savetype.equals("jpg")) {
				if (mBitmap.compress(Bitmap.CompressFormat.JPEG, savePer, out)) {
					out.flush();
					out.close();
				}
			} else{
				if (mBitmap.compress(Bitmap.CompressFormat.PNG, savePer, out)) {
					out.flush();
					out.close();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return savepath;
	}

	//压缩图像
	public static Bitmap compressImage( Bitmap image, double zipsize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Even an image already under the limit is re-encoded once at quality 100, so the result
		// is always a JPEG round trip and any transparency is lost.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 循环判断如果压缩后图片是否大于zipkb值,大于继续压缩
		int options = 90;
		// Quality 100 is already encoded above, so the qualities tried are 100, 90, 80 and so on
		// down to 0, where it stops even if still too large; each size check sees the
		// previous attempt.
		while (baos.toByteArray().length / 1024 > zipsize && options >= 0) {
			// 重置baos即清空baos
			baos.reset();// 这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		Bitmap combitmap = BitmapFactory.decodeStream(isBm, null, null);
		// A new Bitmap decoded from the final JPEG bytes is returned, not the input image.
		return combitmap;
	}

	/*参数说明    
    * filepath 本地文件的绝对路径    
    * wnum 图片的最大宽度值    
    * hnum 图片的最大高度值    
    * zipsize 要压缩至的图片大小(值为1024,返回1M以下大小的图片)*/
	public static Bitmap zip_images( String filepath, int wnum,    int hnum, double zipsize) {

		// A positive hnum selects fast subsampled decoding, which is coarse and can leave the
		// image above the box. Zero or a negative hnum decodes at full size and scales exactly by
		// width.
		final int reqWidth = wnum; // 目标最大宽 **   
		final int reqHeight = hnum; // 目标最大高 **  
		//如果高度不大于0 则启用新方法
		if (hnum>0) {
			// 创建一个BitmapFactory.Options对象用来扫描目标图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 利用BitmapFactory.Options的inJustDecodeBounds参数来判别原始信息而无需为其分配内存。
			options.inJustDecodeBounds = true;
			// 本地文件载到BitmapFactory并设置options.inJustDecodeBounds=true
			BitmapFactory.decodeFile(filepath, options);

			// 之后真正解码图片
			options.inJustDecodeBounds = false;
			// 算出适合目标框的缩放系数
			int w = options.outWidth;
			int h = options.outHeight;
			int be = 1;
			// Integer division rounds the sample factor down. For example, 2500/1000 gives 2, so
			// the decoded width is about 1250 and can stay above the target. A square image goes by
			// its width, and the decoder may round the factor down to a power of two.
			if (w >= h && w > reqWidth) {
				// 如果图片的宽大于高并且图片的宽度大于最大宽度，则以宽来划分比例。 
				be = options.outWidth / reqWidth;
			} else if (w < h && h > reqHeight) {
				// 如果图片高大于宽且图片的高大于最大高度，则以高来划分比例。 
				be = options.outHeight / reqHeight;
			}
			// Keeps inSampleSize at least 1, the value that means no subsampling.
			if (be <= 0) {
				be = 1;
			}

			// 给我们的BitmapFactory.Options设置一个缩放系数 
			options.inSampleSize = be;
			// 最后将该缩放图载入内存并设置大小 
			Bitmap bearmap = BitmapFactory.decodeFile(filepath, options);
			//压缩文件大小
			Bitmap bitmap = compressImage(bearmap, zipsize);

			// If the file cannot be decoded, decodeFile returns null and compressImage fails on
			// it.
			return bitmap;
		} else {
			//新方法

			// 实例化BitmapFactory.  
			Bitmap bearmap = BitmapFactory.decodeFile(filepath);
			// 获取图片宽和高  
			int width = bearmap.getWidth();
			int height = bearmap.getHeight();
			// 设置想要的大小  
			float newWidth = wnum;
			float newHeight = hnum;
			// In this branch hnum is at most 0, so the condition always holds and width alone sets
			// the scale. For example, 2000x3000 with wnum 800 becomes 800x1200, and a 600-wide
			// image keeps its size because nothing is enlarged.
			if (width >= height || hnum <= 0) { //--高度不限(hnum<=0)时竖图也按宽度等比缩放
				// 按比例缩放  
				if (width >= wnum) {
					newHeight = (height / (float)width) * newWidth;
				} else {
					newWidth = width;
					newHeight = height;
				}
			} else {
				if (height >= hnum) {
					newWidth = (width / (float)height) * newHeight;
				} else {
					newWidth = width;
					newHeight = height;
				}
			}
			// 计算压缩的比率  
			float scaleWidth = (newWidth) / width;
			float scaleHeight = (newHeight) / height;
			// 获取想要缩放的matrix  
			Matrix matrix = new Matrix();
			// createBitmap with filter true applies this matrix to the whole source and rounds the
			// scaled size to whole pixels.
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片  
			Bitmap newbitmap = Bitmap.createBitmap(bearmap, 0, 0, width,height, matrix, true);
			//压缩文件大小
			Bitmap bitmap = compressImage(newbitmap, zipsize);

			return bitmap;

		}
	}

	/*背景缩略图
    * 参数说明    
    * filepath 本地文件的绝对路径    
    * wnum 图片的最大宽度值    
    * hnum 图片的最大高度值 （高度为0任意）   
    * zipsize 要压缩至的图片大小(值为1024,返回1M以下大小的图片)*/
	public static Bitmap zip_thumb( String filepath, int wnum, int hnum, double zipsize) {

		//图片缩放+压缩

		// 实例化BitmapFactory.  
		Bitmap bearmap = BitmapFactory.decodeFile(filepath);
		// 获取图片宽和高  
		int width = bearmap.getWidth();
		// The file is decoded at full size before scaling, so a very large image needs its full
		// memory here.
		int height = bearmap.getHeight();
		// 设置想要的大小  
		float newWidth = wnum;
		float newHeight = hnum;
		// Only exactly 0 means no height limit; a negative hnum falls into the boxed branch. For
		// example, 3000x2000 with wnum 1000 gives 1000x666.67, rounded by createBitmap.
		if (hnum == 0) {    //高度不限，按宽度等比缩放
			if (width >= wnum) {
				newWidth = wnum; // 按比例缩放
				newHeight = (height / (float)width) * newWidth;
			} else {
				newWidth = width;
				newHeight = height;
			}
		} else {
			// Landscape and square images are limited by width only, so the height can exceed
			// hnum. For example, 2000x1900 with wnum 1000 and hnum 300 gives 1000x950.
			if (width >= height) {    // 按比例缩放
				if (width >= wnum) {
					newHeight = (height / (float)width) * newWidth;
				} else {
					newWidth = width;
					newHeight = height;
				}
			} else {
				// In this portrait branch the height test decides, the height becomes hnum, and the
				// width follows the ratio. For example, 1000x2000 with wnum 800 and hnum 600
				// becomes 300x600.
				if (height >= hnum) {
					newWidth = (width / (float)height) * newHeight;
				} else {
					newWidth = width;
					newHeight = height;
				}
			}
		}
		// 计算压缩的比率  
		float scaleWidth = (newWidth) / width;
		float scaleHeight = (newHeight) / height;
		// 获取想要缩放的matrix  
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片  
		Bitmap newbm = Bitmap.createBitmap(bearmap, 0, 0, width,height, matrix, true);
		//压缩文件大小
		return compressImage(newbm, zipsize);
	}

	/*列表缩略图  */
	public static Bitmap zip_listview( Bitmap imgbit, int wnum,    int hnum, double zipsize) {
		// Uses the same sizing rules as zip_thumb, but on a bitmap that is already decoded, so no
		// file is read.
		Bitmap bearmap = imgbit;
		// 获取图片宽和高  
		int width = bearmap.getWidth();
		int height = bearmap.getHeight();
		// 设置想要的大小  
		float newWidth = wnum;
		float newHeight = hnum;
		if (hnum == 0) {    //高度不限，按宽度等比缩放
			if (width >= wnum) {
				newWidth = wnum; // 按比例缩放
				newHeight = (height / (float)width) * newWidth;
			} else {
				newWidth = width;
				newHeight = height;
			}
		} else {
			if (width >= height) {    // 按比例缩放
				// Images narrower than wnum keep their size; this method only shrinks.
				if (width >= wnum) {
					newHeight = (height / (float)width) * newWidth;
				} else {
					newWidth = width;
					newHeight = height;
				}
			} else {
				if (height >= hnum) { //--竖图按高度限制
					newWidth = (width / (float)height) * newHeight;
				} else {
					newWidth = width;
					newHeight = height;
				}
			}
		}
		// 计算压缩的比率  
		float scaleWidth = (newWidth) / width;
		float scaleHeight = (newHeight) / height;
		// 获取想要缩放的matrix  
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片  
		Bitmap newbm = Bitmap.createBitmap(bearmap, 0, 0, width,height, matrix, true);
		//压缩文件大小
		return compressImage(newbm, zipsize);
	}

	//图片合成文字
	public static Bitmap swan_mix( Context mContext, int mixid, Bitmap dobitmap, String dofile, String mString1, String mString2) {
		// mixid 0 to 3 pick a layout, and any other value returns null. dobitmap only sets the
		// canvas size; the pixels drawn come from dofile, which must decode or drawBitmap fails.
		Bitmap result = null;

		//纵向偏移量
		int MixH = 0;

		if (mixid==0) {
			result = Bitmap.createBitmap(dobitmap.getWidth(), dobitmap.getHeight(),Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(); 
			paint.setStrokeWidth(1f);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(getLoacalBitmap(dofile), 0f, MixH, null);

			// Text is measured with the paint's default size, before setTextSize, then doubled for
			// portrait images or tripled otherwise to estimate the larger drawn text. A measured
			// 50 px on a landscape image gives a band 150 + 60 = 210 px wide.
			int textWidth  = getTextWidth(paint,mString1);
			//判定图片宽高，决定背景条宽度
			if (dobitmap.getHeight()>dobitmap.getWidth()){
				textWidth  = textWidth*2;
			}else{
				textWidth  = textWidth*3;
			}

			paint.setColor(mContext.getResources().getColor(R.color.txt_main)); 
			paint.setStyle(Paint.Style.FILL);
			// Must follow setColor, because setColor replaces the alpha with the color's own; 120
			// of 255 makes the 60 px bottom band semi-transparent.
			paint.setAlpha(120);
			canvas.drawRect(new Rect(0, dobitmap.getHeight()-60, textWidth+60, dobitmap.getHeight()), paint);

			paint.setColor(Color.WHITE); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Size and margins scale with width. On a 1080-wide image the text is 28 px (1080/38),
			// drawn 27 px (1080/40) from the left, with its baseline 27 px above the bottom,
			// inside the band.
			paint.setTextSize(dobitmap.getWidth()/38);
			paint.setTextAlign(Align.LEFT);//左对齐
			canvas.drawText(mString1, (dobitmap.getWidth()/40), dobitmap.getHeight() - (dobitmap.getWidth()/40), paint);

		}else if (mixid==1){

			result = Bitmap.createBitmap(dobitmap.getWidth(), dobitmap.getHeight(),Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(); 
			paint.setStrokeWidth(1f);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(getLoacalBitmap(dofile), 0f, MixH, null);

			paint.setColor(mContext.getResources().getColor(R.color.txt_main)); 
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(120);
			// Unlike mixid 0, the band spans the full width to hold both captions.
			canvas.drawRect(new Rect(0, dobitmap.getHeight()-60, dobitmap.getWidth(), dobitmap.getHeight()), paint);

			paint.setColor(Color.WHITE); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setTextSize(dobitmap.getWidth()/38);
			paint.setTextAlign(Align.LEFT);//左对齐
			canvas.drawText(mString1, (dobitmap.getWidth()/40), dobitmap.getHeight() - (dobitmap.getWidth()/40), paint);

			paint.setColor(Color.WHITE); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setTextSize(dobitmap.getWidth() / 38);
			paint.setTextAlign(Align.RIGHT);
			// Right alignment makes x the text's right edge, so mString2 ends one margin from the
			// right side.
			canvas.drawText(mString2, dobitmap.getWidth() - (dobitmap.getWidth()/40), dobitmap.getHeight() - (dobitmap.getWidth()/40), paint);

		}else if (mixid==2){

			result = Bitmap.createBitmap(dobitmap.getWidth(), dobitmap.getHeight(),Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(); 
			paint.setStrokeWidth(1f);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(getLoacalBitmap(dofile), 0f, MixH, null);

			paint.setColor(Color.WHITE); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			//文字阴影
			paint.setShadowLayer(3f, 2f, 2f, 0xffa8a8a8);
			paint.setTextSize(dobitmap.getWidth() / 32);
			paint.setTextAlign(Align.CENTER);
			canvas.drawText(mString1, dobitmap.getWidth()/2, dobitmap.getHeight() - (dobitmap.getWidth()/22), paint);


			paint.setColor(Color.WHITE); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setShadowLayer(3f, 2f, 2f, 0xffa8a8a8);
			paint.setTextSize(dobitmap.getWidth() / 48);
			paint.setTextAlign(Align.CENTER);
			// On a 1080-wide image the first line is 33 px with its baseline 49 px above the
			// bottom, and this smaller 22 px line sits 17 px above the bottom, below it.
			canvas.drawText(mString2, dobitmap.getWidth()/2, dobitmap.getHeight() - (dobitmap.getWidth()/62), paint);

		}else if (mixid==3){
			result = Bitmap.createBitmap(dobitmap.getWidth(), dobitmap.getHeight(),Bitmap.Config.ARGB_8888);

			Paint paint = new Paint(); 
			paint.setStrokeWidth(1f);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(getLoacalBitmap(dofile), 0f, MixH, null);

			paint.setColor(Color.RED); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Fake bold and the white shadow stay set on the paint and apply to both captions.
			paint.setFakeBoldText(true);
			//文字阴影
			paint.setShadowLayer(3f, 2f, 2f, 0xffffffff);
			paint.setTextSize(dobitmap.getWidth() / 32);
			paint.setTextAlign(Align.LEFT);
			// The left caption starts at a fixed 100 px whatever the width, and its baseline is
			// width/10 above the bottom.
			canvas.drawText(mString1,  100 , dobitmap.getHeight() - (dobitmap.getWidth()/10), paint);

			paint.setColor(Color.BLUE); 
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setFakeBoldText(true);
			paint.setShadowLayer(3f, 2f, 2f, 0xffffffff);
			paint.setTextSize(dobitmap.getWidth() / 32);
			paint.setTextAlign(Align.RIGHT);
			canvas.drawText(mString2, dobitmap.getWidth() - (dobitmap.getWidth()/40), dobitmap.getHeight() - (dobitmap.getWidth()/40), paint);
		}

		return result;
	}


	//计算文字长度
	public static int getTextWidth(Paint paint, String str) {
		// Returns 0 for null or empty text. Each character's width is rounded up before summing,
		// so widths 5.2 and 6.1 give 6 + 7 = 13, which can be more than the width of the whole
		// string.
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		
		}
		return iRet;
	}
}
