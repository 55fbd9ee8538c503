/*
 * Serializable record of a place: an id, a formatted address text, a Geometry, country and city
 * strings, and two flags marking it as an ad view or as the current address. Country and city
 * start empty, while the formatted text and geometry start null.
 */
package com.zentara.todays.weather.local.weather.radar.models.location;

import java.io.Serializable;

public class Address implements Serializable {
	
	private int id;
	/**
	 * Starts false; only the two-argument constructor or setAdView changes it.
	 */
	private boolean isAdView = false;
	public boolean isCurrentAddress = false;
	
	private String formatted_address;
	private Geometry geometry;
	public String country = "";
	public String city = "";

	public Address() {

	}

	/**
	 * Stores the text as the formatted address and sets the ad-view flag; id and geometry stay
	 * unset.
	 */
	public Address(String formattedAddress, boolean adView) {
		this.formatted_address = formattedAddress;
		this.isAdView = adView;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isAdView() {
		return isAdView;
	}

	public void setAdView(boolean isAdView) {
		this.isAdView = isAdView;
	}

	public String getFormatted_address() {
		return formatted_address;
	}
	
	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}
	
	public Geometry getGeometry() {
		return geometry;
	}
	
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

}
