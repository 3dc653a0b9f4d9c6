/*
 * Fetches the verification-code image. onStart reads the address stored under "veriCodeUri" and
 * requests it with GET, and the raw stream is turned into a Drawable and handed to the engine's
 * WAE support.
 */
package org.norveria.wae.support;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.jsoup.nodes.Document;
import org.norveria.wae.manager.EngineManager;
import org.norveria.wae.webpage.WebPage;

/**
 * 获取验证码图片，交给WAESupport.setVerificationCode
 */
public class GetVerificationCode extends WebPage {

	@Override
	public void onStart() {
		uri = getHtmlValue("veriCodeUri");
		type = RequestType.GET;
	}

	@Override
	public void onSuccess(InputStream stream) {
		EngineManager.getInstance().getWaeSupport()
				.setVerificationCode(Drawable.createFromStream(stream, "veriCode"));
	}

	@Override
	public void onSuccess(Document document) {
	}
}
