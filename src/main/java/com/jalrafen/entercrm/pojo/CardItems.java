/*
 * Immutable label and value pair for one field read from a business card. CustomerTest hands a
 * list of these to CamcardSaveActivity under the "CardItems" extra.
 */
package com.jalrafen.entercrm.pojo;

import java.io.Serializable;

/**
 * 名片识别的一个条目：标签及其内容
 */
public class CardItems implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label, data;

	public CardItems(String label, String data) {
		this.label = label;
		this.data = data;
	}

	public String getLabel() {
		return label;
	}

	public String getData() {
		return data;
	}
}
