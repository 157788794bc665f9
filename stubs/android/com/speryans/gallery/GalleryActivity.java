// Stand-in for the gallery library (not served by any registry here): a plain scrolling list of
// every image whose path is in the "url" String[] extra; null entries are skipped.
package com.speryans.gallery;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class GalleryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		String[] urls = getIntent().getStringArrayExtra("url");
		for (String url : urls == null ? new String[0] : urls) {
			if (url == null)
				continue;
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(BitmapFactory.decodeFile(url));
			image.setContentDescription(url);
			list.addView(image);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}
