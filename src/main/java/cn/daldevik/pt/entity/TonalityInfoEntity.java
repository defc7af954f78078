/*
 * Holds four values describing one tonality as a serializable bean. Unlike the other entities it
 * does not extend BasePagingEntity, so it carries no paging data. Its only constructor needs all
 * four values.
 */
package cn.daldevik.pt.entity;

import java.io.Serializable;

public class TonalityInfoEntity implements Serializable {
	public static final String _TONALITY_NUM = "tonalityNum";
	public static final String _SYMBOL = "symbol";
	public static final String _TONALITY = "tonality";
	public static final String _NUM = "num";

	/**
	 * tonalityNum is an int, while num below is a String. The two are separate values and are
	 * never converted into each other here.
	 */
	private int tonalityNum;
	private String symbol;
	private String tonality;
	private String num;

	/**
	 * There is no no-argument constructor, so any code that needs one to instantiate this class
	 * cannot create it.
	 */
	public TonalityInfoEntity(int tonalityNum, String symbol, String tonality, String num) {
		this.tonalityNum = tonalityNum;
		this.symbol = symbol;
		this.tonality = tonality;
		this.num = num;
	}

	public int getTonalityNum() {
		return tonalityNum;
	}

	public void setTonalityNum(int tonalityNum) {
		this.tonalityNum = tonalityNum;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getTonality() {
		return tonality;
	}

	public void setTonality(String tonality) {
		this.tonality = tonality;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
