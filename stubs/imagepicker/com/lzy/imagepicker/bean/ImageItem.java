// Stand-in for the picker library's chosen image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String path;
	public long size;
	public int width;
	public int height;
}
