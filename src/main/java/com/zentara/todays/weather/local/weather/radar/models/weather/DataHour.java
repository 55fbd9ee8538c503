package com.zentara.todays.weather.local.weather.radar.models.weather;

/**
 * One entry of the forecast's hourly "data" list: the same fields as the "currently" block.
 */
public class DataHour extends Currently {
}
