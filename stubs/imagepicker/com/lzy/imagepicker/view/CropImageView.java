// Stand-in for the picker library's crop view: only its style names (the crop screen is not rebuilt).
package com.lzy.imagepicker.view;

public class CropImageView {
	/**
	 * Lacks the library's CIRCLE style.
	 */
	public enum Style { RECTANGLE }
}
