/*
 * Shows the current weather for one city. onCreate binds the five text views, gives the engine
 * this activity as its context, installs a main-thread Handler, and then asks the engine to update
 * the SinaWeather page. The code that parses that page posts a Message whose Bundle carries the
 * fields, and the handler copies them into the views.
 */
package com.selneno.cn;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import org.norveria.wae.manager.EngineManager;

import edu.zalroto.iweather.web.SinaWeather;

public class Weather extends Activity {

	// SinaWeather把解析出的天气发给它
	public static Handler handler;

	private TextView city;
	private TextView updateTime;
	private TextView weather;
	private TextView wind;
	private TextView temperature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		city = (TextView) findViewById(R.id.city);
		updateTime = (TextView) findViewById(R.id.update_time);
		weather = (TextView) findViewById(R.id.current_weather);
		wind = (TextView) findViewById(R.id.wind);
		temperature = (TextView) findViewById(R.id.temperature);

		EngineManager.getInstance().setContext(this);
		// The handler is created before the page update below starts, so a reply sent during that
		// update already has a handler to reach.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				city.setText(data.getString("city"));
				updateTime.setText(data.getString("update_time"));
				weather.setText(data.getString("weather"));
				// trim drops the joining space when one part is empty: an empty direction and
				// "4-5级" give " 4-5级", which is shown as "4-5级".
				wind.setText((data.getString("wind_direction") + " " + data.getString("power")).trim());
				temperature.setText(data.getString("low_temperature") + "~" + data.getString("high_temperature") + "℃");
			}
		};
		EngineManager.getInstance().getWebPageMannger().updateWebPage(SinaWeather.class, true);
	}
}
