/*
 * Plain holder for a long name, a short name and a list of type strings, none of which start null.
 */
package com.zentara.todays.weather.local.weather.radar.models.address;

import java.util.ArrayList;

public class Components {
	
	public String long_name = "";
	public String short_name = "";
	public ArrayList<String> types = new ArrayList<>();

}
