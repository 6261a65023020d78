/*
 * Immutable value for one region row. It implements Serializable, so it can be put into an Intent
 * or a Bundle. Only the inner code, the name and the has-children flag have getters.
 */
package com.jalrafen.entercrm.pojo;

import java.io.Serializable;

/**
 * 区域：内部编码、名称、编号，以及是否有下一级（haveflg 为 Y）
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reginnnum, regnam, regnum, haveflg;

	public Area(String reginnnum, String regnam, String regnum, String haveflg) {
		this.reginnnum = reginnnum;
		this.regnam = regnam;
		this.regnum = regnum;
		this.haveflg = haveflg;
	}

	public String getReginnnum() {
		return reginnnum;
	}

	public String getRegnam() {
		return regnam;
	}

	public String getHaveflg() {
		return haveflg;
	}
}
