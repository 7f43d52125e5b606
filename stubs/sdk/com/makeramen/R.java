// Glue for the roundedimageview library (not the app's code): stands in for the R its build generates; its values are the app's (com.lorvenia.R).
package com.makeramen;

public final class R {
	public static final class styleable {
		public static final int[] RoundedImageView = com.lorvenia.R.styleable.RoundedImageView;
		public static final int RoundedImageView_android_scaleType = com.lorvenia.R.styleable.RoundedImageView_android_scaleType;
		public static final int RoundedImageView_corner_radius = com.lorvenia.R.styleable.RoundedImageView_corner_radius;
		public static final int RoundedImageView_border_width = com.lorvenia.R.styleable.RoundedImageView_border_width;
		public static final int RoundedImageView_border_color = com.lorvenia.R.styleable.RoundedImageView_border_color;
		public static final int RoundedImageView_mutate_background = com.lorvenia.R.styleable.RoundedImageView_mutate_background;
		public static final int RoundedImageView_oval = com.lorvenia.R.styleable.RoundedImageView_oval;
	}
}
