/*
 * Maps a picture file name to a drawable resource ID, choosing from a fixed set of names that each
 * end in .png. The class holds one String constant per picture name and one static method. That
 * method compares its argument against each constant in turn, ignoring case, and stops at the
 * first equal one. A name that matches no constant falls back to the w_qing drawable. Nothing is
 * stored between calls, so the method needs no setup and gives the same answer for the same input.
 */
package com.weldevel.ycb.util;

import android.util.Log;

import com.weldevel.ycb.R;

/**
 * 
 * <p>
 * 判断图片
 * </p>
 * <p>
 * 图片名称：qing.png
 * </p>
 */
public class WeatherImageUtil {

	/*************************************** 天气图片字典开始 ***************************************/
	/**
	 * 晴
	 */
	final static String qing = "qing.png";
	/**
	 * 多云
	 */
	final static String duoyun = "duoyun.png";
	/**
	 * 阴
	 */
	final static String yin = "yin.png";
	/**
	 * 阵雨
	 */
	final static String zhenyu = "zhenyu.png";
	/**
	 * 雷阵雨
	 */
	final static String leizhenyu = "leizhenyu.png";
	/**
	 * 雷阵雨伴有冰雹
	 */
	final static String leizhenyubanyoubingbao = "leizhenyubanyoubingbao.png";
	/**
	 * 雨夹雪
	 */
	final static String yujiaxue = "yujiaxue.png";
	/**
	 * 小雨
	 */
	final static String xiaoyu = "xiaoyu.png";
	/**
	 * 中雨
	 */
	final static String zhongyu = "zhongyu.png";
	/**
	 * 大雨
	 */
	final static String dayu = "dayu.png";
	/**
	 * 暴雨
	 */
	final static String baoyu = "baoyu.png";
	/**
	 * 大暴雨
	 */
	final static String dabaoyu = "dabaoyu.png";
	/**
	 * 特大暴雨
	 */
	final static String tedabaoyu = "tedabaoyu.png";
	/**
	 * 阵雪
	 */
	final static String zhenxue = "zhenxue.png";
	/**
	 * 小雪
	 */
	final static String xiaoxue = "xiaoxue.png";
	/**
	 * 中雪
	 */
	final static String zhongxue = "zhongxue.png";
	/**
	 * 大雪
	 */
	final static String daxue = "daxue.png";
	/**
	 * 暴雪
	 */
	final static String baoxue = "baoxue.png";
	/**
	 * 雾
	 */
	final static String wu = "wu.png";
	/**
	 * 冻雨
	 */
	final static String dongyu = "dongyu.png";
	/**
	 * 沙尘暴
	 */
	final static String shachenbao = "shachenbao.png";
	/**
	 * 小雨转中雨
	 */
	final static String xiaoyuzhuanzhongyu = "xiaoyuzhuanzhongyu.png";
	/**
	 * 中雨转大雨
	 */
	final static String zhongyuzhuandayu = "zhongyuzhuandayu.png";
	/**
	 * 大雨转暴雨
	 */
	final static String dayuzhuanbaoyu = "dayuzhuanbaoyu.png";
	/**
	 * 暴雨转大暴雨
	 */
	final static String baoyuzhuandabaoyu = "baoyuzhuandabaoyu.png";
	/**
	 * 大暴雨转特大暴雨
	 */
	final static String dabaoyuzhuantedabaoyu = "dabaoyuzhuantedabaoyu.png";
	/**
	 * 小雪转中雪
	 */
	final static String xiaoxuezhuanzhongxue = "xiaoxuezhuanzhongxue.png";
	/**
	 * 中雪转大雪
	 */
	final static String zhongxuezhuandaxue = "zhongxuezhuandaxue.png";
	/**
	 * 大雪转暴雪
	 */
	final static String daxuezhuanbaoxue = "daxuezhuanbaoxue.png";
	/**
	 * 浮尘
	 */
	final static String fuchen = "fuchen.png";
	/**
	 * 扬沙
	 */
	final static String yangsha = "yangsha.png";
	/**
	 * 强沙尘暴
	 */
	final static String qiangshachenbao = "qiangshachenbao.png";
	/**
	 * 霾
	 */
	final static String mai = "mai.png";
	
	/**************************************天气图片字典结束 ***************************************/

	/**
	 * <p>
	 * 通过天气图片名称返回对应的图片资源
	 * </p>
	 * 
	 * @param pic 天气图片名称
	 * @return 对应的资源ID，未匹配时为晴
	 */
	public static int getBaiduWeatherRID(String pic) {
		// 定义天气默认图片
		int resId = R.drawable.w_qing;
		 // Every lookup is written to the log at error level under the tag "http get", including
		 // lookups that end in the default. pic must be non-null, because each test below calls
		 // equalsIgnoreCase on it.
		 Log.e("http get", pic);
		// 判断返回一个R.drawble
		// 判断图片名对应的资源图片
		{
			// Each test compares the whole string, ignoring case. So "BaoXue.PNG" matches baoxue,
			// while "baoxue" without the extension, or with spaces around it, matches nothing. All
			// the constants differ from each other, so at most one branch can match, and the order
			// of the tests does not change the result.
			if (pic.equalsIgnoreCase(baoxue)) {
				resId = R.drawable.w_baoxue;
			} else {
				if (pic.equalsIgnoreCase(baoyu)) {
					resId = R.drawable.w_baoyu;
				} else {
					// baoyuzhuandabaoyu.png is tested apart from baoyu.png. Because the test is
					// equality rather than a prefix match, the longer name never falls into the
					// shorter name's branch, whichever is tested first.
					if (pic.equalsIgnoreCase(baoyuzhuandabaoyu)) {
						resId = R.drawable.w_baoyuzhuandabaoyu;
					} else {
						if (pic.equalsIgnoreCase(dabaoyu)) {
							resId = R.drawable.w_dabaoyu;
						} else {
							if (pic.equalsIgnoreCase(dabaoyuzhuantedabaoyu)) {
								resId = R.drawable.w_dabaoyuzhuantedabaoyu;
							} else {
								if (pic.equalsIgnoreCase(daxue)) {
									resId = R.drawable.w_daxue;
								} else {
									if (pic.equalsIgnoreCase(daxuezhuanbaoxue)) {
										resId = R.drawable.w_daxuezhuanbaoxue;
									} else {
										if (pic.equalsIgnoreCase(dayu)) {
											resId = R.drawable.w_dayu;
										} else {
											if (pic.equalsIgnoreCase(dayuzhuanbaoyu)) {
												resId = R.drawable.w_dayuzhuanbaoyu;
											} else {
												if (pic.equalsIgnoreCase(dongyu)) {
													resId = R.drawable.w_dongyu;
												} else {
													// Every branch assigns R.drawable.w_ followed by the
													// constant's name without .png, as here with
													// duoyun.png and w_duoyun. A new picture therefore
													// needs a constant, a drawable named to this
													// pattern, and one more nested test.
													if (pic.equalsIgnoreCase(duoyun)) {
														resId = R.drawable.w_duoyun;
													} else {
														if (pic.equalsIgnoreCase(fuchen)) {
															resId = R.drawable.w_fuchen;
														} else {
															if (pic.equalsIgnoreCase(leizhenyu)) {
																resId = R.drawable.w_leizhenyu;
															} else {
																if (pic.equalsIgnoreCase(leizhenyubanyoubingbao)) {
																	resId = R.drawable.w_leizhenyubanyoubingbao;
																} else {
																	if (pic.equalsIgnoreCase(mai)) {
																		resId = R.drawable.w_mai;
																	} else {
																		if (pic.equalsIgnoreCase(qiangshachenbao)) {
																			resId = R.drawable.w_qiangshachenbao;
																		} else {
																			if (pic.equalsIgnoreCase(qing)) {
																				// 这句有点多余,但是为方便统一判断增加
																				resId = R.drawable.w_qing;
																			} else {
																				// shachenbao.png and qiangshachenbao.png are
																				// separate constants with separate drawables.
																				// Whole-string equality keeps one from matching the
																				// other even though one name contains the other.
																				if (pic.equalsIgnoreCase(shachenbao)) {
																					resId = R.drawable.w_shachenbao;
																				} else {
																					if (pic.equalsIgnoreCase(tedabaoyu)) {
																						resId = R.drawable.w_tedabaoyu;
																					} else {
																						if (pic.equalsIgnoreCase(wu)) {
																							resId = R.drawable.w_wu;
																						} else {
																							if (pic.equalsIgnoreCase(xiaoxue)) {
																								resId = R.drawable.w_xiaoxue;
																							} else {
																								// Names that join two words, such as
																								// xiaoxuezhuanzhongxue.png, map to a drawable of
																								// their own. Nothing here splits a name into parts
																								// or combines two single pictures.
																								if (pic
																										.equalsIgnoreCase(xiaoxuezhuanzhongxue)) {
																									resId = R.drawable.w_xiaoxuezhuanzhongxue;
																								} else {
																									if (pic.equalsIgnoreCase(xiaoyu)) {
																										resId = R.drawable.w_xiaoyu;
																									} else {
																										if (pic
																												.equalsIgnoreCase(xiaoyuzhuanzhongyu)) {
																											resId = R.drawable.w_xiaoyuzhuanzhongyu;
																										} else {
																											if (pic
																													.equalsIgnoreCase(yangsha)) {
																												resId = R.drawable.w_yangsha;
																											} else {
																												if (pic
																														.equalsIgnoreCase(yin)) {
																													resId = R.drawable.w_yin;
																												} else {
																													if (pic
																															.equalsIgnoreCase(yujiaxue)) {
																														resId = R.drawable.w_yujiaxue;
																													} else {
																														if (pic
																																.equalsIgnoreCase(zhenxue)) {
																															resId = R.drawable.w_zhenxue;
																														} else {
																															if (pic
																																	.equalsIgnoreCase(zhenyu)) {
																																resId = R.drawable.w_zhenyu;
																															} else {
																																if (pic
																																		.equalsIgnoreCase(zhongxue)) {
																																	resId = R.drawable.w_zhongxue;
																																} else {
																																	if (pic
																																			.equalsIgnoreCase(zhongxuezhuandaxue)) {
																																		resId = R.drawable.w_zhongxuezhuandaxue;
																																	} else {
																																		if (pic
																																				.equalsIgnoreCase(zhongyu)) {
																																			resId = R.drawable.w_zhongyu;
																																		} else {
																																			if (pic
																																					.equalsIgnoreCase(zhongyuzhuandayu)) {
																																				// This is the innermost test. If pic equals none of
																																				// the names, no branch has assigned resId, and it
																																				// keeps the w_qing default set at the start. A new
																																				// name is added by nesting another test in an else
																																				// at this level.
																																				resId = R.drawable.w_zhongyuzhuandayu;
																																			}
																																		}
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}

																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}
		// For example, "ZhongYu.png" fails every earlier test, matches zhongyu near the end and
		// returns R.drawable.w_zhongyu. "unknown.png" matches nothing and returns
		// R.drawable.w_qing.
		return resId;
	}

}
