/*
 * Shows a feedback form with email, name and message fields plus send and close buttons, sized
 * like the other dialogs (full width unless isDeviceLarge is true). Send encodes the three fields
 * as a query string and opens the feedback web address with it through PlatformService.openURL. It
 * then dismisses the form, notifies ScreenLevelClear.onDissMissFeedBack and shows a thank-you
 * message box. Close only notifies and dismisses. Both buttons use their own anonymous listeners
 * rather than the dialog's onClick.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.taltavik.cookingrestaurant.R;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.platform.PlatformService;

public class FeedBack extends Dialog implements android.view.View.OnClickListener {
	Context context;
	int ID;
	Button sendButton;
	Typeface face;
	EditText emailTextView;
	EditText nameTextView;
	EditText messageTextView;
	Button closeButton;

	public FeedBack(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());

		if (!context.getResources().getBoolean(R.bool.isDeviceLarge)) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		face = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

		emailTextView = (EditText) findViewById(R.id.editTextEmail);
		nameTextView = (EditText) findViewById(R.id.editName);
		messageTextView = (EditText) findViewById(R.id.editMessage);
		sendButton = (Button) findViewById(R.id.sendButton);
		closeButton = (Button) findViewById(R.id.cancelButton);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String body = messageTextView.getText().toString();
				String name = nameTextView.getText().toString();
				String email = emailTextView.getText().toString();
				Uri.Builder builder = new Uri.Builder();
				builder.appendQueryParameter("name", name);
				builder.appendQueryParameter("email", email);
				builder.appendQueryParameter("message", body);
				String parameters = builder.build().getEncodedQuery();
				PlatformService.openURL("https://www.studio.example/misc/sendmail.php?" + parameters);
				dismiss();
				ScreenLevelClear.onDissMissFeedBack();

				PlatformService.showMessageBox("Alpha Guns 2", "Thank you for your feedback :) ");
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenLevelClear.onDissMissFeedBack();
				dismiss();
			}
		});

	}

	/**
	 * Left empty; it only satisfies the OnClickListener interface the class declares, since both
	 * buttons have their own listeners.
	 */
	@Override
	public void onClick(View arg0) {

	}

}
