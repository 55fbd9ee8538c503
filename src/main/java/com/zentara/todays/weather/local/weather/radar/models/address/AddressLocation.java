/*
 * Keeps one reverse-geocode result: its public component list, and the formatted address text,
 * which is read only through its getter.
 */
package com.zentara.todays.weather.local.weather.radar.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of a reverse geocode reply.
 */
public class AddressLocation implements Serializable {

	public ArrayList<Components> address_components;
	private String formatted_address;

	public String getFormatted_address() {
		return formatted_address;
	}
}
