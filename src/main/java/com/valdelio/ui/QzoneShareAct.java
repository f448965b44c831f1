/*
 * Reuses the whole QweiboShareAct screen and changes only the title text and the share call.
 */
package com.valdelio.ui;

import com.valdelio.R;

/**
 * Shares the typed text to Qzone, titled with the app's name.
 */
public class QzoneShareAct extends QweiboShareAct {

	@Override
	protected String getShareTitle() {
		return "分享到QQ空间";
	}

	@Override
	protected void share(String openid, String accessToken, String text) {
		// Writes the title and the text into SlideShelfAct's static fields before sharing, so
		// those fields keep the last shared values afterwards.
		SlideShelfAct.PARAM_TITLE = getString(R.string.app_name);
		SlideShelfAct.PARAM_COMMENT = text;
		SlideShelfAct.mTencent.shareToQzone(openid, accessToken, SlideShelfAct.PARAM_TITLE,
				SlideShelfAct.PARAM_COMMENT, this);
	}
}
