/*
 * Fetches a weather XML feed for one fixed city by GET and turns it into a Bundle of strings
 * posted to Weather.handler. onStart sets the request address and method, onSuccess passes the
 * parsed jsoup Document to analyze, and analyze reads the first element of each tag, rewrites a
 * few values and sends message 0.
 */
package edu.zalroto.iweather.web;

import android.os.Bundle;
import android.os.Message;

import com.selneno.cn.Weather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.nodes.Document;
import org.norveria.wae.webpage.WebPage;

public class SinaWeather extends WebPage {

	@Override
	public void onStart() {
		String city = null;
		try {
			// The city name is percent-encoded from its GB2312 bytes, not UTF-8.
			city = URLEncoder.encode("绵阳", "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		uri = "http://php.weather.sina.com.cn/xml.php?" + "city=" + city + "&password=YOUR_SINA_PASSWORD&day=0";
		type = RequestType.GET;
	}

	@Override
	public void onSuccess(Document doc) {
		analyze(doc);
	}

	private void analyze(Document doc) {
		Message msg = Weather.handler.obtainMessage();
		// This is a substring test on the whole document text; when it fails, no message is sent.
		if (doc.toString().contains("weather")) {
			msg.what = 0;
			Bundle bundle = new Bundle();
			// 时间
			int start = doc.toString().indexOf("at") + 3;
			// Takes 19 characters starting 3 past the first "at"; if "at" is found at index 40,
			// characters 43 to 61 are kept.
			bundle.putString("update_time", doc.toString().substring(start, start + 19));

			// 城市
			bundle.putString("city", doc.getElementsByTag("city").get(0).text());

			// 天气
			String weather1 = doc.getElementsByTag("status1").get(0).text();
			String weather2 = doc.getElementsByTag("status2").get(0).text();
			// The two statuses become "A转B" when they differ; otherwise status1 alone is kept.
			if (!weather1.equals(weather2) && !"".equals(weather2))
				weather1 += "转" + weather2;
			bundle.putString("weather", weather1);

			// 风向
			String wind = doc.getElementsByTag("direction1").get(0).text();
			if ("无持续风向".equals(wind))
				wind = "";
			bundle.putString("wind_direction", wind);

			// 风力
			String power = doc.getElementsByTag("power1").get(0).text();
			if ("≤3".equals(power))
				power = "微风";
			bundle.putString("power", power);

			// 温度
			bundle.putString("high_temperature", doc.getElementsByTag("temperature1").get(0).text());// 最高
			bundle.putString("low_temperature", doc.getElementsByTag("temperature2").get(0).text());// 最低

			// Each get(0) expects the tag to exist; a missing tag throws before anything is sent.
			bundle.putString("tgd", doc.getElementsByTag("tgd1").get(0).text());
			bundle.putString("chy_s", doc.getElementsByTag("chy_shuoming").get(0).text());
			bundle.putString("pollution_l", doc.getElementsByTag("pollution_l").get(0).text());
			bundle.putString("zwx_l", doc.getElementsByTag("zwx_l").get(0).text());
			bundle.putString("ssd_l", doc.getElementsByTag("ssd_l").get(0).text());
			msg.setData(bundle);
			msg.sendToTarget();
		}

	}
}
