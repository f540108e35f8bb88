/*
 * Lets the user change a mix's playback tempo by turning a record image with a finger. onCreate
 * sets value bounds from the mix's BPM kind (steady, building or varying) and shows the stored
 * setting. It then either downloads the mix artwork in a background task or goes straight to
 * laying out the disc. Touch moves become angles around the record's centre, and each turn of more
 * than 30 degrees since the last step moves the shown value by one. Each step is sent to the play
 * activity and saved as a percentage. The shown text is the only store of the current value and is
 * parsed back on every step, so its format ("N", "Varies N%" or "Builds N%") must match that
 * parsing.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.RMRPlayActivity;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class SetBpmDialog extends Dialog implements android.view.View.OnClickListener{
	private RMRPlayActivity activity;
	private RMRMix rmrMix;
	private TextView fixedBpmValue;
	/**
	 * For a steady mix these are BPM values; for building or varying mixes they are percentages
	 * from -10 to 50. If the mix is none of the three, both stay 0.
	 */
	private int maxBpmValue, minBpmValue;
	private OnDialogDismiss listener;
	private boolean bpmVaries = false, bpmBuilds = false;
	private ImageView mixImage, record;
	private Matrix matrix, mixMatrix;
	private Bitmap imageOriginal, imageOriginalMix, imageScaled, imageScaledMix;
	private boolean[] quadrantTouched;
	/**
	 * Zero means the view is not measured yet; the layout listeners check this so they scale and
	 * centre the bitmaps on the first measured pass.
	 */
	private int recordHeight, recordWidth, mixImageHeight, mixImageWidth;
	private RelativeLayout loading;
	
	public SetBpmDialog(RMRPlayActivity activity, RMRMix rmrMix){
		super(activity, R.style.DialogSlideAnim);
		this.activity=activity;
		this.rmrMix=rmrMix;
	}
	
	public void setOnDismissListener(OnDialogDismiss listener){
		this.listener=listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.activity_set_bpm);
		Typeface boldTypeFace = FontLoader.getTypeFace(activity, "SourceSansPro-Regular");
		Typeface regularTypeFace = FontLoader.getTypeFace(activity, "SourceSansPro-Light");
		loading = (RelativeLayout) findViewById(R.id.loading);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.getIndeterminateDrawable().setColorFilter(0xFFE18D3C, PorterDuff.Mode.MULTIPLY);
		LinearLayout cancelButton=(LinearLayout) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		TextView screenTitle = (TextView) findViewById(R.id.screen_title);
		// The longer title and the header appear only until the manual tutorial preference is set.
		if(!RMRPreferences.getSeenManualTutorial(activity)){
			screenTitle.setText(activity.getString(R.string.set_bpm_dialog_title));
			TextView headerTitle = (TextView) findViewById(R.id.header);
			headerTitle.setVisibility(View.VISIBLE);
		}else{
			screenTitle.setText("Set BPM");	
		}
		fixedBpmValue=(TextView) findViewById(R.id.fixed_bpm_value);
		fixedBpmValue.setTypeface(regularTypeFace);
		float bpmSetting = RMRPreferences.getBpmSetting(activity);
		if(RMRUtils.hasSteadyBpm(rmrMix)){
			// Integer arithmetic truncates: a BPM of 125 gives min 125 - 12 = 113 and max 125 + 62
			// = 187.
			int bpm = Integer.parseInt(rmrMix.getMixBpm().trim());
			minBpmValue = bpm-((bpm*10)/100);
			maxBpmValue = bpm+((bpm*50)/100);
		}else if(RMRUtils.hasBuildingBpm(rmrMix)){
			minBpmValue = -10;
			maxBpmValue = 50;
			bpmBuilds = true;
		}else if(RMRUtils.hasVaryingBpm(rmrMix)){
			minBpmValue = -10;
			maxBpmValue = 50;
			bpmVaries = true;
		}
		// The stored setting is a percent offset from the mix's base tempo, and 0 means unchanged.
		if(bpmSetting != 0){
			if(RMRUtils.hasSteadyBpm(rmrMix)){
				// A setting of 10 with base BPM 120 gives 1.1 * 120 = 132, and the "#" pattern
				// shows it as a whole number.
				float fixedRate = ((bpmSetting/100)+1) * Float.parseFloat(rmrMix.getMixBpm().trim());
				DecimalFormat df = new DecimalFormat("#");
				fixedBpmValue.setText(String.valueOf(df.format(fixedRate)));
			}else if(bpmVaries){
				fixedBpmValue.setText("Varies "+Math.round(bpmSetting)+"%");
			}else if(bpmBuilds){
				fixedBpmValue.setText("Builds "+Math.round(bpmSetting)+"%");
			}
		}else{
			if(bpmVaries){
				fixedBpmValue.setText("Varies 0%");
			}else if(bpmBuilds){
				fixedBpmValue.setText("Builds 0%");
			}else{
				fixedBpmValue.setText(rmrMix.getMixBpm().trim());
			}
		}
		TextView fixedBpm=(TextView) findViewById(R.id.fixed_bpm_label);
		fixedBpm.setTypeface(boldTypeFace);
		TextView resetButton=(TextView) findViewById(R.id.reset_bpm_button);
		resetButton.setOnClickListener(this);
		TextView setRate=(TextView) findViewById(R.id.set_play_mix_button);
		setRate.setOnClickListener(this);
		mixImage = (ImageView) findViewById(R.id.mix_image);
		record = (ImageView) findViewById(R.id.record);
		// When online, the disc is set up only after the artwork task finishes; offline, the mix
		// image is never set.
		if(RMRUtils.hasNetworkConnection(activity)) {
			BitmapWorkerTask task=new BitmapWorkerTask();
			task.execute();
		} else {
			getRotatingDisc();
		}
	}
	
	/**
	 * Each call replaces the disc matrix and zeroes the stored sizes, so any rotation is discarded
	 * and the listener below rescales on the next layout. It also installs a fresh touch listener,
	 * which restarts the angle tracking.
	 */
	private void getRotatingDisc() {
		recordHeight=0;
	    recordWidth=0;
		matrix = new Matrix();
		quadrantTouched = new boolean[] { false, false, false, false, false };
		imageOriginal = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bpm_record);
		record.setOnTouchListener(new MyOnTouchListener());
		
		record.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (recordHeight == 0 || recordWidth == 0) {
					recordHeight = record.getHeight();
					recordWidth = record.getWidth();
					Matrix matrix = new Matrix();
					// Both axes scale to the view's shorter side: a 400x300 view and a 600x600
					// bitmap give 0.5, a 300x300 bitmap, then dx = 200 - 150 = 50 and dy = 0.
					float scale = Math.min(recordWidth, recordHeight) / (float)imageOriginal.getWidth();
					float scale2 = Math.min(recordWidth, recordHeight) / (float)imageOriginal.getHeight();
					matrix.postScale(scale, scale2);
					imageScaled = Bitmap.createBitmap(imageOriginal , 0 , 0, imageOriginal.getWidth(), imageOriginal.getHeight(), matrix, false);
					float dx = (recordWidth/2) - (imageScaled.getWidth()/2);
					float dy = (recordHeight/2) - (imageScaled.getHeight()/2);
					SetBpmDialog.this.matrix.postTranslate(dx, dy);
					record.setImageBitmap(imageScaled);
					record.setImageMatrix(SetBpmDialog.this.matrix);
					record.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}
	
	private void getRotatingImage() {
		mixImageHeight=0;
		mixImageWidth=0;
		mixMatrix = new Matrix();
		if(imageOriginalMix!=null) {
			mixImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Only the first layout pass with nonzero sizes scales and centres the
					// artwork.
					if (mixImageHeight == 0 || mixImageWidth == 0) {
						mixImageHeight = mixImage.getHeight();
						mixImageWidth = mixImage.getWidth();
						Matrix matrix = new Matrix();
						float scale = Math.min(mixImageWidth, mixImageHeight) / (float)imageOriginalMix.getWidth();
						float scale2 = Math.min(mixImageWidth, mixImageHeight) / (float)imageOriginalMix.getHeight();
						matrix.postScale(scale, scale2);
						imageScaledMix = Bitmap.createBitmap(imageOriginalMix , 0 , 0, imageOriginalMix.getWidth(), imageOriginalMix.getHeight(), matrix, false);
						float dx = (mixImageWidth/2) - (imageScaledMix.getWidth()/2);
						float dy = (mixImageHeight/2) - (imageScaledMix.getHeight()/2);
						mixMatrix.postTranslate(dx, dy);
						mixImage.setImageBitmap(imageScaledMix);
						mixImage.setImageMatrix(mixMatrix);
					}
				}
			});
		}
	}
	
	/**
	 * startAngle holds the angle of the previous touch event, and referenceAngle holds the angle
	 * where the value last stepped.
	 */
	private class MyOnTouchListener implements View.OnTouchListener {
		private double startAngle;
		private double referenceAngle=0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					for (int i = 0; i < quadrantTouched.length; i++) {
						quadrantTouched[i] = false;
					}
					startAngle = getAngle(event.getX(), event.getY());
					referenceAngle=startAngle;
					break;
				case MotionEvent.ACTION_MOVE:
					// The two loops bring the change since the last event into the range -180 to
					// 180. From 350 to 10, the current angle becomes 370, so the move counts as 20
					// degrees rather than 340.
					double currentAngle = getAngle(event.getX(), event.getY());
					while (currentAngle - startAngle > 180) currentAngle -= 360;
					while (startAngle - currentAngle > 180) currentAngle += 360;
					// Angles grow counterclockwise, so a positive difference is a clockwise finger
					// turn; a positive postRotate also turns clockwise on screen, so the disc
					// follows the finger.
					rotateImage((float) (startAngle - currentAngle));
					if(!bpmVaries && !bpmBuilds) {
						// Clockwise raises the BPM and counterclockwise lowers it. Both bounds are
						// exclusive: with min 108 and max 180, the value stays between 109 and
						// 179.
						if(((startAngle - currentAngle)>0) && (Integer.parseInt(fixedBpmValue.getText().toString())+1<maxBpmValue)) {
							if(referenceAngle-currentAngle>30) {
								fixedBpmValue.setText(Integer.toString(Integer.parseInt(fixedBpmValue.getText().toString())+1));
								sendTempoUpdate();
								referenceAngle=currentAngle;
							}
						}else if(((startAngle - currentAngle)<0) && ((Integer.parseInt(fixedBpmValue.getText().toString())-1)>minBpmValue)) {
							if(referenceAngle-currentAngle<-30) {
								fixedBpmValue.setText(Integer.toString(Integer.parseInt(fixedBpmValue.getText().toString())-1));
								sendTempoUpdate();
								referenceAngle=currentAngle;
							}
						}
					}else{
						// In percent mode the number is the second word without its "%", and the
						// bounds are inclusive, so the value stays between -10 and 50.
						if(((startAngle - currentAngle)>0) && (Integer.parseInt(fixedBpmValue.getText().toString().split(" ")[1].replace("%",""))+1<=maxBpmValue)) {
							if(referenceAngle-currentAngle>30) {
								String text = !bpmVaries ? "Builds" : "Varies";
								fixedBpmValue.setText(text+" "+Integer.toString(Integer.parseInt(fixedBpmValue.getText().toString().split(" ")[1].replace("%",""))+1)+"%");
								sendTempoUpdate();
								referenceAngle=currentAngle;
							}
						}else if(((startAngle - currentAngle)<0) && ((Integer.parseInt(fixedBpmValue.getText().toString().split(" ")[1].replace("%",""))-1)>=minBpmValue)) {
							if(referenceAngle-currentAngle<-30) {
								String text = !bpmVaries ? "Builds" : "Varies";
								fixedBpmValue.setText(text+" "+Integer.toString(Integer.parseInt(fixedBpmValue.getText().toString().split(" ")[1].replace("%",""))-1)+"%");
								sendTempoUpdate();
								referenceAngle=currentAngle;
							}
						}
					}
					// Updating startAngle on every move keeps the next unwrap relative to the
					// latest position.
					startAngle = currentAngle;
					break;
			}
			// Returning true claims the gesture so later move events reach this listener.
			return true;
		}
	}
	
	/**
	 * Both images turn about their view centres; the mix image turns only once its artwork has
	 * loaded.
	 */
	private void rotateImage(float degrees) {
		matrix.postRotate(degrees, recordWidth/2, recordHeight/2);
		record.setImageMatrix(matrix);
		if(imageOriginalMix!=null) {
			mixMatrix.postRotate(degrees, mixImageWidth/2, mixImageHeight/2);
			mixImage.setImageMatrix(mixMatrix);
		}
	}

	/**
	 * Moves the origin to the record's centre with y pointing up and returns degrees
	 * counterclockwise from the right. A touch straight above the centre gives asin(1) = 90, and
	 * one straight below gives 360 - 90 = 270. A touch down-left at 45 degrees gives 180 - (-45) =
	 * 225.
	 */
	private double getAngle(double xTouch, double yTouch) {
		double x = xTouch - (recordWidth / 2d);
		double y = recordHeight - yTouch - (recordHeight / 2d);

		switch (getQuadrant(x, y)) {
			case 1:
				return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			case 2:
			case 3:
				return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
			case 4:
				return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			default:
				return 0;
		}
	}

	/**
	 * Points on an axis go to the quadrant with the non-negative side, so the default branch in
	 * getAngle is never reached.
	 */
	private static int getQuadrant(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}
	
	/**
	 * A steady mix sends the percent change from its base BPM: showing 132 over a base of 120
	 * gives (12 / 120) * 100 = 10. The beat mode is set before the tempo is applied, and the value
	 * saved here is what onCreate reads back as the setting.
	 */
	private void sendTempoUpdate() {
		float tempo = 0;
		if(!bpmVaries && !bpmBuilds) {
			tempo = (float) (((Integer.parseInt(fixedBpmValue.getText().toString())) - (Integer.parseInt(rmrMix.getMixBpm().trim())))/(float)(Integer.parseInt(rmrMix.getMixBpm().trim()))*100);
		}else{
			tempo = Integer.parseInt(fixedBpmValue.getText().toString().split(" ")[1].replace("%", ""));
		}
		activity.setMyBeatMode(1,rmrMix);
		activity.updateTempo(tempo);
		RMRPreferences.setBpmSetting(activity, tempo);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.cancel_button:
				// Cancel still applies and saves the current value before it notifies the listener
				// and closes.
				sendTempoUpdate();
				if(listener!=null) {
					listener.onDialogDismiss();
				}
				onBackPressed();
				break;
			case R.id.reset_bpm_button:
				if(bpmVaries){
					fixedBpmValue.setText("Varies 0%");
				}else if(bpmBuilds){
					fixedBpmValue.setText("Builds 0%");
				}else{
					fixedBpmValue.setText(rmrMix.getMixBpm().trim());
				}
				// Re-running disc setup resets the disc's rotation to match the reset value.
				getRotatingDisc();
				sendTempoUpdate();
				break;
			case R.id.set_play_mix_button:
				sendTempoUpdate();
				if(listener!=null) {
					listener.onDialogDismiss();
				}
				dismiss();
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the dialog without sending a tempo update or calling the dismiss listener.
		dismiss();
	}
	
	/**
	 * Shows the spinner and downloads the mix artwork into imageOriginalMix on a background
	 * thread. Back on the UI thread it hides the spinner and sets up both images. If the download
	 * fails, imageOriginalMix stays null, so the mix image is neither scaled nor rotated.
	 */
	private class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		    URL url;
		    URLConnection connection = null;
		    InputStream in = null;
			try {
				url = new URL(rmrMix.getMixArt());
				connection = url.openConnection();
			    in = connection.getInputStream();
			    imageOriginalMix = BitmapFactory.decodeStream(in);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try { in.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				// Only HTTP connections have a disconnect call; other URL connection types are
				// left to the stream close above.
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			getRotatingImage();
			getRotatingDisc();
		}
		
	}
}
