package com.rallador.assistant.app.bean;

import java.io.Serializable;

/**
 * One option of a question, built on the device: id 1..7 for A..G, the question's type, whether
 * it is a right answer and whether the user chose it.
 */
public class AnswerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private int type;
	private String label;
	private boolean correct;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
