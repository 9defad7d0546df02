/*
 * Mirrors the forecast part of a weather reply as a list of days. Each day holds its date, icon
 * address, weather text, wind and temperature as strings, copied unchanged.
 */
package com.weldevel.ycb.entity;

import java.util.List;

/**
 * One entry of "results" in the Baidu weather reply, read with Gson. Only the days in
 * weather_data are used.
 */
public class BaiduWeatherEntity {
	public List<WeatherData> getWeather_data() {
		return weather_data;
	}

	/**
	 * Stays null when the reply has no weather_data key.
	 */
	public List<WeatherData> weather_data;

	/**
	 * One day of the forecast.
	 */
	public static class WeatherData {
		public String getDate() {
			return date;
		}

		public String getDayPictureUrl() {
			return dayPictureUrl;
		}

		public String getWeather() {
			return weather;
		}

		public String getWind() {
			return wind;
		}

		public String getTemperature() {
			return temperature;
		}

		public String date;
		public String dayPictureUrl;
		public String weather;
		public String wind;
		public String temperature;
	}
}
