/*
 * Holds one tag's id, display title and checked flag; TagListView reads the title and checked flag
 * when it builds that tag's view.
 */
package com.daldator.tagview;

/** 标签 */
public class Tag {
	private int mId;
	private String mTitle;
	private boolean mChecked;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
