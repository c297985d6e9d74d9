/*
 * Shows a title-less prediction dialog with a title, a credit line and a sign image. The yes and
 * no buttons are exposed through getters, so the caller attaches their click handlers and fills
 * the texts through the setters.
 */
package com.cynoren.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynoren.app.R;

public class Prediction_Dialog extends Dialog {

	private Button yesBtn, noBtn;

	private TextView titleTxt;
	private TextView creditTxt;

	private ImageView signImg;

	public Prediction_Dialog(Activity activity) {
		super(activity);

		// Android requires window features to be requested before setContentView adds content, so
		// this order must stay.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prediction);
		yesBtn = (Button) this.findViewById(R.id.yesBtn);
		noBtn = (Button) this.findViewById(R.id.noBtn);
		titleTxt = (TextView) this.findViewById(R.id.sign_title);
		creditTxt = (TextView) this.findViewById(R.id.creditTxt);
		signImg = (ImageView) this.findViewById(R.id.signImg);
	}

	public Button getYesBtn() {
		return yesBtn;
	}

	public Button getNoBtn() {
		return noBtn;
	}

	public void setTitleTxt(String title) {
		titleTxt.setText(title);
	}

	public void setCreditTxt(String credit) {
		creditTxt.setText(credit);
	}

	public void setSignImg(int img) {
		signImg.setImageResource(img);
	}

}
