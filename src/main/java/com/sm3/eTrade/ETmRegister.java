/*
 * Runs the app's launch gate: it reads the device details, checks the app version with the server,
 * and then either opens the main ETrade screen or shows a registration form. Slow work runs on a
 * worker thread that uses this activity as its Runnable. threadType, set just before each start,
 * picks the version check or the registration request, and each outcome comes back as a message to
 * myHandler on the main thread. The registered flag, the version code saved at registration and
 * the phone, SIM, IMEI and country-code values live in the RegisterSpf preferences. The stored
 * values are read back through decryptData and compared with the live device values on each
 * launch.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sm3.GetData.GetDataWithKSoap2;
import com.sm3.Phone.MyPhoneCall;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.myCom.Font.myFont;

/**
 * Serves as both the screen and the Runnable for its own worker threads, so run() and the UI
 * callbacks share the fields below. Each thread is started only after threadType has been set.
 */
public class ETmRegister extends Activity implements Runnable{

	/**
	 * Shared codes: CHECK_VERSION and REGISTERED select the work in run(). REGISTERED, VERSION_OK,
	 * VERSION_NOT_OK and NO_CONNECTION are also the Message.what values that myHandler switches
	 * on.
	 */
	private final int 			CHECK_VERSION = 0, REGISTERED = 1, VERSION_OK = 2, VERSION_NOT_OK = 3, NO_CONNECTION = 4;
	/**
	 * Indices into two arrays: NETWORK_LOC to IMEI_ID pick entries of info, and ALLOW and LINK
	 * pick rows of result, whose first cell is read. ALLOW and NETWORK_LOC share the value 0 but
	 * index different arrays.
	 */
	public static int			NETWORK_LOC = 0, PH_NUM = 1, SIM_ID = 2, IMEI_ID = 3, ALLOW = 0, LINK = 1;
	/**
	 * Name of the preference file and the keys used in it. FromWebView and Cur_Version are written
	 * below as literal keys instead.
	 */
	public static String 		SPF_REGISTER_NAME = "RegisterSpf",
								SPF_NETWORK_LOC = "CountryCode", SPF_COUNTRY_CODE = "CountryCodeDigit",
								SPF_PH_NUM = "Phone", SPF_SIM_ID = "SIM", SPF_IMEI = "IMEI",
								SPF_VERSION_CHECK = "VersionChecked", SPF_REGISTERED = "Registered";
	/**
	 * Static and public, so it is replaced by a new controller each time onCreate runs.
	 */
	public static 	ETmFileController	efc;
	private MyPhoneCall 		myPhone;
	private ProgressDialog 	pDialog;
	private Button 				btnOK,btnClear;
	private EditText			txtCountryCode,txtPhone;
	private Handler mh;
	private Spinner				countrySpinner;
	/**
	 * cPosition is the last spinner position reported by the listener and is used directly as the
	 * row index into country_codes when registering.
	 */
	private int 				langIndex, threadType /** 0:Check Version, 1: Send Registration: **/, cPosition;
	private Typeface 			zawgyi_font;
	private SharedPreferences 	spfApp;
	/**
	 * Device details from getPhInfo, read by the NETWORK_LOC, PH_NUM, SIM_ID and IMEI_ID indices.
	 * Null means they could not be read, and it stops the launch flow in onCreate.
	 */
	private String[]			info;
	/**
	 * Used both as the SOAP method name and as the suffix added to the SOAPAction prefix resource.
	 */
	private String 				METHOD_SOAPACTION_POSTFIX = "Register";
	/**
	 * Server reply from the last version check. It stays null when the check returned nothing,
	 * which onResume tests before reading it.
	 */
	private String[][] 			result;

	/**
	 * Rows are looked up by matching the network location against column 1 or 2, and spinner
	 * position i is read as row i, so the spinner's entries are taken to follow this order.
	 * Lookups stop at the first match, so for a code listed twice, such as GB, the earlier row
	 * wins.
	 */
	private String[][] country_codes = {
		//Country Name , 2 letter Country Code, 3 letter Country Code, Country Code
		{"AFGHANISTAN","AF","AFG","93"},
		{"ALBANIA","AL","ALB","355"},
		{"ALGERIA (El Djaza\ufffdr)","DZ","DZA","213"},
		{"AMERICAN SAMOA","AS","ASM","1-684"},
		{"ANDORRA","AD","AND","376"},
		{"ANGOLA","AO","AGO","244"},
		{"ANGUILLA","AI","AIA","1-264"},
		{"ANTIGUA AND BARBUDA","AG","ATG","1-268"},
		{"ARGENTINA","AR","ARG","54"},
		{"ARMENIA","AM","ARM","7"},
		{"ARUBA","AW","ABW","297"},
		{"AUSTRALIA","AU","AUS","61"},
		{"AUSTRIA","AT","AUT","43"},
		{"AZERBAIJAN","AZ","AZE","994"},
		{"BAHAMAS","BS","BHS","1-242"},
		{"BAHRAIN","BH","BHR","973"},
		{"BANGLADESH","BD","BGD","880"},
		{"BARBADOS","BB","BRB","1-246"},
		{"BELARUS","BY","BLR","375"},
		{"BELGIUM","BE","BEL","32"},
		{"BELIZE","BZ","BLZ","501"},
		{"BENIN","BJ","BEN","229"},
		{"BERMUDA","BM","BMU","1-441"},
		{"BHUTAN","BT","BTN","975"},
		{"BOLIVIA","BO","BOL","591"},
		{"BONAIRE, ST. EUSTATIUS, AND SABA","BQ","BES","599"},
		{"BOSNIA AND HERZEGOVINA","BA","BIH","387"},
		{"BOTSWANA","BW","BWA","267"},
		{"BRAZIL","BR","BRA","55"},
		{"BRUNEI DARUSSALAM","BN","BRN","673"},
		{"BULGARIA","BG","BGR","359"},
		{"BURKINA FASO","BF","BFA","226"},
		{"BURUNDI","BI","BDI","257"},
		{"CAMBODIA","KH","KHM","855"},
		{"CAMEROON","CM","CMR","237"},
		{"CANADA","CA","CAN","1"},
		{"CAPE VERDE","CV","CPV","238"},
		{"CAYMAN ISLANDS","KY","CYM","1-345"},
		{"CENTRAL AFRICAN REPUBLIC","CF","CAF","236"},
		{"CHAD (Tchad)","TD","TCD","235"},
		{"CHILE","CL","CHL","56"},
		{"CHINA","CN","CHN","86"},
		{"COLOMBIA","CO","COL","57"},
		{"COMOROS","KM","COM","269"},
		{"CONGO, REPUBLIC OF","CG","COG","242"},
		{"CONGO, THE DEMOCRATIC REPUBLIC OF THE (formerly Zaire)","CD","COD","243"},
		{"COOK ISLANDS","CK","COK","682"},
		{"COSTA RICA","CR","CRI","506"},
		{"C\ufffdTE D'IVOIRE (Ivory Coast)","CI","CIV","225"},
		{"CROATIA (Hrvatska)","HR","HRV","385"},
		{"CUBA","CU","CUB","53"},
		{"CURA\ufffd&#8225;AO","CW","CUW","599"},
		{"CYPRUS","CY","CYP","357"},
		{"CZECH REPUBLIC","CZ","CZE","420"},
		{"DENMARK","DK","DNK","45"},
		{"DJIBOUTI","DJ","DJI","253"},
		{"DOMINICA","DM","DMA","1-767"},
		{"DOMINICAN REPUBLIC","DO","DOM","1-809"},
		{"ECUADOR","EC","ECU","593"},
		{"EGYPT","EG","EGY","20"},
		{"EL SALVADOR","SV","SLV","503"},
		{"EQUATORIAL GUINEA","GQ","GNQ","240"},
		{"ERITREA","ER","ERI","291"},
		{"ESTONIA","EE","EST","372"},
		{"ETHIOPIA","ET","ETH","251"},
		{"FAEROE ISLANDS","FO","FRO","298"},
		{"FALKLAND ISLANDS (MALVINAS)","FK","FLK","500"},
		{"FIJI","FJ","FJI","679"},
		{"FINLAND","FI","FIN","358"},
		{"FRANCE","FR","FRA","33"},
		{"FRENCH GUIANA","GF","GUF","594"},
		{"FRENCH POLYNESIA","PF","PYF","689"},
		{"GABON","GA","GAB","241"},
		{"GAMBIA, THE","GM","GMB","220"},
		{"GERMANY (Deutschland)","DE","DEU","49"},
		{"GHANA","GH","GHA","233"},
		{"GIBRALTAR","GI","GIB","350"},
		{"GREAT BRITAIN (United Kingdom)","GB","GBR","44"},
		{"GREECE","GR","GRC","30"},
		{"GREENLAND","GL","GRL","299"},
		{"GRENADA","GD","GRD","1-473"},
		{"GUADELOUPE","GP","GLP","590"},
		{"GUAM","GU","GUM","1-671"},
		{"GUATEMALA","GT","GTM","502"},
		{"GUINEA","GN","GIN","224"},
		{"GUINEA-BISSAU","GW","GNB","245"},
		{"GUYANA","GY","GUY","592"},
		{"HAITI","HT","HTI","509"},
		{"HONDURAS","HN","HND","504"},
		{"HONG KONG (Special Administrative Region of China)","HK","HKG","852"},
		{"HUNGARY","HU","HUN","36"},
		{"ICELAND","IS","ISL","354"},
		{"INDIA","IN","IND","91"},
		{"INDONESIA","ID","IDN","62"},
		{"IRAN (Islamic Republic of Iran)","IR","IRN","98"},
		{"IRAQ","IQ","IRQ","964"},
		{"IRELAND","IE","IRL","353"},
		{"ISRAEL","IL","ISR","972"},
		{"ITALY","IT","ITA","39"},
		{"JAMAICA","JM","JAM","1-876"},
		{"JAPAN","JP","JPN","81"},
		{"JORDAN (Hashemite Kingdom of Jordan)","JO","JOR","962"},
		{"KAZAKHSTAN","KZ","KAZ","7"},
		{"KENYA","KE","KEN","254"},
		{"KIRIBATI","KI","KIR","686"},
		{"KOREA (Democratic Peoples Republic of [North] Korea)","KP","PRK","850"},
		{"KOREA (Republic of [South] Korea)","KR","KOR","82"},
		{"KUWAIT","KW","KWT","965"},
		{"KYRGYZSTAN","KG","KGZ","996"},
		{"LAO PEOPLE'S DEMOCRATIC REPUBLIC","LA","LAO","856"},
		{"LATVIA","LV","LVA","371"},
		{"LEBANON","LB","LBN","961"},
		{"LESOTHO","LS","LSO","266"},
		{"LIBERIA","LR","LBR","231"},
		{"LIBYA (Libyan Arab Jamahirya)","LY","LBY","218"},
		{"LIECHTENSTEIN (F\ufffdrstentum Liechtenstein)","LI","LIE","423"},
		{"LITHUANIA","LT","LTU","370"},
		{"LUXEMBOURG","LU","LUX","352"},
		{"MACAO (Special Administrative Region of China)","MO","MAC","853"},
		{"MACEDONIA (Former Yugoslav Republic of Macedonia)","MK","MKD","389"},
		{"MADAGASCAR","MG","MDG","261"},
		{"MALAWI","MW","MWI","265"},
		{"MALAYSIA","MY","MYS","60"},
		{"MALDIVES","MV","MDV","960"},
		{"MALI","ML","MLI","223"},
		{"MALTA","MT","MLT","356"},
		{"MARSHALL ISLANDS","MH","MHL","692"},
		{"MARTINIQUE","MQ","MTQ","596"},
		{"MAURITANIA","MR","MRT","222"},
		{"MAURITIUS","MU","MUS","230"},
		{"MAYOTTE","YT","MYT","269"},
		{"MEXICO","MX","MEX","52"},
		{"MICRONESIA (Federated States of Micronesia)","FM","FSM","691"},
		{"MOLDOVA","MD","MDA","373"},
		{"MONACO","MC","MCO","377"},
		{"MONGOLIA","MN","MNG","976"},
		{"MONTENEGRO","ME","MNE","382"},
		{"MONTSERRAT","MS","MSR","1-664"},
		{"MOROCCO","MA","MAR","212"},
		{"MOZAMBIQUE (Mo\ufffdambique)","MZ","MOZ","258"},
		{"MYANMAR (formerly Burma)","MM","MMR","95"},
		{"NAMIBIA","NA","NAM","264"},
		{"NAURU","NR","NRU","674"},
		{"NEPAL","NP","NPL","977"},
		{"NETHERLANDS","NL","NLD","31"},
		{"NETHERLANDS ANTILLES (obsolete)","AN","ANT","599"},
		{"NEW CALEDONIA","NC","NCL","687"},
		{"NEW ZEALAND","NZ","NZL","64"},
		{"NICARAGUA","NI","NIC","505"},
		{"NIGER","NE","NER","227"},
		{"NIGERIA","NG","NGA","234"},
		{"NIUE","NU","NIU","683"},
		{"NORTHERN MARIANA ISLANDS","MP","MNP","1-670"},
		{"NORWAY","NO","NOR","47"},
		{"OMAN","OM","OMN","968"},
		{"PAKISTAN","PK","PAK","92"},
		{"PALAU","PW","PLW","680"},
		{"PALESTINIAN TERRITORIES","PS","PSE","970"},
		{"PANAMA","PA","PAN","507"},
		{"PAPUA NEW GUINEA","PG","PNG","675"},
		{"PARAGUAY","PY","PRY","595"},
		{"PERU","PE","PER","51"},
		{"PHILIPPINES","PH","PHL","63"},
		{"POLAND","PL","POL","48"},
		{"PORTUGAL","PT","PRT","351"},
		{"PUERTO RICO","PR","PRI","1"},
		{"QATAR","QA","QAT","974"},
		{"R\ufffdUNION","RE","REU","262"},
		{"ROMANIA","RO","ROU","40"},
		{"RUSSIAN FEDERATION","RU","RUS","7"},
		{"RWANDA","RW","RWA","250"},
		{"SAINT HELENA","SH","SHN","290"},
		{"SAINT KITTS AND NEVIS","KN","KNA","1-869"},
		{"SAINT LUCIA","LC","LCA","1-758"},
		{"SAINT PIERRE AND MIQUELON","PM","SPM","508"},
		{"SAINT VINCENT AND THE GRENADINES","VC","VCT","1-784"},
		{"SAMOA (formerly Western Samoa)","WS","WSM","685"},
		{"SAN MARINO (Republic of)","SM","SMR","378"},
		{"SAO TOME AND PRINCIPE","ST","STP","239"},
		{"SAUDI ARABIA (Kingdom of Saudi Arabia)","SA","SAU","966"},
		{"SENEGAL","SN","SEN","221"},
		{"SERBIA (Republic of Serbia)","RS","SRB","381"},
		{"SEYCHELLES","SC","SYC","248"},
		{"SIERRA LEONE","SL","SLE","232"},
		{"SINGAPORE","SG","SGP","65"},
		{"SINT MAARTEN","SX","SXM","599"},
		{"SLOVAKIA (Slovak Republic)","SK","SVK","421"},
		{"SLOVENIA","SI","SVN","386"},
		{"SOLOMON ISLANDS","SB","SLB","677"},
		{"SOMALIA","SO","SOM","252"},
		{"SOUTH AFRICA (Zuid Afrika)","ZA","ZAF","27"},
		{"SPAIN (Espa\ufffda)","ES","ESP","34"},
		{"SRI LANKA (formerly Ceylon)","LK","LKA","94"},
		{"SUDAN","SD","SDN","249"},
		{"SURINAME","SR","SUR","597"},
		{"SWAZILAND","SZ","SWZ","268"},
		{"SWEDEN","SE","SWE","46"},
		{"SWITZERLAND (Confederation of Helvetia)","CH","CHE","41"},
		{"SYRIAN ARAB REPUBLIC","SY","SYR","963"},
		{"TAIWAN (\"Chinese Taipei\" for IOC)","TW","TWN","886"},
		{"TAJIKISTAN","TJ","TJK","992"},
		{"TANZANIA","TZ","TZA","255"},
		{"THAILAND","TH","THA","66"},
		{"TIMOR-LESTE (formerly East Timor)","TL","TLS","670"},
		{"TOGO","TG","TGO","228"},
		{"TOKELAU","TK","TKL","690"},
		{"TONGA","TO","TON","676"},
		{"TRINIDAD AND TOBAGO","TT","TTO","1-868"},
		{"TUNISIA","TN","TUN","216"},
		{"TURKEY","TR","TUR","90"},
		{"TURKMENISTAN","TM","TKM","993"},
		{"TURKS AND CAICOS ISLANDS","TC","TCA","1-649"},
		{"TUVALU","TV","TUV","688"},
		{"UGANDA","UG","UGA","256"},
		{"UKRAINE","UA","UKR","380"},
		{"UNITED ARAB EMIRATES","AE","ARE","971"},
		{"UNITED KINGDOM","GB","GBR","44"},
		{"UNITED STATES","US","USA","1"},
		{"URUGUAY","UY","URY","598"},
		{"UZBEKISTAN","UZ","UZB","998"},
		{"VANUATU","VU","VUT","678"},
		{"VATICAN CITY (Holy See)","VA","VAT","379"},
		{"VENEZUELA","VE","VEN","58"},
		{"VIET NAM","VN","VNM","84"},
		{"VIRGIN ISLANDS, BRITISH","VG","VGB","1-284"},
		{"VIRGIN ISLANDS, U.S.","VI","VIR","1-340"},
		{"WALLIS AND FUTUNA","WF","WLF","681"},
		{"YEMEN (Yemen Arab Republic)","YE","YEM","967"},
		{"ZAMBIA (formerly Northern Rhodesia)","ZM","ZMB","260"},
		{"ZIMBABWE","ZW","ZWE","263"}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Language must be known before the wait screen and the toasts index label arrays with
		// langIndex.
		checkLanguage();

		// Created on the main thread, so messages posted from the worker thread are handled there.
		mh = new myHandler();

		zawgyi_font = myFont.getZawgyiTypeface(this);
		spfApp = getSharedPreferences(SPF_REGISTER_NAME, Context.MODE_PRIVATE);
		efc = new ETmFileController(this);
		myPhone = new MyPhoneCall(this);
		
		// If Sim card or IMEI is null (can't get), then return.
		info = myPhone.getPhInfo(); // NETWORK_LOC, PH_NUM, SIM_ID, IMEI_ID
		// Without device details nothing else starts: no layout is set and no thread is run,
		// leaving only the SIM error message.
		if(info == null){
			efc.showSIMErrMsg(this, zawgyi_font);
		}else{
			// Clears any leftover download-page flag so onResume cannot continue registration
			// before this launch's version check has run.
			Editor editor = spfApp.edit();
			editor.putBoolean("FromWebView", false);
			editor.commit();
			
			loadFullScreen();

			// Set before the thread starts, so run() takes the version-check branch. Its outcome
			// reaches myHandler as VERSION_OK, VERSION_NOT_OK or NO_CONNECTION.
			threadType = CHECK_VERSION;
			start_wait_screen();
			new Thread(this).start();
		}

	}

	@Override
	protected void onResume(){
		super.onResume();
		
		if(spfApp == null) spfApp = getSharedPreferences(SPF_REGISTER_NAME, Context.MODE_PRIVATE);
		// FromWebView is true only after goDownloadPg left for the download page. Registration
		// resumes on return, once, only when this launch's update was optional, meaning the ALLOW
		// row is not "0".
		if(spfApp.getBoolean("FromWebView", false) && result != null && !result[ALLOW][0].equals("0")){
			spfApp.edit().putBoolean("FromWebView", false).commit();
			continueRegisterPage();
		}
	}

	@Override
	protected void onDestroy(){
		// A wait dialog still open when the screen goes, e.g. on rotation, goes with it.
		if(pDialog != null) pDialog.dismiss();
		super.onDestroy();
	}


	/**
	 * Entry point after the version step. It first makes sure the country dialling digits are
	 * stored. It then either shows the form for an unregistered device or checks the stored phone,
	 * SIM and IMEI against the live ones.
	 */
	private void continueRegisterPage(){
		
		if(spfApp == null) spfApp = getSharedPreferences(SPF_REGISTER_NAME, Context.MODE_PRIVATE);
		
		// Get country code digits from country code in order to auto-select the country code spinner. 
		String nwLoc = spfApp.getString(SPF_NETWORK_LOC, "");
		// Only a stored network location can fill in the digits; with none stored,
		// SPF_COUNTRY_CODE is left as it is.
		if(nwLoc != null && nwLoc.trim().length() > 0){
			nwLoc = efc.decryptData(nwLoc, getResources().getString(R.string.pswdS));
			String cCode = spfApp.getString(SPF_COUNTRY_CODE, "");
			// Digits already stored are kept, so this lookup stops running once a match has been
			// saved.
			if(cCode.trim().length() < 1){			
				int l = country_codes.length, index = -1;
				for(int i = 0; i < l; i++){
					// A two-letter location is compared with column 1 and any other length with
					// column 2, ignoring case. For example, a decrypted "mm" matches the MYANMAR
					// row, and "95" is stored through encryptData.
					if(nwLoc.length() == 2){
						if(isMatch(nwLoc, country_codes[i][1])){
							index = i;
							break;
						}
					}else{
						if(isMatch(nwLoc, country_codes[i][2])){
							index = i;
							break;
						}
					}
				}
				// With no matching row the preference stays empty.
				if(index > -1){
					cCode = efc.encryptData(country_codes[index][3], getResources().getString(R.string.pswdS));
					Editor editor = spfApp.edit();
					editor.putString(SPF_COUNTRY_CODE, cCode);
					editor.commit();
				}
			}
		}

		// The flag defaults to false when the key is absent, which leads to the form.
		if(!spfApp.getBoolean(SPF_REGISTERED, false))
		{
			showRegisterForm();
		}
		else { // Account is already registered. Check Sim ID and IMEI.
			checkInfo();
		}
	}
	

	/**
	 * langIndex becomes 0 for language setting 0 and 1 for any other value. It selects the entry
	 * of each label array read with getStringArray in this class.
	 */
	private void checkLanguage(){ // Check user's language
		SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, MODE_PRIVATE);
		if(spfSetting.getInt(Setting.spfLanguage, 0) == 0){
			langIndex = 0;
		}else{
			langIndex = 1;
		}
	}

	/**
	 * Only wires the form's views; the layout itself was already set by loadFullScreen in
	 * onCreate.
	 */
	private void showRegisterForm(){
		load();
	}


	private void loadFullScreen(){
		setContentView(R.layout.register_form);
	}


	/**
	 * The spinner is wired before setPhInfoToView selects a row, and the text fields before it
	 * fills in the phone number.
	 */
	private void load(){
		loadSpinner();
		loadTexts();
		loadBtns();
		setPhInfoToView();
	}

	private void loadTexts(){
		txtCountryCode = (EditText) findViewById(R.id.RegFormTxtCountryCode);
		txtPhone = (EditText) findViewById(R.id.RegFormTxtPhoneNum);
	}

	private void loadBtns(){
		btnOK = (Button) findViewById(R.id.RegFormBtnOK);
		btnClear = (Button) findViewById(R.id.RegFormBtnClear);

		btnOK.setOnClickListener(new OnClickListener() { // OK Button on Click

			@Override
			public void onClick(View v) {
				// An empty number only shows a warning. Otherwise the wait dialog opens and a
				// worker thread runs the REGISTERED branch of run(), which reads the number from
				// txtPhone.
				if(getPhNum().equals("")){
					efc.customToast(ETmRegister.this, getResources().getStringArray(R.array.PhWarningLbls)[langIndex], zawgyi_font).show();
				}else{
					threadType = REGISTERED;
					start_wait_screen();
					new Thread(ETmRegister.this).start();
				}
			}
		});

		btnClear.setOnClickListener(new OnClickListener() { // Clear Button on Click

			@Override
			public void onClick(View v) {

				// Clearing makes the spinner the country input again and hides the typed
				// country-code field. cPosition follows the spinner's reset to row 0 through the
				// listener.
				txtCountryCode.setText("");
				txtPhone.setText("");
				countrySpinner.setSelection(0);
				txtCountryCode.setVisibility(View.GONE);
				countrySpinner.setVisibility(View.VISIBLE);
			}
		});
	}

	private void loadSpinner(){
		countrySpinner = (Spinner) findViewById(R.id.RegFormSpinCountry);
		// Only records the position; the country digits are read from country_codes when the
		// request is sent.
		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adv, View v,
					int position, long arg3) {
				cPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}

	/**
	 * Pre-selects the spinner row whose code matches the device's network location, using the same
	 * two- or three-letter rule as continueRegisterPage; with no match the spinner stays where it
	 * was. A known device number is then copied into the phone field.
	 */
	private void setPhInfoToView(){

		if(info != null){
			int l = country_codes.length;
			for(int i = 0; i < l; i++){
				if(info[NETWORK_LOC] != null){
					if(info[NETWORK_LOC].length() == 2){
						if(isMatch(info[NETWORK_LOC], country_codes[i][1])){
							countrySpinner.setSelection(i);
							break;
						}
					}else{
						if(isMatch(info[NETWORK_LOC], country_codes[i][2])){
							countrySpinner.setSelection(i);
							break;
						}
					}
				}
			}

			if(info[PH_NUM] != null) setPhNum(info[PH_NUM]);
		}else return;
	}

	/**
	 * Runs on the worker thread and only forwards the status as a message, so all UI work happens
	 * in myHandler. checkVersionValidate returns one of the three handled codes.
	 */
	private void checkVersion(){
		int status = checkVersionValidate();
		
		switch(status){
		case VERSION_OK:
			mh.sendEmptyMessage(VERSION_OK); //Version OK
			break;
		case VERSION_NOT_OK:
			mh.sendEmptyMessage(VERSION_NOT_OK); // Some kind of Error Message
			break;
		case NO_CONNECTION:
			mh.sendEmptyMessage(NO_CONNECTION); // Some kind of Error Message
			break;
		}
		
	}
	
	/**
	 * The local result shadows the field, and the field is set only when data came back. An empty
	 * first cell in the LINK row means the version is current and records SPF_VERSION_CHECK as
	 * true. A link means an update is offered, and the flag is left as it was. A null or empty
	 * reply records the flag as false.
	 */
	private int checkVersionValidate(){
		String[][] result = efc.checkVersion(this);
		
		if(result != null && result[0].length > 0){ // Got data
			this.result = result;
			if(result[LINK][0].equals("")){ // Version OK
				Editor editor = spfApp.edit();
				editor.putBoolean(SPF_VERSION_CHECK, true);
				editor.commit();
				
				return VERSION_OK;
			}else{ // Need Update the App
				return VERSION_NOT_OK;
			}
			
		}else{ // No Data... No Connection
			Editor editor = spfApp.edit();
			editor.putBoolean(SPF_VERSION_CHECK, false);
			editor.commit();
			
			return NO_CONNECTION;
		}
	}
	
	/**
	 * The ALLOW row decides the dialog. "0" forces the update: Update opens the download page and
	 * Exit closes the activity. Any other value offers the update: Cancel goes on to registration.
	 */
	private void showVersionErrMsg(){

		if(result[ALLOW][0].equals("0")){ // Has to update the new Version
			final String btnCExitLbl = "Exit";

			Dialog vDialog = efc.versionDialog(this, getResources().getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl, zawgyi_font);
			vDialog.show();

			Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the optional branch, the dialog is not dismissed here, and onResume
					// skips registration for a forced update.
					goDownloadPg();
				}
			});

			Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
			btnCExit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vDialog.dismiss();
					finish();
				}
			});
		}else{ // Optional Update.
			final String btnCExitLbl = "Cancel";

			final Dialog vDialog = efc.versionDialog(this, getResources().getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl, zawgyi_font);
			vDialog.show();

			Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vDialog.dismiss();
					goDownloadPg();
				}
			});

			Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
			btnCExit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vDialog.dismiss();
					// Declining the optional update goes on exactly as if the version were
					// current.
					continueRegisterPage();
				}
			});
		}
	}

	/**
	 * The flag is committed before leaving so that onResume can tell, on return, that the user
	 * came from the download page. The page opened is the first cell of the LINK row.
	 */
	private void goDownloadPg(){
		
		Editor editor = spfApp.edit();
		editor.putBoolean("FromWebView", true);
		editor.commit();
		
		efc.goDownloadPg(this, result[LINK][0]);
	}

	/**
	 * Runs on the worker thread. The full number is built from the selected row's digits and the
	 * typed number, then sent with the device SIM and IMEI as three key/value pairs.
	 */
	private void sendRegistrationInfo(String userPh){
		String countryCodeAndPhNum = getCountryCodeAndPhNum(userPh); // Get country code and User Ph num.
		
		GetDataWithKSoap2 KSoapData = new GetDataWithKSoap2();	
		String[] registerInfo = efc.requestRegisterInfo(KSoapData, getResources().getString(R.string.RequestURL),
				getResources().getString(R.string.SOAPAction_prefix)+METHOD_SOAPACTION_POSTFIX,
				getResources().getString(R.string.NameSpace), METHOD_SOAPACTION_POSTFIX,
				new String[][]{{ETrade.JSON_REQUEST_PH,countryCodeAndPhNum}, // PH NUM
				{ETrade.JSON_REQUEST_SIM_ID, info[SIM_ID]}, // SIM ID
				{ETrade.JSON_REQUEST_IMEI_ID, info[IMEI_ID]}}); // IMEI ID
		
		
		// A null or empty reply stores nothing. goMainPg then shows the form again unless a
		// Cur_Version matching the installed version code was saved earlier.
		if(registerInfo != null && registerInfo.length > 0){ // Got response

            Log.i("registerInfo",registerInfo[0]);
            //Version Code
			try {
				// Saving the installed version code here is what lets goMainPg pass later. A
				// different installed version code sends the user back to the form.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
				int version = pInfo.versionCode;

				Editor editorVersion = spfApp.edit();
				editorVersion.putString("Cur_Version",""+version);
				editorVersion.commit();
				String versionSaved = spfApp.getString("Cur_Version",null);
				Log.i("versionSaved",versionSaved);


			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}


			// Only "1" and "0" are acted on; any other reply keeps just the version code. On "0"
			// the country digits and the full number are still stored through encryptData for
			// later launches to read.
			if(registerInfo[0].equals("1")){ // Registered success. // 1:allowed, 0: not allowed.
				efc.saveUserInfo(this, info, countryCodeAndPhNum,
						country_codes[cPosition][3]);
			}else if(registerInfo[0].equals("0")){ // Registration Fail
            
				Editor editor = spfApp.edit(); // SharedPreferences Editor

				// Country code digits. Save in SPF.
				String encData = efc.encryptData(country_codes[cPosition][3], getResources().getString(R.string.pswdS)); // Get encrypted string
				editor.putString(SPF_COUNTRY_CODE, encData);
				editor.commit();
				
				// User Ph Num. Save in SPF.
				encData = efc.encryptData(countryCodeAndPhNum, getResources().getString(R.string.pswdS)); // Get encrypted string
				editor.putString(SPF_PH_NUM, encData);
				editor.commit();
			}
		}
	}

	/**
	 * Last gate before the main screen: the version code saved at registration must equal the
	 * installed one, compared as strings. For example, a saved "5" with an installed 6 shows the
	 * form. If the package lookup fails, the check is skipped and the main screen opens.
	 */
	private void goMainPg(){
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			int version = pInfo.versionCode;

			String versionSaved = spfApp.getString("Cur_Version",null);

			Log.i("versionSaved",String.valueOf(versionSaved));
			Log.i("version",version+"");

			//compare version code in sharepreferences with current version code
			//if not same show register form
			if(versionSaved == null || !versionSaved.equals(version+"")){
				showRegisterForm();
				return;
			}


		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}



		// Finishing removes this activity from the back stack, so Back from ETrade does not return
		// here.
		Intent intent = new Intent(this, ETrade.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Takes the digits from the row at cPosition; how they are joined to the number is left to
	 * getCCodeAndPh.
	 */
	private String getCountryCodeAndPhNum(String phNum){
		return efc.getCCodeAndPh(country_codes[cPosition][3], phNum);
	}
	
	/**
	 * Checks the phone number, then the SIM ID, then the IMEI in checkIMEI, and any mismatch shows
	 * the form. Only a device that passes all three reaches goMainPg.
	 */
	private void checkInfo(){
	    String decData, phNum, tmpdata, pswd = getResources().getString(R.string.pswdS);
	    
	    phNum = spfApp.getString(SPF_PH_NUM, "");
		// The phone check runs only when both the device number and the stored number are
		// non-empty. The live number is rebuilt with the stored digits so it takes the same form
		// as the stored one.
		if(!info[PH_NUM].equals("") && !phNum.equals("")){ // Check with phone number... If phone num is not null
			String countryCode = efc.decryptData(spfApp.getString(SPF_COUNTRY_CODE, ""), pswd), curPhNum = "";
			// Current getting Phone number or User's Ph num input.
			curPhNum = efc.getCCodeAndPh(countryCode, info[PH_NUM]);
			
			phNum = efc.decryptData(phNum, pswd); // Get phone number form SPF. (Account Registered Ph num.)
			
			if(curPhNum != null && !curPhNum.equals(phNum)){ // If twoPhones numbers are not matched. Get phone number again
				showRegisterForm();
				return;
			}
		}
		
		tmpdata = spfApp.getString(SPF_SIM_ID, "");
		if(!tmpdata.equals("")){ // not null
			decData = efc.decryptData(tmpdata, pswd);
		}else{ // is null
			decData = "";
		}
		
		// A device that reports no SIM ID skips straight to the IMEI check. Otherwise the live ID
		// must equal the stored one, and an empty stored value counts as a mismatch.
		if(info[SIM_ID] != null && !info[SIM_ID].equals("")){
			if(info[SIM_ID] != null && !info[SIM_ID].equals(decData)){
				showRegisterForm();
			}else{
				checkIMEI();
			}
		}else {
			checkIMEI();
		}
	}

	private void checkIMEI(){
		String decData, tmpdata;
		tmpdata = spfApp.getString(SPF_IMEI, "");
		if(!tmpdata.equals("")){ // not null
			decData = efc.decryptData(tmpdata, getResources().getString(R.string.pswdS));
		}else{
			decData = "";
		}
		
		// Whenever this runs the IMEI is compared, and an empty stored value never matches a
		// non-empty device IMEI.
		if(!info[IMEI_ID].equals(decData)){
			showRegisterForm();
		}else{
			goMainPg();
		}
	}
	
	private String getPhNum(){
		return txtPhone.getText().toString();
	}
	
	private void setPhNum(String phNum){
		txtPhone.setText(phNum);
	}

	/**
	 * Case is ignored, so a lower-case network location still matches the upper-case codes in
	 * country_codes.
	 */
	private boolean isMatch(String phInfo, String countryCode){

		return phInfo.equalsIgnoreCase(countryCode);
	}

	/**
	 * The last argument makes the dialog non-cancelable, so it stays until stop_wait_screen runs
	 * from myHandler. Its content is swapped for the wait_screen layout, with a message in the
	 * chosen language and font.
	 */
	private void start_wait_screen(){
		pDialog = ProgressDialog.show(ETmRegister.this, "Loading..", "Please wait..", true, false);
		pDialog.setContentView(R.layout.wait_screen);
		final TextView txtWaitMessage = (TextView) pDialog.findViewById(R.id.txtWaitMessage);
		txtWaitMessage.setText(getResources().getStringArray(R.array.PleaseWait)[langIndex]);

		txtWaitMessage.setTypeface(zawgyi_font);
	}

	/**
	 * Expects start_wait_screen to have run first. Each handler branch calls it once, for the
	 * dialog opened before its thread started.
	 */
	private void stop_wait_screen(){
		pDialog.dismiss();
	}

	/**
	 * Body of each worker thread; the branch follows threadType. The REGISTERED message is sent
	 * whatever the server replied, so the handler always moves on to goMainPg.
	 */
	@Override
	public void run() {
		switch(threadType){
		case CHECK_VERSION:
			checkVersion();
			break;
		case REGISTERED:
			sendRegistrationInfo(getPhNum());
			mh.sendEmptyMessage(REGISTERED);
			break;
		}
	}


	/**
	 * Main-thread side of the worker flow: every branch first closes the wait dialog, then takes
	 * the next step. A lost connection shows a toast and still continues to registration, with
	 * result left from no reply.
	 */
	class myHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case REGISTERED:
				
				stop_wait_screen();
				
				goMainPg();
				
				break;
			case VERSION_OK:
				stop_wait_screen();
				
				continueRegisterPage();
				
				break;
			case VERSION_NOT_OK:
				
				stop_wait_screen();
				
				showVersionErrMsg();
				
				break;
			case NO_CONNECTION:
				
				stop_wait_screen();
				
				efc.customToast(ETmRegister.this, getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex], zawgyi_font).show();
				
				continueRegisterPage();
				
				break;
			}
		}
	}
}
