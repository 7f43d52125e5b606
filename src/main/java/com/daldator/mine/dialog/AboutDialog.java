package com.daldator.mine.dialog;

/** 关于对话框: 只作 QuetoListActivity2 中未用字段的类型 */
public class AboutDialog {
}
