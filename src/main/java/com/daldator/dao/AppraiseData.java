/*
 * Holds the detail of one rating: its text, its grade and the rater's nickname, all kept as plain
 * strings.
 */
package com.daldator.dao;

/**
 * 评价详情
 */
public class AppraiseData {
	private String content;
	private String grade;
	private String nickname;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
