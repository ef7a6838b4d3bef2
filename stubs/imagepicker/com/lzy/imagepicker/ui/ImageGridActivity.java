// Stand-in for the picker library's grid of DCIM's images: a tap returns one, or in multi mode chooses it for 完成.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGridActivity extends Activity {
	private final ArrayList<ImageItem> chosen = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImagePicker picker = ImagePicker.getInstance();
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		if (picker.isMultiMode()) {
			Button done = new Button(this);
			done.setText("完成");
			done.setOnClickListener(v -> finishWithChosen());
			list.addView(done);
		}
		List<File> images = new ArrayList<>();
		// Scans DCIM files directly, newest first; the library reads images from the media store
		// instead.
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
		Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		for (File file : images) {
			ImageItem item = new ImageItem();
			item.path = file.getPath();
			item.size = file.length();
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(item.path, bounds);
			item.width = bounds.outWidth;
			item.height = bounds.outHeight;
			ImageView image = new ImageView(this);
			picker.getImageLoader().displayImage(this, item.path, image, 200, 200);
			list.addView(image, 200, 200);
			TextView name = new TextView(this);
			name.setText(file.getName());
			list.addView(name);
			View.OnClickListener choose = v -> {
				if (!chosen.remove(item) && chosen.size() < picker.getSelectLimit()) {
					chosen.add(item);
				}
				name.setBackgroundColor(chosen.contains(item) ? Color.LTGRAY : Color.TRANSPARENT);
				if (!picker.isMultiMode()) {
					// Returns at once even with crop set; in the library a single-mode pick with
					// crop on opens the crop screen first.
					finishWithChosen();
				}
			};
			image.setOnClickListener(choose);
			name.setOnClickListener(choose);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	private void finishWithChosen() {
		Intent data = new Intent();
		if (!chosen.isEmpty()) {
			data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, chosen);
		}
		setResult(ImagePicker.RESULT_CODE_ITEMS, data);
		finish();
	}

	private static void collect(File folder, List<File> images) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				collect(files[i], images);
			} else if (files[i].getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				images.add(files[i]);
			}
		}
	}
}
