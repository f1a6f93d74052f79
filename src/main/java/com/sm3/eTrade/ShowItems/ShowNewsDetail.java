/*
 * Shows one news item passed in as a string array extra. The title, body and time fill text views
 * in a custom font, and the image is fetched on a background thread. onCreate reads the extra,
 * sets the layout, then binds views and data. If the image entry is non-empty, run() builds a
 * bitmap, either straight from an http URL or by downloading an encrypted file into the cache and
 * decrypting it. It then posts to the handler so setImage updates the view on the UI thread. The
 * shared file controller in ETmRegister is created here if it is absent.
 */
package com.sm3.eTrade.ShowItems;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.R;
import com.sm3.myCom.Font.myFont;

import java.io.File;

public class ShowNewsDetail extends Activity implements Runnable {

	private TextView txtTitle;
	private TextView txtDate;
	private TextView txtBd;
	private ImageView imgV;

	private Typeface zawgyi_font;

	private String[] newsInfo;

	/**
	 * Indexes into newsInfo, so the sender must order the array as title, body, image, time.
	 */
	private int TITLE = 0;
	private int BODY = 1;
	private int IMAGE = 2;
	private int TIME = 3;

	private String FILE_SPERATOR = "/";

	private Handler mh;
	private Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before load, because setData reads newsInfo.
		loadExtra();
		loadFullScreen();
		load();
	}

	private void loadFullScreen() {
		setContentView(R.layout.news_detail);
	}

	private void loadExtra() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			newsInfo = b.getStringArray("NewsInfo");
		}
	}

	private void load() {
		zawgyi_font = myFont.getZawgyiTypeface(this);
		// Created on the main thread, so its messages are handled there.
		mh = new myHandler();
		if (ETmRegister.efc == null) {
			ETmRegister.efc = new ETmFileController(this);
		}
		loadTxtVs();
		loadImgV();
		setData();
	}

	private void loadTxtVs() {
		txtTitle = (TextView) findViewById(R.id.NewsDetailLblTitle);
		txtDate = (TextView) findViewById(R.id.NewsDetailLblDate);
		txtBd = (TextView) findViewById(R.id.NewsDetailLblBdTxt);
		txtTitle.setTypeface(zawgyi_font);
		txtDate.setTypeface(zawgyi_font);
		txtBd.setTypeface(zawgyi_font);
	}

	private void loadImgV() {
		imgV = (ImageView) findViewById(R.id.NewsDetailImgV);
		// Hidden until setImage has a bitmap, so a missing or failed image leaves no empty space.
		imgV.setVisibility(View.GONE);
	}

	private void setData() {
		setTexts(newsInfo[TITLE], newsInfo[BODY], newsInfo[TIME]);
		if (newsInfo[IMAGE] != null && !newsInfo[IMAGE].equals("")) {
			new Thread(this).start();
		}
	}

	private void prepareImage() {
		// Full http URLs are loaded directly; any other value is a file name appended to the
		// ImageLink resource and cached under the cache directory.
		if (newsInfo[IMAGE].startsWith("http://")) {
			bmp = ETmRegister.efc.getImgFromURL(newsInfo[IMAGE]);
		} else {
			downloadImage(newsInfo[IMAGE],
					getResources().getString(R.string.ImageLink), getCacheDir()
							+ FILE_SPERATOR
							+ getResources().getString(R.string.ImageCacheLink));
			bmp = ETmRegister.efc.getDecryptImg(this, getCacheDir()
					+ FILE_SPERATOR
					+ getResources().getString(R.string.ImageCacheLink)
					+ newsInfo[IMAGE]);
		}
	}

	private void setImage() {
		if (bmp == null) {
			imgV.setVisibility(View.GONE);
		} else {
			imgV.setImageBitmap(bmp);
			imgV.setVisibility(View.VISIBLE);
		}
	}

	private void setTexts(String title, String bd, String date) {
		title = title.replaceAll("\r", "");
		bd = bd.replaceAll("\r", "");
		txtTitle.setText(myFont.changeText(title));
		txtDate.setText(myFont.changeText(date));
		txtBd.setText(myFont.changeText(bd));
	}

	/**********************************************************************************
	 * Preparation Methods
	 */
	private void downloadImage(String imgName, String path, String photoSaveLink) {
		if (!imgName.equals("") && imgName != null) {
			File imgFile = new File(getCacheDir() + FILE_SPERATOR
					+ getResources().getString(R.string.ImageCacheLink)
					+ imgName);
			// Downloads only when no cached copy exists, so reopening the same item reuses the
			// file.
			if (!imgFile.exists()) {
				new File(photoSaveLink).mkdirs();
				ETmRegister.efc.downloadImgFromURL(path + imgName, imgName,
						photoSaveLink,
						getResources().getString(R.string.pswdS));
			}
		}
	}

	@Override
	public void run() {
		prepareImage();
		// The bitmap was built off the UI thread; the empty message hands control back to the main
		// looper for setImage.
		mh.sendEmptyMessage(0);
	}

	class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			setImage();
		}
	}
}
