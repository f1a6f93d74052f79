/*
 * Shows tender invitations in two tabs: "Latest Tender", grouped under each ministry, and "Other",
 * filtered by a ministry chosen from a spinner. onCreate reads the language setting, builds the
 * views, then loadData checks the SIM and runs version and membership checks on a worker thread.
 * That thread either fetches data from the server before showing it (empty ministry cache) or
 * shows the cached rows and refreshes in the background. Worker results reach the UI thread as
 * message types handled by myHandler. Each redraw first purges expired tenders and their cached
 * image files. A row click travels through the static etmListener to onViewClick, which opens the
 * tender image.
 */
package com.sm3.eTrade.Tender;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sm3.Phone.MyPhoneCall;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTm.Controller.ImageReloader;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.ETrade;
import com.sm3.eTrade.R;
import com.sm3.eTrade.Setting;
import com.sm3.myCom.Adapter.MySpinnerAdapter;
import com.sm3.myCom.Adapter.ZawgyiFontArrayAdapter;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.Listener.ETMListener;
import com.sm3.myCom.ui.MyTextView;
import com.sm3.rms.ETmDBControl;

import java.io.File;

public class ShowTender extends Activity implements ETMListener
{
	private ETmDBControl dbcontrol;

	/**
	 * langIndex is 0 or 1 and picks the entry of each two-language string array. TENDER_IMG_CACHE
	 * is the column of a tender row set that holds the encrypted cached-image path.
	 */
	private int langIndex, 
				ministryPosition, TENDER_IMG_CACHE=2;
	/**
	 * The arrays are column-major: the first index is a field and the second a row, so
	 * ministries[1] holds the names and ministries[0].length is the row count. status comes from
	 * checkMember and vStatus from checkVersion.
	 */
	private String[][] ministries,
						status=null, vStatus;
	private Dialog pDialog;
	private TextView lblTender;
	private Spinner spinMinistries;
	private ListView latestLstV,otherLstV;
	private LinearLayout llOther;
	private MyTextView[] titles;
	private Typeface zawgyi_font;
	private Handler mh;
	/**
	 * Static so row views can reach the live activity. onDestroy clears it only if it still points
	 * at this instance, so an old instance being destroyed does not wipe a newer one's
	 * registration.
	 */
	protected static ETMListener etmListener;
	/**
	 * isInitMinistry starts false, so every spinner selection, the first one after the adapter is
	 * set included, rebinds the "Other" list.
	 */
	private boolean isInitMinistry=false,isNeedActivityFinish,isContinue;
	/**
	 * Message codes posted to mh by worker threads and UI code; each value is handled by one case
	 * in myHandler.
	 */
	private final int TYPE_LOAD_DATA = 0, TYPE_LOAD_BG_DATA = 1, TYPE_SIM_ERR=2,
					TYPE_VERSION_NOT_OK=3,TYPE_ERROR=4,TYPE_NO_PERMISSION=5,TYPE_NO_DATA=6;
	private int SPINNER_FONT_SIZE=18;
	private MySpinnerAdapter adpMinistries;
	/**
	 * One row set per ministry, indexed like ministries. Columns: [0] id, [1] title, [2] encrypted
	 * cache path, [3] encrypted image URL, [4] time in milliseconds.
	 */
	private String[][][] tender;
	/**
	 * Key under which a granted permission is stored in ETrade.spfCheck.
	 */
	private String checkName="Tender";
	/**
	 * Selected tab: 0 shows the latest list, any other value shows the "Other" panel.
	 */
	private int curPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before load, because loadTitle and the dialogs index string arrays with
		// langIndex.
		checkLanguage();
		loadFullScreen();
		load();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (etmListener == this)
			etmListener = null;
	}

	private void loadFullScreen()
	{
		setContentView(R.layout.tender);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
//	Only Check Myanmar or English
	private void checkLanguage()
	{
		// A stored language of 0 gives langIndex 0; any other value gives 1.
		SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, Context.MODE_PRIVATE);
		if (spfSetting.getInt(Setting.spfLanguage, 0) == 0)
			langIndex = 0;
		else
			langIndex = 1;
	}
	
	private void load()
	{
		etmListener=this;
		zawgyi_font=myFont.getZawgyiTypeface(this);
		// Created on the UI thread, so the handler's messages run there. It must exist before
		// loadData starts the worker that posts to it.
		mh = new myHandler();
		if (ETmRegister.efc == null)
			ETmRegister.efc = new ETmFileController(this);
		
		// checkVersion reads ETrade.spfApp and the permission step writes ETrade.spfCheck, so both
		// must be set before loadData.
		if (ETrade.spfCheck == null)
			ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName, 0);
		if (ETrade.spfApp == null)
			ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, 0);
		
		dbcontrol = ETmRegister.efc.getDBControl(this);
		
		// Divider heights scale with it, e.g. a density of 2 gives 12-pixel dividers.
		int scaleDensity=ETmRegister.efc.getScaleDensity(this);
//		Set Title
		loadTitle();
		latestLstV=(ListView) findViewById(R.id.TenderLstV);
		latestLstV.setDividerHeight(scaleDensity*6);
		// Returning true for ACTION_DOWN consumes that event in the listener, so the ListView's
		// own onTouchEvent does not receive it. Other actions pass through.
		latestLstV.setOnTouchListener(new ListView.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(android.view.View v, android.view.MotionEvent event)
		    {
		        int action = event.getAction();
		        return (action == MotionEvent.ACTION_DOWN);
		    }
	    });
		// Assigns otherLstV, which the next line uses. It relies on zawgyi_font being set above.
		loadOtherTenderViews();
		otherLstV.setDividerHeight(scaleDensity*6);
		
		// The screen starts on the latest tab, matching curPosition 0 set in loadTitle.
		latestLstV.setVisibility(View.VISIBLE);
		llOther.setVisibility(View.GONE);
		loadData();
	}

	private void loadTitle()
	{
		
		((TextView)findViewById(R.id.categoryName)).setText(getResources().getStringArray(langIndex == 0 ? R.array.MainMenu_Mm : R.array.MainMenu_Eng)[7]);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// The listener is attached before any addTab. Adding the first tab to an empty TabLayout
		// selects it and fires onTabSelected while latestLstV is still null, so the null check
		// skips that early call.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
					if(latestLstV != null)
					{
						curPosition = tab.getPosition();
						showSelectedData();
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab)
				{
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab)
				{
				}
		});

		// A second title strip of MyTextViews runs alongside the TabLayout. Both set curPosition
		// and call showSelectedData.
		LinearLayout ll=(LinearLayout) findViewById(R.id.TenderTitleLl);
		ll.removeAllViews();
		String[] title ={"Latest Tender",  "Other"};
		int l=title.length;
		titles = new MyTextView[l];
		for (int i=0; i < l; i++)
		{
			titles[i] = new MyTextView(this);
			titles[i].setText(myFont.changeText(title[i]));

			tabLayout.addTab(tabLayout.newTab().setText(title[i]));

			titles[i].setPadding(10,15,10,15);
			titles[i].setGravity(Gravity.CENTER);
			titles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
			// The click handler reads this index back to set curPosition.
			titles[i].setPosition(i);
			// Zero width with weight 1 splits the strip equally between the two titles.
			titles[i].setLayoutParams( new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1));
			titles[i].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectTitle((MyTextView)v);
						curPosition=((MyTextView)v).getPosition();
						showSelectedData();
					}
				});
			// Pre-selects the first title with the same colour and style that selectItem applies.
			if (i == 0)
			{
				curPosition=i;
				titles[i].setBackgroundColor(0xff92278f);
				titles[i].setTextAppearance(this, R.style.MyTextStyle);
			}
			ll.addView(titles[i]);
		}
		
	}

	private void selectItem(MyTextView myV)
	{
		 myV.setBackgroundColor(0xff92278f);
		 myV.setTextAppearance(this, R.style.MyTextStyle);
	}

    /**
     * Clears every title before highlighting one, so only a single title looks selected.
     */
    private void selectTitle(MyTextView myV)
	{
		deselectAllTitle();
		selectItem(myV);
	}

	private void deselectAllTitle()
	{
		int l=titles.length;
		for (int i=0; i < l; i++)
		{
			titles[i].setBackgroundColor(0xffffffff);
			titles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
	    }
    }

	private void loadOtherTenderViews()
	{
		llOther=(LinearLayout) findViewById(R.id.TenderOtherLlMain);
		lblTender=(TextView) findViewById(R.id.TenderOtherLblTender);
		lblTender.setTypeface(zawgyi_font);
		TextView lblDropdown=(TextView) findViewById(R.id.TenderOtherLblDropMinistry);
		lblDropdown.setTypeface(zawgyi_font);
		spinMinistries=(Spinner) findViewById(R.id.TenderOtherSpinMinistry);
		// setAdapter in setOtherTenderData makes the spinner report its first selection here,
		// which fills otherLstV with that ministry's tenders.
		spinMinistries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> adpV, View v, int position, long id)
				{
					ministryPosition = position;
					if (isInitMinistry)
						isInitMinistry = false;
					else
					{
						if (tender != null)
						{
							// The label shows the selected ministry's tender count, e.g. 5 rows
							// give " (5)". The suffix is empty when the position is past the end
							// of tender.
							String countSuffix=tender != null && ministryPosition < tender.length ?" (" + tender[ministryPosition][0].length + ")" : "";
							lblTender.setText(myFont.changeText(getResources().getString(R.string.LblTender))
																				 + countSuffix);
							setListData(otherLstV, tender[ministryPosition]);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adpV)
				{
				}
			});

		otherLstV=(ListView) findViewById(R.id.TenderOtherLstV);
		otherLstV.setOnTouchListener(new ListView.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(android.view.View v, android.view.MotionEvent event)
		    {
		        int action = event.getAction();
		        return (action == MotionEvent.ACTION_DOWN);
		    }
	    });
	}

	/**
	 * Runs after each load and on each tab change. Expired rows are purged first, so the counts
	 * below exclude them.
	 */
	private void showSelectedData()
    {
		deleteData();
		int ministryCnt = dbcontrol.getTotalRows(ETmDBControl.MINISTRY),
			tenderCnt = dbcontrol.getTotalRows(ETmDBControl.TENDER_INVITATION);
		// Either table being empty finishes the activity through TYPE_NO_DATA with
		// isNeedActivityFinish set.
		if (ministryCnt < 1 || tenderCnt < 1)
		{
			isNeedActivityFinish = true;
			mh.sendEmptyMessage(TYPE_NO_DATA);
		}
		else
		{
			isNeedActivityFinish = false;
			if (curPosition == 0)
				setLatestTenderData();
			else
			    setOtherTenderData();
		}
    }

	private void loadData()
	{
		MyPhoneCall phonecall=new MyPhoneCall(this);
		if (!phonecall.isAvaliablePhoneCall())
		{
			mh.sendEmptyMessage(TYPE_SIM_ERR);
		}
		else 
		{
			// The tables are created if missing so that the later row counts and queries have
			// tables to read.
			if (!dbcontrol.isExistTable(ETmDBControl.MINISTRY))
            {
				dbcontrol.createMinistryTable();
			}
				
			if (!dbcontrol.isExistTable(ETmDBControl.TENDER_INVITATION))
            {
			    dbcontrol.createTenderInvitation();
            }
			
			// The dialog cannot be cancelled, so it stays up until a handler case calls
			// stop_wait_screen.
			start_wait_screen();
			new Thread(new Runnable()
			{
				public void run()
				{
					// isContinue becomes false only when the server reports an update link with
					// ALLOW "0". The worker then stops and the handler shows the forced-update
					// dialog.
					checkVersion();
					if (isContinue)
					{
						checkMember();
						int ministryCnt = dbcontrol.getTotalRows(ETmDBControl.MINISTRY);
						
						// A null membership result is tolerated only when ministries are already
						// cached. Otherwise TYPE_ERROR shows a connection error and finishes.
						if (status == null)
						{
							if (ministryCnt < 1)
							{
							    mh.sendEmptyMessage(TYPE_ERROR);
							    return;
							}
                        }
                        else
                        {
							try
							{
								// A numeric first cell means access is granted and is recorded as
								// CHECKED. Any other text is the error message shown by
								// showErrMsg.
								Integer.parseInt(status[0][0]);
								ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
							}
							catch (NumberFormatException e)
							{
								mh.sendEmptyMessage(TYPE_NO_PERMISSION);
								return;
							}
					}
					
					// With an empty cache it fetches and then shows the data. Otherwise it shows
					// the cached rows at once and refreshes in the background (TYPE_LOAD_BG_DATA).
					if (ministryCnt < 1)
					    requestNewData();
					else
						mh.sendEmptyMessage(TYPE_LOAD_BG_DATA);
				}
				}
			}).start();
		}
	}
	
	private void setLatestTenderData()
	{
		// mvTime comes from the newest TENDER_INVITATION time through moveBackDay(...,3). The
		// latest and other queries both take it, so the two tabs share one cutoff.
		long mvTime=ETmRegister.efc.moveBackDay(dbcontrol.getMaxTimeInTable(ETmDBControl.TENDER_INVITATION),3);
		ministries = dbcontrol.getLatestMinistry(mvTime);
		tender=dbcontrol.getLatestTenderInvitation(mvTime);
		// isNeedActivityFinish is false on this path, so TYPE_NO_DATA hides both lists instead of
		// finishing.
		if (ministries == null || tender == null)
			mh.sendEmptyMessage(TYPE_NO_DATA);
		else
		{
			latestLstV.setVisibility(View.VISIBLE);
			llOther.setVisibility(View.GONE);
			// Uses the grouped mode of MyListAdapter: one row per ministry, with that ministry's
			// tenders nested inside it.
			MyListAdapter myAdapter=new MyListAdapter(this,ministries,tender);
			latestLstV.setAdapter(myAdapter);
		}
		
	}
	
	private void setOtherTenderData()
	{
		long mvTime=ETmRegister.efc.moveBackDay(dbcontrol.getMaxTimeInTable(ETmDBControl.TENDER_INVITATION),3);
		ministries = dbcontrol.getOtherMinistry(mvTime);
		tender=dbcontrol.getOtherTenderInvitation(mvTime);
		
			if (ministries == null || tender == null)
				mh.sendEmptyMessage(TYPE_NO_DATA);
			else
			{
			llOther.setVisibility(View.VISIBLE);
			latestLstV.setVisibility(View.GONE);
			// Counts tender[0], the first ministry's rows, because the spinner starts at position
			// 0.
			lblTender.setText(myFont.changeText(getResources().getString(R.string.LblTender))
												 + " (" + tender[0][0].length + ")");

			adpMinistries = new MySpinnerAdapter(this, ministries[1],SPINNER_FONT_SIZE);

			spinMinistries.setAdapter(adpMinistries);
		}
	}

	/**
	 * Called only from worker threads. It saves ministries, then tenders, then posts
	 * TYPE_LOAD_DATA so the UI redraws from the refreshed tables. A finishing activity skips the
	 * requests.
	 */
	private void requestNewData()
    {
		if (!isFinishing())
		{
			ETmRegister.efc.requestMinistryAndSave(this, "GetTenderCat_Type");
			ETmRegister.efc.requestTender_InvitationAndSave(this, "GetTender_Type");
			mh.sendEmptyMessage(TYPE_LOAD_DATA);
		}
	}

	/**
	 * Finds tenders expired relative to the start of the current day. For each, it deletes the
	 * cached image file at the decrypted path in column [1], then deletes the row by the id in
	 * column [0].
	 */
	private void deleteData()
    {
		String[][] expTender = dbcontrol.getExpiredTender(ETmRegister.efc.getDate_StartTime(System.currentTimeMillis()));
		int l = expTender!=null?expTender[0].length:0;
		String pswd = getResources().getString(R.string.pswdS);
		for (int i = 0; i < l;i++)
		{
			String cacheLink=ETmRegister.efc.decryptData(expTender[1][i],pswd);
			File f=new File(cacheLink);
			if (f.exists())
				f.delete();
			dbcontrol.deleteDataByID(ETmDBControl.TENDER_INVITATION,Integer.parseInt(expTender[0][i]));
		}
    }
 
    private void setListData(ListView lstV, String[][] tenderInfo)
	{
		MyListAdapter adp = new MyListAdapter(this,tenderInfo);
		lstV.setAdapter(adp);
	}
	
	/**
	 * isContinue is reset to true first, so only a blocking version result stops loading. An empty
	 * link marks the version as checked and later launches skip the request. A null or empty
	 * result sets no flag, so the check repeats next time.
	 */
	private void checkVersion()
	{
		isContinue = true;
		if (!ETrade.spfApp.getBoolean(ETmRegister.SPF_VERSION_CHECK, false))
		{
			vStatus = ETmRegister.efc.checkVersion(this);
			if (vStatus != null && vStatus[0].length > 0)
			{
				if (!vStatus[ETmRegister.LINK][0].equals(""))
				{
					if (vStatus[ETmRegister.ALLOW][0].equals("0"))
						isContinue = false;
					else
						isContinue = true;
					mh.sendEmptyMessage(TYPE_VERSION_NOT_OK);
				}
				else
					ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
			}
		}
	}

	/**
	 * ALLOW "0" gives a blocking dialog: Update opens the download page and Exit finishes the
	 * activity. Any other ALLOW value gives a dismissible dialog, and loading goes on behind it.
	 */
	private void showVersionMsg()
	{
		if (vStatus[ETmRegister.ALLOW][0].equals("0"))
		{
			String btnCExitLbl="Exit";
			final Dialog vDialog=ETmRegister.efc.versionDialog(this, getResources().getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl,zawgyi_font);
			vDialog.show();

			Button btnUpdate=(Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View p1)
					{
						ETmRegister.efc.goDownloadPg(ShowTender.this,vStatus[ETmRegister.LINK][0]);
					}
				});

			Button btnCExit=(Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
			btnCExit.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View p1)
					{
						vDialog.dismiss();
						finish();
					}
				});
		}
		else
		{
			String btnCExitLbl="Cancel";
			final Dialog vDialog=ETmRegister.efc.versionDialog(this, getResources().getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl,zawgyi_font);
			vDialog.show();

			Button btnUpdate=(Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View p1)
					{
						vDialog.dismiss();
						ETmRegister.efc.goDownloadPg(ShowTender.this,vStatus[ETmRegister.LINK][0]);
					}
				});

			Button btnCExit=(Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
			btnCExit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View p1)
					{
						vDialog.dismiss();
					}
				});
		}
	}

	private void checkMember()
	{
		// The result is read by the worker in loadData and by showErrMsg.
		status = ETmRegister.efc.checkUserValidation(this,7);
	}
	
	private void showErrMsg()
	{
		// langIndex 1 shows status[0][0] and langIndex 0 shows status[1][0].
		String errText;
		if (langIndex==1)
			errText = status[0][0];
		else
			errText = status[1][0];

		Dialog dialog = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
		dialog.show();
	}

	private void start_wait_screen()
	{
		pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true, false);
	}

	//	Stops the progress dialog
	private void stop_wait_screen()
	{
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}
 
 	/**
 	 * Every UI change driven by the worker threads happens here on the UI thread.
 	 */
 	private class myHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
            {
                case TYPE_LOAD_DATA:
					stop_wait_screen();
					showSelectedData();
					break;
				case TYPE_LOAD_BG_DATA:
					stop_wait_screen();
					showSelectedData();
					// Cached data is already shown at this point. requestNewData then posts
					// TYPE_LOAD_DATA, which redraws with the fresh rows.
					new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								requestNewData();
							}
						}).start();
					break;
				case TYPE_SIM_ERR:
					stop_wait_screen();
					ETmRegister.efc.showSIMErrMsg(ShowTender.this, zawgyi_font);
					break;
				case TYPE_VERSION_NOT_OK:
					stop_wait_screen();
					showVersionMsg();
					break;
				// After the connection-error toast the activity closes.
				case TYPE_ERROR:
						stop_wait_screen();
						ETmRegister.efc.customToast(ShowTender.this, getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex], zawgyi_font).show();
						finish();
					break;
				case TYPE_NO_PERMISSION:
					stop_wait_screen();
					showErrMsg();
					break;
 				// isNeedActivityFinish, set in showSelectedData, decides the outcome: an empty
 				// table closes the activity, while an empty query result only hides both lists.
 				case TYPE_NO_DATA:
					ETmRegister.efc.customToast(ShowTender.this, getResources().getStringArray(R.array.NoDataLbls)[langIndex], zawgyi_font).show();
					if (isNeedActivityFinish)
						finish();
					else
					{
						latestLstV.setVisibility(View.GONE);
						llOther.setVisibility(View.GONE);
					}
					break;
			}
		}
	}
	
	/**
	 * Works in one of two modes set by its constructor: grouped by ministry (latest) or a flat
	 * tender list (other). The base class gets an empty array sized to the row count.
	 */
	private class MyListAdapter extends ZawgyiFontArrayAdapter
	{
		/**
		 * Caches one built view per position. views[0] serves the latest mode and views[1] the
		 * other mode. convertView is ignored, so each row is inflated only once per adapter.
		 */
		private final View[][] views = new View[2][];
		private String[][] rowInfo;
		private String[][][] ministryTenders;
		private int TYPE_LATEST_TENDER = 1, TYPE_OTHER_TENDER = 2, listType;
		
		public MyListAdapter(Activity activity, String[][] tenderInfo)
		{
			super(activity, new String[tenderInfo!=null?tenderInfo[0].length:0]);
			rowInfo=tenderInfo;
			listType=TYPE_OTHER_TENDER;
			views[1]=new View[tenderInfo!=null?tenderInfo[0].length:0];
		}
		
		public MyListAdapter(Activity activity, String[][] ministries, String[][][] tenderInfo)
		{
			super(activity, new String[ministries!=null?ministries[0].length:0]);
			rowInfo=ministries;
			ministryTenders=tenderInfo;
			listType = TYPE_LATEST_TENDER;
			views[0]=new View[ministries!=null?ministries[0].length:0];
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			if (listType == TYPE_LATEST_TENDER)
			{
				if(views[0][position]==null)
		    		views[0][position]=getExpandableLikeView(position, activity.getLayoutInflater());
				view=views[0][position];
			}
			else
			{
				if(views[1][position]==null)
		    		views[1][position]=get2row_1ImgFrontView(activity.getLayoutInflater(),position, rowInfo);
				view=views[1][position];
			}
			
			return view;
		}
		
		/**
		 * Inflates a ministry header titled from rowInfo[1] and adds one child row for each tender
		 * of that ministry.
		 */
		private View getExpandableLikeView(int position, LayoutInflater inflater)
		{
			View row=inflater.inflate(R.layout.latest_tender, null);
			TextView lblTitle=(TextView)row.findViewById(R.id.LatestTenderLblTitle);
			lblTitle.setText(myFont.changeText(rowInfo[1][position]));
			lblTitle.setTypeface(zawgyi_font);
			
			LinearLayout ll=(LinearLayout) row.findViewById(R.id.LatestTenderLlChild);
			ll.removeAllViews();
			// ministryTenders is indexed like the ministry rows. A null entry shows the ministry title with
			// no tenders under it.
			int l = ministryTenders[position] != null ?ministryTenders[position][0].length : 0;
			for (int i=0; i < l; i++)
			{
				ll.addView(get2row_1ImgFrontView(inflater, i, ministryTenders[position]));
			}
			return row;
		}
		
		private View get2row_1ImgFrontView(LayoutInflater inflater, final int itemPosition, final String[][] info)
		{
			View childV=inflater.inflate(R.layout.row2_img1front,null);
			TextView lbl1=(TextView) childV.findViewById(R.id.R2Img1FLbl1);
			TextView lbl2=(TextView) childV.findViewById(R.id.R2Img1FLbl2);
			
			lbl1.setText(myFont.changeText(info[1][itemPosition]));
			// Column [4] holds milliseconds and is shown in "d.M.yyyy HH:mm" format.
			lbl2.setText(ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(info[4][itemPosition]),"d.M.yyyy HH:mm",false));
			lbl1.setTypeface(zawgyi_font);
			lbl2.setTypeface(zawgyi_font);
			
			LinearLayout ll=(LinearLayout) childV.findViewById(R.id.R2Img1FLlLabels);
			ll.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View p1)
					{
						// Goes through the static listener, which load set to the current
						// ShowTender, so the click reaches onViewClick.
						etmListener.onViewClick(TYPE_LINEAR_LAYOUT, itemPosition, info);
					}
				});
			
			return childV;
		}
	}
	
	
	/**
	 * Decrypts the cached-image path from the tender row. If no file is there, it decrypts the URL
	 * in column [3] and starts a download that receives the row id, table name and target folder.
	 * ShowTenderImage is then opened with the path, whether or not the file exists yet.
	 */
	@Override
	public void onViewClick(int viewType, int position, String[][] info)
	{
		if (viewType == TYPE_LINEAR_LAYOUT)
		{
			String imageLink = ETmRegister.efc.decryptData(info[TENDER_IMG_CACHE][position], getResources().getString(R.string.pswdS));
			File f = new File(imageLink);
			
			if (!f.exists())
			{
				String imageURL = ETmRegister.efc.decryptData(info[3][position], getResources().getString(R.string.pswdS));

				ETmRegister.efc.imageDownloader.downloadImage(this, imageURL, new String[]
						{info[0][position], ETmDBControl.TENDER_INVITATION, ETmRegister.efc.cachePath + "/" + ETmRegister.efc.Tender_image + "/", ImageReloader.TYPE_RELATIVE_LAYOUT+""}, null);
			}
			Intent intent = new Intent(this, ShowTenderImage.class);
			intent.putExtra("ShowTenderImgInfo", imageLink);
			startActivity(intent);
		}
	}
}
