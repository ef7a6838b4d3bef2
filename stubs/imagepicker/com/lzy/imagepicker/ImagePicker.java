// Stand-in for the picker library com.lzy.imagepicker, which no registry serves: the picker's settings.
// The camera and the crop screen are not rebuilt: their setters only keep the value.
package com.lzy.imagepicker;

import android.app.Activity;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
	public static final int RESULT_CODE_ITEMS = Activity.RESULT_FIRST_USER;
	public static final String EXTRA_RESULT_ITEMS = "resultItems";
	private static final ImagePicker INSTANCE = new ImagePicker();

	private ImageLoader imageLoader;
	private boolean multiMode, showCamera, saveRectangle, crop;
	private int selectLimit, focusWidth, focusHeight, outPutX, outPutY;
	private CropImageView.Style style;

	public static ImagePicker getInstance() { return INSTANCE; }
	public ImageLoader getImageLoader() { return imageLoader; }
	public boolean isMultiMode() { return multiMode; }
	public int getSelectLimit() { return selectLimit; }
	public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }
	public void setMultiMode(boolean multiMode) { this.multiMode = multiMode; }
	public void setSelectLimit(int selectLimit) { this.selectLimit = selectLimit; }
	/**
	 * Only stored here and never read; in the library this flag makes the grid show a camera tile.
	 */
	public void setShowCamera(boolean showCamera) { this.showCamera = showCamera; }
	public void setSaveRectangle(boolean saveRectangle) { this.saveRectangle = saveRectangle; }
	public void setCrop(boolean crop) { this.crop = crop; }
	public void setStyle(CropImageView.Style style) { this.style = style; }
	public void setFocusWidth(int focusWidth) { this.focusWidth = focusWidth; }
	public void setFocusHeight(int focusHeight) { this.focusHeight = focusHeight; }
	public void setOutPutX(int outPutX) { this.outPutX = outPutX; }
	public void setOutPutY(int outPutY) { this.outPutY = outPutY; }
}
