/*
 * Feeds sample server reply texts through JsonUtil and checks the entity fields the screens read
 * afterwards. Gson fills a single object through jsonToBeanDateSerializer with a date pattern. It
 * fills typed lists through jsonToList, given an anonymous TypeToken that keeps the element type.
 * The first test covers a login reply (user plus cars), the second a weather result with nested
 * day entries.
 */
package com.weldevel.ycb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.entity.BaiduWeatherEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;

/**
 * The server's reply texts, read into the entities the way the screens read them.
 */
public class JsonUtilTest {

	@Test
	public void loginReplyGivesUserAndCars() {
		String user = "{\"UserID\":1001,\"UserName\":\"体验用户\",\"ShowName\":\"体验\",\"Mobile\":\"13800138000\","
				+ "\"Province\":\"广东\",\"City\":\"深圳\",\"LoginName\":\"abtest\"}";
		String cars = "[{\"ID\":9001,\"UserID\":1001,\"CarsID\":501,\"TermSerial\":\"8800001001\",\"CarNo\":\"粤B12345\","
				+ "\"IsOnline\":true,\"IsLock\":false,\"isActivation\":true,\"VType\":2}]";

		// The pattern is passed as the call requires, although this user text holds no date field
		// for it to parse.
		UsersEntity u = JsonUtil.jsonToBeanDateSerializer(user, UsersEntity.class, "yyyy-MM-dd hh:mm");
		// The anonymous TypeToken subclass keeps List<UserCarsEntity> at run time, so the elements
		// come out as entities rather than generic maps.
		List<UserCarsEntity> list = JsonUtil.jsonToList(cars, new TypeToken<List<UserCarsEntity>>() {
		}.getType());

		assertEquals(1001, u.getUserID());
		assertEquals("体验用户", u.getUserName());
		assertEquals("13800138000", u.getMobile());
		assertEquals("深圳", u.getCity());
		// Login casts the list to ArrayList
		assertTrue(list instanceof java.util.ArrayList);
		assertEquals("8800001001", list.get(0).getTermSerial());
		assertEquals(501, list.get(0).getCarsID());
		// The reply's key is "isActivation" with a lower-case i, unlike its neighbours, and it
		// must still reach the entity.
		assertTrue(list.get(0).isActivation());
		assertEquals(2, list.get(0).getVType());
	}

	@Test
	public void weatherResultsGiveTheDays() {
		// One city object whose weather_data holds two days; only the first day's date carries the
		// live temperature in brackets.
		String results = "[{\"currentCity\":\"深圳\",\"pm25\":\"35\",\"weather_data\":["
				+ "{\"date\":\"周三 06月11日 (实时：29℃)\",\"dayPictureUrl\":\"http://api.map.baidu.com/images/weather/day/leizhenyu.png\","
				+ "\"weather\":\"雷阵雨\",\"wind\":\"南风3-4级\",\"temperature\":\"33 ~ 27℃\"},"
				+ "{\"date\":\"周四\",\"dayPictureUrl\":\"http://api.map.baidu.com/images/weather/day/duoyun.png\","
				+ "\"weather\":\"多云\",\"wind\":\"南风微风\",\"temperature\":\"33 ~ 27℃\"}]}]";

		List<BaiduWeatherEntity> list = JsonUtil.jsonToList(results, new TypeToken<List<BaiduWeatherEntity>>() {
		}.getType());

		// Index 1 is the second day ("周四"), whose plain date and fields are easier to compare than
		// the first.
		BaiduWeatherEntity.WeatherData day = list.get(0).getWeather_data().get(1);
		assertEquals(2, list.get(0).getWeather_data().size());
		assertEquals("周四", day.getDate());
		assertEquals("多云", day.getWeather());
		assertEquals("南风微风", day.getWind());
		assertEquals("33 ~ 27℃", day.getTemperature());
		assertTrue(day.getDayPictureUrl().endsWith("/duoyun.png"));
	}
}
