/*
 * Startup screen that asks whether to play with sound. Both buttons launch LRSGGame with a boolean
 * "sound" extra, true for the yes button and false for the no button, and then close this
 * activity.
 */
package com.valmetor.game.uc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.anddev.andengine.ui.activity.BaseActivity;

public class SoundActivity extends BaseActivity{

	private Button mButton;
	private Button mButton1;
	private ImageView img; 
	private LinearLayout layout;
	private Animation animation; 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound);
		animation = AnimationUtils.loadAnimation(this, R.anim.fade);
		mButton =(Button)findViewById(R.id.sound_yes_btn);
		mButton1 = (Button) findViewById(R.id.sound_no_btn);
		img = (ImageView) findViewById(R.id.anim_img);
		layout = (LinearLayout) findViewById(R.id.sound_layout1);
		// The animated image starts hidden and the choice layout starts shown.
		img.setVisibility(View.INVISIBLE);
		layout.setVisibility(View.VISIBLE); 
		// Both listeners share this one Intent, so it must be built before either can fire, and
		// each sets the "sound" extra just before its launch.
		intent1 = new Intent(this,LRSGGame.class);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent1.putExtra("sound", true);
				startActivity(intent1 );
				// Finishing removes the prompt from the back stack, so pressing Back in the game
				// does not return here.
				SoundActivity.this.finish();
			}
		});
		
		mButton1.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View arg0) {

				intent1.putExtra("sound", false);
				startActivity(intent1 );
				SoundActivity.this.finish();
			}
		});
		
		
	}
	private Intent intent1;
}
