/*
 * Decodes the local image file named by the "imgload" extra with s_images.getLoacalBitmap and
 * shows it in an ImageView. The back button closes the page with RESULT_CANCELED.
 */
package com.jaldevia.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaldevia.spublic.s_images;
import com.jaldevia.yundali.R;

/**
 * 查看图片：显示imgload给出路径的图片
 */
public class viewimg extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewimg);
		ImageView imgshow = (ImageView) findViewById(R.id.imgshow);
		imgshow.setImageBitmap(s_images.getLoacalBitmap(getIntent().getStringExtra("imgload")));
		findViewById(R.id.imgmenu_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
