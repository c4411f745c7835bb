/*
 * Keeps a single, lazily created progress dialog with a title, message, percentage bar and a
 * hidden "Hide" button. The static showProgressBar and hideProgressBar post their work to the UI
 * thread. show and dismiss guard against a finishing or destroyed Activity and against repeated
 * calls. hideProgressBar also drops the instance, so the next show builds a fresh dialog with the
 * layout's default texts.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AndroidProgressDialogBox extends Dialog implements View.OnClickListener {
	private Context context;

	private String packageName;

	private Typeface face;
	private Interpolator interpolator;
	private TextView titleTextView, messageTextView, progressText;
	private ProgressBar progressBar;
	private Button button;
	private Handler handler;

	/**
	 * Holds the current dialog; when it is null, the next getInstance call builds one from
	 * ExtensionManager.context.
	 */
	public static AndroidProgressDialogBox instance;

	public static void init(){
		// Discards the reference without dismissing, so a dialog that is still open stays on
		// screen.
		instance = null;
	}

	public static AndroidProgressDialogBox getInstance(){
		if(instance == null){
			instance = new AndroidProgressDialogBox((Context)ExtensionManager.context);
		}
		return instance;
	}

	private AndroidProgressDialogBox(Context context) {
		super(context);
		setCancelable(false);
		this.context = context;
		interpolator = new LinearInterpolator();
		setCanceledOnTouchOutside(false);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_progres_dialog_box);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());

		//This makes the dialog take up the full width
		if(!context.getResources().getBoolean(R.bool.isDeviceLarge)){//Tab-Large, Tab-XLARGE
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		face = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
		titleTextView = (TextView) findViewById(R.id.title);
		messageTextView = (TextView) findViewById(R.id.message);
		progressText = (TextView) findViewById(R.id.progress);

		titleTextView.setTypeface(face, 1);
		progressText.setTypeface(face);
		messageTextView.setTypeface(face);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		button = (Button)findViewById(R.id.btn);
		button.setText("Hide");
		button.setTypeface(face);
		button.setOnClickListener(this);
		// The button starts invisible; its click only dismisses the dialog and keeps the instance.
		button.setVisibility(View.INVISIBLE);

		handler = new Handler();

	}

	public interface AndroidProgessListener{
		public void onButtonClicked(String title, String message, String button);
	}
	public AndroidProgessListener listener;
	public void setListener(AndroidProgessListener listener){
		// Stores the listener on the shared instance, creating that instance if needed, rather
		// than on this object.
		getInstance().listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if(button.getId() == id){
			dismiss();
		}
	}

	@Override
	public void show() {
		try {
			if (!((Activity) ExtensionManager.context).isFinishing()) {
				// isDestroyed exists only from API level 17, so older devices rely on the
				// isFinishing check alone.
				if (Build.VERSION.SDK_INT >= 17) {
					if (((Activity) ExtensionManager.context).isDestroyed()) {
						return;
					}
				}

				// Repeated show calls do nothing while the dialog is already up.
				if(isShowing()) return;

				super.show();
			}
		}catch (WindowManager.BadTokenException | IllegalStateException e){
			e.printStackTrace();
		}
	}

	public static void showProgressBar(){
		Utility.runOnUIThreadWithLogging("RI_showProgressBar", new Runnable() {
			@Override
			public void run() {
				AndroidProgressDialogBox.getInstance().show();
			}
		});
	}

	public static void showProgressBar(final String title, final String message){
		Utility.runOnUIThreadWithLogging("RI_showProgressBar_"+title, new Runnable() {
			@Override
			public void run() {
				AndroidProgressDialogBox.getInstance().show();
				// The texts are set right after show on the same instance, within one UI-thread
				// pass.
				AndroidProgressDialogBox.getInstance().titleTextView.setText(title);
				AndroidProgressDialogBox.getInstance().messageTextView.setText(message);
			}
		});
	}

	public static void hideProgressBar(){
		Utility.runOnUIThreadWithLogging("RI_hideProgressBar", new Runnable() {
			@Override
			public void run() {
				AndroidProgressDialogBox.getInstance().dismiss();
				// Dropping the instance means later calls build a new dialog against the current
				// context.
				AndroidProgressDialogBox.instance = null;
			}
		});
	}

	@Override
	public void dismiss() {
		try {
			if (((Activity) ExtensionManager.context).isFinishing()) {
				return;
			}

			if (Build.VERSION.SDK_INT >= 17) {
				if (((Activity) ExtensionManager.context).isDestroyed()) {
					return;
				}
			}

			// Returning when nothing is showing keeps hideProgressBar harmless if no dialog is on
			// screen.
			if (!isShowing()) return;

			super.dismiss();
		} catch(WindowManager.BadTokenException | IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void hide() {
		super.hide();
	}

	public void setProgress(int progress){
		if(progressBar == null) {
			Debug.print("Progress Dialog-> Progress bar is null");
			return;
		}
		try {
			progressBar.setProgress(progress);
			// For example, 42 sets the bar to 42 and the label to "42%".
			progressText.setText(progress + "%");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void logDebug(String log){
		Debug.print("Android Progress ---> "+log);
	}

}
