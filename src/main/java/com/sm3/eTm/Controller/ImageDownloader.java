package com.sm3.eTm.Controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.sm3.R;
import com.sm3.eTrade.ETmRegister;
import com.sm3.rms.ETmDBControl;

import java.util.Vector;

/**
 * Download queue kept in four parallel Vectors. One index names the same job in each of them, so
 * they must always be added to and removed from together.
 */
public class ImageDownloader implements Runnable{
	
	private int index;
	private Vector<Activity> activities = new Vector<Activity>();
	private Vector<ImageView> imageViews = new Vector<ImageView>();
	private Vector<String[]> imageInfos = new Vector<String[]>();
	private Vector<String> imageLinks = new Vector<String>();
	
	private Thread t = new Thread(this);
	
	/**
	 * The handler is created while this object is built and binds to that thread's Looper. Build
	 * this on the UI thread, since the handler updates views.
	 */
	private ImageReloader.myHandler mh = new ImageReloader().getHandler();

	public ImageDownloader() {
		super();
	}
	
	/**
	 * Synchronized with the worker's removals and its check for a next job, so a repeated link
	 * finds its job where it stands and a new job is never left without a worker.
	 */
	public synchronized void downloadImage(Activity activity, String imageLink, String[] imageInfo, ImageView imgV){
		
		if (activity != null){
			
			// A repeated link only replaces the target of the queued job and is not queued twice.
			if (imageLinks.contains(imageLink)){
				
				int jobIndex = imageLinks.indexOf(imageLink);
				
				activities.set(jobIndex, activity);
				imageViews.set(jobIndex, imgV);
				imageInfos.set(jobIndex, imageInfo);
			}else{

				activities.add(activity);
				imageViews.add(imgV);
				imageLinks.add(imageLink);
				imageInfos.add(imageInfo);

				// At most one worker runs. A new job starts a worker only when none is alive, and
				// the worker begins at that job.
				if (! t.isAlive()){
					
					index = imageLinks.indexOf(imageLink);
					t = new Thread(this);
					
					t.start();
				}
			}
		}
	}

	@Override
	public void run() {
		
		String imgLink;
		Bitmap bmp;
		Activity activity;
		ImageView imgV;
		String[] imageInfo;
		
		while (hasJob()){
			
			activity = activities.get(index);
			
			if (activity == null){
				
				index = removeDataAndResetIndex(index);
				
			}else{

				imgV = imageViews.get(index);
				// These are read before removal, since removing a job shifts every later job down.
				imageInfo= imageInfos.get(index);
				
				
				// download() reads the job at index, so it must run before that job is removed.
				if ((imgLink = download(activity)) != null && !imgLink.equalsIgnoreCase("Not Connected")){
					
					index = removeDataAndResetIndex(index);
					
						/* Decrypt the Image File And Get Image */
						bmp = ETmRegister.efc.getDecryptImg(activity,imgLink );
						
						/* Set Image Map To ImageView */
						parseViewToHandler(activity,Integer.parseInt(imageInfo[3]), bmp, imgV);
					
				}else if (imgLink == null){
					
					// A job whose activity is finishing, whose download fails or that finds no network
					// is dropped, so it keeps no activity and the jobs behind it are still served.
					index = removeDataAndResetIndex(index);
					
				}else{
					
					// Without a connection the loop stops, and the remaining jobs wait until a new
					// link starts a worker.
					synchronized (this) { t = new Thread(this); }
					break;
				}
			}

		}
		
	}

	/**
	 * Whether a job is left for the worker. A worker that finds none leaves t an unstarted thread
	 * under the same lock as downloadImage, so a job queued while it ends starts a new worker.
	 */
	private synchronized boolean hasJob() {
		
		if (imageLinks.size() > 0 && index < imageLinks.size()) return true;
		t = new Thread(this);
		return false;
	}

	/**
	 * Always returns 0, so the worker restarts from the first remaining job.
	 */
	private synchronized int removeDataAndResetIndex(int index) {
		
		this.activities.remove(index);
		this.imageViews.remove(index);
		this.imageLinks.remove(index);
		this.imageInfos.remove(index);
		
		return 0;
	}

	/**
	 * Returns null when the activity is finishing or no network is active, "Not Connected" when
	 * the network is not connected, and otherwise the result of downloadImgFromURL.
	 */
	private String download(Activity activity){
		
		String imageCacheLink = null;
		if (activity != null && !activity.isFinishing()){
		
			String link = this.imageLinks.get(index);
			// imgInfo[0] and [1] go to updateImageLinkByID, [2] is the cache directory, and [3] is
			// the layout type.
			String[] imgInfo = this.imageInfos.get(index);
			
			/* Encrypt Link After That Store in DB */
			String pswd = activity.getResources().getString(R.string.pswdS);
			ETmDBControl dbcontrol = ETmRegister.efc.getDBControl(activity);
			
			
			/* Check Network State */
			ConnectivityManager cntMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo nwInfo = cntMgr.getActiveNetworkInfo();
	        
	        if (nwInfo != null){
	        
	        	NetworkInfo.State networkStates = nwInfo.getState();
	        
		        if (networkStates != NetworkInfo.State.CONNECTED){
		        	
		            imageCacheLink = "Not Connected";
	        	}else{
	    	
					/* Take File Name From URL */
					String imageName = ETmRegister.efc.getFileNameFromURL(link);
					
					/* Download the Image into the Cache */		
					imageCacheLink = ETmRegister.efc.downloadImgFromURL(link,imageName,imgInfo[2],pswd);
					
					if (imageCacheLink != null && !imageCacheLink.equals("")){
						/* Encrypt the Data */
						
						imageName = ETmRegister.efc.encryptData(imageCacheLink,pswd);
						link = ETmRegister.efc.encryptData(link,pswd);
						/* Update Link in Database */
						dbcontrol.updateImageLinkByID(imgInfo[1], imgInfo[0], new String[] { imageName, link});
					}
						
		        }
	        }
		        
		}
        return imageCacheLink;
       
	}
	
	private void parseViewToHandler(Context context,int layoutType, Bitmap bmp, ImageView imgV){
		
		if (imgV != null && bmp != null){
		
			Message msg = new Message();
			
			int[] size= ETmRegister.efc.getBitmapSize(context, bmp);
			
			Bundle extra = new Bundle();
			extra.putIntArray("ImageSize", size);
			
			msg.setData(extra);
			msg.arg1 = layoutType;
			
			// The handler's fields are set on its own thread just before each message is handled,
			// so a later job can't overwrite them while this message waits.
			mh.post(new Runnable() {
				@Override
				public void run() {
					mh.curImgMap = imgV;
					mh.bmp = bmp;
					mh.handleMessage(msg);
				}
			});
			
		}
	}
	
}
