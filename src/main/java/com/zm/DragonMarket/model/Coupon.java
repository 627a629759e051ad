/*
 * Mutable bean for the signed-in account's identity, profile, balance, score, state and role.
 * MyMarketFragment loads it through DataStore.loadAccount and shows name, falling back to
 * accountName when name is empty, along with the balance and score.
 */
package com.zm.DragonMarket.model;

/**
 * The logged-in user account (tab_account).
 */
public class Coupon {

	private int id;
	private String accountName;
	private String name;
	private int gender;
	/**
	 * The balance is a double; MyMarketFragment formats it for display through
	 * CommonUtils.formatMoney.
	 */
	private double money;
	/**
	 * A long, so it must be converted to a String before it is shown in a TextView.
	 */
	private long score;
	private long birthday;
	private String iconUrl;
	private int state;
	private int role;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public long getScore() {
		return score;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
