/*
 * Shows one promotion image, read from a file whose path comes in the intent extras. The image is
 * scaled to fit 90% of the screen, with a close button that is moved to its top-right corner
 * before the first draw. Clicking the image, or the optional label, opens the store page for the
 * ad id; closing by button or back runs a transition. Each of these paths notifies
 * AdPlugin.listener when it is set. All of them go through finish, which deletes the image file
 * unless the keep-file extra is nonzero.
 */
package com.calvonia.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevio.puzzlegame.dnmquest.StringResolver;
import com.calvonia.adplugincore.AdPlugin;
import com.calvonia.adplugincore.ResourceHelper;

import java.io.File;

public class PromotionActivity extends Activity {
	private String imagePath;
	private String adId;
	private int keepFile = 0;
	private int showLabel = 0;
	/**
	 * Ratio of displayed size to bitmap size, set in onCreate and used to size the label; it stays
	 * 1.0 when the bitmap fails to decode.
	 */
	private float scale = 1.0f;

	private void onCloseClicked() {
		finish();
		overridePendingTransition(0, ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""),
				StringResolver.resolve("")));
		if (AdPlugin.listener != null) {
			AdPlugin.listener.onPromotionImageClosed();
		}
	}

	/**
	 * Unlike closing, this path sets no exit transition, and the listener gets two callbacks: the
	 * click, then the ad id.
	 */
	private void onAdClicked() {
		PromotionHelper.openAppStoreUrl(this, adId);
		this.finish();
		if (AdPlugin.listener != null) {
			AdPlugin.listener.onPromotionImageClicked();
			AdPlugin.listener.onPromotionImageClickUrl(adId);
		}
	}

	@Override
	public void finish() {
		// Every exit in this class calls this, so the image file is removed on close, back and ad
		// click alike.
		if (keepFile == 0) {
			new File(imagePath).delete();
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""),
				StringResolver.resolve("")));
		if (AdPlugin.listener != null) {
			AdPlugin.listener.onPromotionImageClosed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId = ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""),
				StringResolver.resolve(""));
		setContentView(layoutId);

		this.imagePath = this.getIntent().getStringExtra(StringResolver.resolve(""));
		this.adId = this.getIntent().getStringExtra(StringResolver.resolve(""));
		// Missing int extras default to 0, which means the file is deleted and the label is
		// hidden.
		this.keepFile = this.getIntent().getIntExtra(StringResolver.resolve(""), 0);
		this.showLabel = this.getIntent().getIntExtra(StringResolver.resolve(""), 0);

		assert this.imagePath != null;
		assert adId != null;

		int adImageId = ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""),
				StringResolver.resolve(""));
		final ImageView imageView = (ImageView) findViewById(adImageId);
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// This is the bounding box: on a 1080x1920 screen it is 972x1728.
		int imageUseWidth = (int) (screenWidth * 0.9);
		int imageUseHeight = (int) (screenHeight * 0.9);
		Bitmap bitmap = PromotionHelper.decodeSampledBitmap(this.imagePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// fit the image into 90% of the screen, keeping its aspect ratio
			if ((float) imageUseWidth * bitmap.getHeight() / bitmap.getWidth() < (float) imageUseHeight) {
				// Wide image, e.g. 600x400 in 972x1728: 972*400/600 = 648 < 1728, so the image
				// becomes 972x648 and scale = 648/400 = 1.62.
				imageUseHeight = (int) ((float) imageUseWidth * bitmap.getHeight() / bitmap.getWidth());
				scale = imageUseHeight / (float) bitmap.getHeight();
			} else {
				// Tall image, e.g. 400x1200: 972*1200/400 = 2916 is not below 1728, so width =
				// 1728*400/1200 = 576 and scale = 1.44.
				imageUseWidth = (int) ((float) imageUseHeight * bitmap.getWidth() / bitmap.getHeight());
				scale = imageUseWidth / (float) bitmap.getWidth();
			}
			FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(imageUseWidth, imageUseHeight);
			adParams.gravity = Gravity.TOP;
			// With TOP gravity, these margins centre the image: (1080-972)/2 = 54 left and
			// (1920-648)/2 = 636 top.
			adParams.leftMargin = (screenWidth - imageUseWidth) / 2;
			adParams.topMargin = (screenHeight - imageUseHeight) / 2;
			imageView.setLayoutParams(adParams);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAdClicked();
			}
		});

		int closeButtonId = ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""),
				StringResolver.resolve(""));
		final ImageView closeButton = (ImageView) findViewById(closeButtonId);
		// This is a first placement at the image's bottom-left, sized one eighth of the fitted
		// width; the pre-draw listener replaces it.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(imageUseWidth / 8, imageUseWidth / 8);
		closeParams.gravity = Gravity.BOTTOM;
		closeParams.leftMargin = (screenWidth - imageUseWidth) / 2;
		closeParams.bottomMargin = (screenHeight - imageUseHeight) / 2;
		closeButton.setLayoutParams(closeParams);

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCloseClicked();
			}
		});

		// Without a bitmap, the box's own size is used, so the ratio test below keeps the full 90%
		// box.
		int imageHeight = bitmap != null ? bitmap.getHeight() : imageUseHeight;
		int imageWidth = bitmap != null ? bitmap.getWidth() : imageUseWidth;
		// once the button is measured, move it to the top right corner of the image
		closeButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ImageView button = (ImageView) findViewById(closeButtonId);
				// The listener is removed first, because setLayoutParams triggers another pass
				// that would run this again.
				button.getViewTreeObserver().removeOnPreDrawListener(this);

				Display display = PromotionActivity.this.getWindowManager().getDefaultDisplay();
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();
				int imageUseWidth = (int) (screenWidth * 0.9);
				int imageUseHeight = (int) (screenHeight * 0.9);
				// The fit is recomputed from the current display, and here the button side is one
				// eighth of the unfitted box width: 972/8 = 121.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageUseWidth / 8, imageUseWidth / 8);
				if ((float) imageUseWidth * imageHeight / imageWidth < (float) imageUseHeight) {
					imageUseHeight = (int) ((float) imageUseWidth * imageHeight / imageWidth);
				} else {
					imageUseWidth = (int) ((float) imageUseHeight * imageWidth / imageHeight);
				}
				params.gravity = Gravity.TOP;
				// The button's measured width is subtracted so its right edge meets the image's
				// right edge: 54 + 972 - 121 = 905.
				params.leftMargin = (screenWidth - imageUseWidth) / 2 + imageUseWidth - button.getWidth();
				params.topMargin = (screenHeight - imageUseHeight) / 2;
				button.setLayoutParams(params);
				return true;
			}
		});

		int pressButtonId = ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""),
				StringResolver.resolve(""));
		ImageView pressButton = (ImageView) findViewById(pressButtonId);
		pressButton.setVisibility(View.GONE);

		int labelId = ResourceHelper.getResourceId(getApplicationContext().getPackageName(), StringResolver.resolve(""),
				StringResolver.resolve(""));
		TextView descView = (TextView) findViewById(labelId);
		// The label view is optional in the layout; when it is absent, this step is skipped.
		if (descView != null) {
			if (showLabel == 0) {
				descView.setVisibility(View.GONE);
			} else {
				// Example: 1080/(600/1.6) = 2.88, so the label is scaled by 1.62/2.88 = 0.5625.
				// Label clicks act like image clicks.
				float scale2 = screenWidth / (imageWidth / 1.6f);
				descView.setScaleX(scale / scale2);
				descView.setScaleY(scale / scale2);
				descView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onAdClicked();
					}
				});
			}
		}
	}
}
