package com.sm3.eTrade.Tender;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.R;

/**
 * Shows the tender image cached encrypted at the path in the "ShowTenderImgInfo" extra. While
 * the download that ShowTender queued has not yet saved the file, it tries again every second.
 */
public class ShowTenderImage extends Activity implements Runnable
{
	private static final int RETRY_DELAY = 1000;
	private String imageLink;
	private ImageView imgV;
	private Handler mh = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_image);
		imgV = (ImageView) findViewById(R.id.TenderImgV);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			imageLink = b.getString("ShowTenderImgInfo");
		}
		if (ETmRegister.efc == null) {
			ETmRegister.efc = new ETmFileController(this);
		}
		run();
	}

	@Override
	public void run()
	{
		// A missing or half-written file decrypts to null; the next try comes a second later.
		Bitmap bmp = ETmRegister.efc.getDecryptImg(this, imageLink);
		if (bmp != null) {
			imgV.setImageBitmap(bmp);
		} else if (!isFinishing()) {
			mh.postDelayed(this, RETRY_DELAY);
		}
	}

	@Override
	protected void onDestroy()
	{
		mh.removeCallbacks(this);
		super.onDestroy();
	}
}
