package com.zentara.todays.weather.local.weather.radar.models.search;

import java.io.Serializable;
import java.util.List;

/**
 * json:
 * {
	  "key": "SearchAddrBean",
	  "results": [
	    {
	      "address_name": "...",
	      "country_name": "...",
	      "latitude": 1.0,
	      "longitude": 1.0
	    }
	  ]
	}
 */
public class SearchAddress implements Serializable {
	public String key = "";
	/**
	 * Stays null until assigned, unlike key, which starts empty.
	 */
	public List<SearchAddressEntity> results;
}
