/*
 * Shows a titled message dialog with one button per option, using a font loaded from the app
 * assets. When a button is tapped, it plays the button animation and passes the dialog ID, the
 * tapped button's index and the stored parameters to GameGDX.instance.userSelectionReceived. It
 * then dismisses itself after a 100 ms wait on a new thread. The full constructor builds
 * everything at once. The Context-only and copy constructors set up only the views and font, with
 * no text, animation or buttons, so buildDialogBox must be called on them first. The copy
 * constructor takes only the other box's context, leaving ID at 0 and parameters null.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.cookingrestaurant.R;
import com.taltavik.platform.GameGDX;

public class DialogBox extends Dialog implements android.view.View.OnClickListener {
	Context context;
	int ID;
	String[] options;
	TextView titleTextView, messageTextView;
	Button[] buttons;
	Typeface face;
	Animation buttonAnimation;
	private String[] parameters;

	public DialogBox(int iD, Context context, String title, String message, String[] options, String[] pars) {
		super(context);
		ID = iD;
		this.context = context;
		this.parameters = pars;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_box);
		
		// Colour 0 has zero alpha, so the window background is transparent and only the layout's
		// own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());
		
		// Only devices whose isDeviceLarge resource is false get a full-width, content-height
		// window; large devices keep the default dialog size.
		if (!context.getResources().getBoolean(R.bool.isDeviceLarge)) {
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		face = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

		titleTextView = (TextView) findViewById(com.facebook.R.id.title);
		messageTextView = (TextView) findViewById(com.facebook.R.id.message);
		titleTextView.setTypeface(face, Typeface.BOLD);
		messageTextView.setTypeface(face);
		titleTextView.setText(title);
		messageTextView.setText(message);
		buttonAnimation = AnimationUtils.loadAnimation(context, com.taltavik.cookingrestaurant.R.anim.anim_button);
		buttons = new Button[options.length];
		this.options = options;
		createButtons();
	}

	public DialogBox(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_box);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		face = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

		titleTextView = (TextView) findViewById(com.facebook.R.id.title);
		messageTextView = (TextView) findViewById(com.facebook.R.id.message);
		titleTextView.setTypeface(face, Typeface.BOLD);
		messageTextView.setTypeface(face);
	}

	public DialogBox(DialogBox box) {
		this(box.context);
	}

	/**
	 * Inflates one button per option and appends it to the button panel; every button shares the
	 * same layout params, with 10-pixel margins and weight 0.5.
	 */
	private void createButtons() {
		LinearLayout buttonPanel = (LinearLayout) findViewById(com.facebook.R.id.buttonPanel);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.setMargins(10, 10, 10, 10);
		buttonLayoutParams.weight = .5f;

		buttons = new Button[options.length];
		for (int i = 0; i < options.length; i++) {
			buttons[i] = (Button) Button.inflate(context, R.layout.layout_button, null);
			// The view ID equals the option index, which lets onClick report the index: with
			// options {"Yes", "No"}, tapping No sends selection 1.
			buttons[i].setId(i);
			buttons[i].setTypeface(face);
			buttons[i].setText(options[i]);
			buttons[i].setLayoutParams(buttonLayoutParams);
			buttons[i].setOnClickListener(this);
			buttonPanel.addView(buttons[i]);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < buttons.length; i++) {
			if (id == buttons[i].getId()) {
				v.startAnimation(buttonAnimation);
				GameGDX.instance.userSelectionReceived(ID, i, parameters);
				
				// Dismiss after a short delay so the button animation can play
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// An interrupt only shortens the wait; the dialog is dismissed either
							// way.
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						dismiss();
					}
				}).start();
				
				break;
			}
		}
	}

	public void buildDialogBox(String title, String message, String[] options2) {
		titleTextView.setText(title);
		messageTextView.setText(message);
		// Loaded here because the Context-only constructor never loads the animation that onClick
		// plays.
		buttonAnimation = AnimationUtils.loadAnimation(context, com.taltavik.cookingrestaurant.R.anim.anim_button);
		buttons = new Button[options2.length];
		this.options = options2;
		createButtons();
	}

}
