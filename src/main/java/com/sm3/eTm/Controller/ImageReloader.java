/*
 * Decrypts a cached image on a worker thread and passes it to a handler that sets it on an
 * ImageView. The handler sizes the view from the file controller's measurements and centres it
 * horizontally in a linear or a relative layout. run stores the view and bitmap in the handler's
 * fields, then sends a message carrying the layout type in arg1 and the size in its data;
 * handleMessage reads those fields. The no-argument constructor only creates a handler, which
 * other classes fetch through getHandler.
 */
package com.sm3.eTm.Controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sm3.eTrade.ETmRegister;

public class ImageReloader extends Thread {

	public static final int TYPE_RELATIVE_LAYOUT = 2;
	public static final int TYPE_LINEAR_LAYOUT = 4;
	
	private String imageCacheLink;
	private Context context;
	private int layoutType;
	private ImageView imgMap;

	private myHandler mh;
	
	protected myHandler getHandler(){
		return mh;
	}
	
	public ImageReloader(){
		this.mh = new myHandler();
	}
	
	public ImageReloader(Context context, ImageView imgMap,String imageCacheLink, int layoutType){
		
		super();
		this.context = context;
		this.imageCacheLink = imageCacheLink;
		this.imgMap = imgMap;
		this.layoutType = layoutType;
		
		// A no-argument Handler binds to the looper of the thread running this constructor, so
		// handleMessage runs there and not on the thread that runs run.
		mh = new myHandler();
		
		// The shared file controller is created on first use because run calls it to decrypt and
		// measure the image.
		if (ETmRegister.efc == null){
			ETmRegister.efc = new ETmFileController(context);
		}
		
	}
	@Override
	public void run() {
		super.run();
		// Decrypt the Image File And Get Image
		Message msg = new Message();
		
		/* Set Image Map To ImageView */
		mh.curImgMap = imgMap;
		mh.bmp = ETmRegister.efc.getDecryptImg(context, imageCacheLink);
		
		int[] size= ETmRegister.efc.getBitmapSize(context, mh.bmp);
		Bundle extra = new Bundle();
		
		extra.putIntArray("ImageSize", size);
		msg.setData(extra);
		msg.arg1 = layoutType;
		
		mh.sendMessage(msg);
		 
	}


class myHandler extends Handler{

	protected Bitmap bmp;
	protected ImageView curImgMap;

	@Override
	public void handleMessage(Message msg) {
		if (curImgMap != null && bmp != null){
			curImgMap.setImageBitmap(bmp);
			
			Bundle extra = msg.getData();
			
			if (extra != null ){
				
				int[] imgSize = extra.getIntArray("ImageSize");
				curImgMap.setAdjustViewBounds(true);
				
				// Any other layout type, including TYPE_RELATIVE_LAYOUT, falls through to relative
				// layout params.
				if (msg.arg1 == TYPE_LINEAR_LAYOUT){
					
					LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams (imgSize[0], imgSize[1]);
					llLp.gravity = Gravity.CENTER_HORIZONTAL;
					curImgMap.setLayoutParams(llLp);
					
				}else{
					
					RelativeLayout.LayoutParams rlLp1 = new RelativeLayout.LayoutParams (imgSize[0], imgSize[1]);
					rlLp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
					curImgMap.setLayoutParams(rlLp1);
					
				}
				
				curImgMap.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
			}

            System.gc();
		}
	}
	
}


}
