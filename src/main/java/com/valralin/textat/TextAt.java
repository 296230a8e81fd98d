/*
 * Holds the app-wide session for the process. onCreate builds one TextAtDaoManager and gives each
 * service its own DAO over it, and activities reach those services through the getters. Login
 * posts credentials, then keeps the returned user, a per-email HTTP cache, push registration and
 * the ad-package list. It also stores one-shot notices (event, attendance carrots, reward pieces,
 * review, push flag) that callers consume once through the AndReset-style methods. At startup,
 * screen metrics are turned into a theme resource and a text size offset; logout clears the user,
 * cookies, stored preferences and shortcuts.
 */
package com.valralin.textat;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.http.HttpResponseCache;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.valralin.textat.R;
import com.valralin.textat.business.ActionService;
import com.valralin.textat.business.BadgeService;
import com.valralin.textat.business.EmotionReportService;
import com.valralin.textat.business.EventService;
import com.valralin.textat.business.LoveBookService;
import com.valralin.textat.business.MessageService;
import com.valralin.textat.business.RankingService;
import com.valralin.textat.business.ShortcutService;
import com.valralin.textat.business.UserService;
import com.valralin.textat.business.UtilService;
import com.valralin.textat.business.WorryPostboxService;
import com.valralin.textat.business.YourService;
import com.valralin.textat.business.fcm.FcmUtil;
import com.valralin.textat.business.file.ImageFileService;
import com.valralin.textat.dao.BadgeDao;
import com.valralin.textat.dao.EmotionReportDao;
import com.valralin.textat.dao.EventDao;
import com.valralin.textat.dao.LoveBookDao;
import com.valralin.textat.dao.MessageDao;
import com.valralin.textat.dao.RankingDao;
import com.valralin.textat.dao.TextAtDaoManager;
import com.valralin.textat.dao.TextAtDaoManager.Type;
import com.valralin.textat.dao.UserDao;
import com.valralin.textat.dao.UtilDao;
import com.valralin.textat.dao.WorryPostboxDao;
import com.valralin.textat.dao.YourDao;
import com.valralin.textat.model.User;
import com.valralin.textat.model.Your;
import com.valralin.textat.util.AnalyticsUtil;
import com.valralin.textat.util.DateUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TextAt extends Application {
	
	/**
	 * Name of the private SharedPreferences file holding EMAIL, PASSWORD and AD_PACKAGE; logout
	 * clears all of it.
	 */
	public static final String PREFS_NAME = "TEXTAT";
	public static final String LOGIN_URL = BuildConfig.HOST_URL + "/login";
	/**
	 * One-shot push flag set by setFCM and cleared by the first isGCM call that sees it true.
	 */
	private boolean gcm;
	private TextAtDaoManager textAtDaoManager;
	private UserService userService;
	private YourService yourService;
	private UtilService utilService;
	private User user;
	/**
	 * Cached list searched and edited by getYour and updateYour; null until setYours runs and
	 * again after logout.
	 */
	private List<Your> yours;
	private MessageService messageService;
	private EmotionReportService emotionReportService;
	private RankingService rankingService;
	private BadgeService badgeService;
	private EventService eventService;
	private WorryPostboxService worryPostboxService;
	private LoveBookService loveBookService;
	
	private ImageFileService imageFileService;
	
	/**
	 * Style resource id chosen by setResolutionWeight; it stays 0 when no branch assigns it.
	 */
	private int theme;
	
	/**
	 * Offset derived from screen height in setResolutionWeight; it can be negative on short
	 * screens.
	 */
	private int textWeight = 0;
	
	private int widthPixels;
	private int heightPixels;
	
	/**
	 * True when the width was narrowed to 60% of the height because the screen was too wide.
	 */
	private boolean isAspectRatioApplied = false;
	
	/**
	 * Pending event payload, handed out once by getEventAndReset.
	 */
	private JSONObject event;
	
	private boolean newCarrotByAttendance;
	private boolean newCarrotPieceByAttendance;
	private String newCarrotDescriptionByAttendance;
	
	/**
	 * Pending reward counts keyed orgCarrotCount, orgCarrotPieceCount and newCarrotPieceCount;
	 * null means nothing is pending.
	 */
	private Map<String, Integer> newCarrotPieceByReward;
	
	private int newLetterCount;
	
	private String eventAvatarName;
	private String eventAvatarUrl;
	
	private boolean newLoveBook;
	
	private String review;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first so the theme and text weight exist before any activity asks for them.
		setResolutionWeight();
		CookieSyncManager.createInstance(this);
		
		// Initialize DAO
		textAtDaoManager = new TextAtDaoManager((TextAt) this.getApplicationContext());
		userService = new UserService(new UserDao(textAtDaoManager));
		yourService = new YourService(new YourDao(textAtDaoManager));
		utilService = new UtilService(new UtilDao(textAtDaoManager));
		messageService = new MessageService(new MessageDao(textAtDaoManager));
		emotionReportService = new EmotionReportService(new EmotionReportDao(textAtDaoManager));
		rankingService = new RankingService(new RankingDao(textAtDaoManager));
		badgeService = new BadgeService(new BadgeDao(textAtDaoManager));
		eventService = new EventService(new EventDao(textAtDaoManager));
		worryPostboxService = new WorryPostboxService(new WorryPostboxDao(textAtDaoManager));
		loveBookService = new LoveBookService(new LoveBookDao(textAtDaoManager));
		imageFileService = new ImageFileService(this, new Handler());
	}
	
	/**
	 * Installs a 10 MiB (1024*1024*10 bytes) HTTP response cache in a cache subfolder named after
	 * the email, so each account keeps separate responses. A null or empty email installs nothing,
	 * and install errors are ignored.
	 */
	public void initCache(String email) {
		if(email == null || email.equals("")) {
			return;
		}
		File httpCacheDir = new File(this.getCacheDir(), email);
		try {
			HttpResponseCache.install(httpCacheDir, 1024*1024*10);
		} catch (Exception e) {}
	}

	/**
	 * Closes whichever response cache is installed; does nothing when none is and ignores errors.
	 */
	public void closeCache() {
		try {
		    HttpResponseCache cache = HttpResponseCache.getInstalled();
		    if (cache != null) {
		        cache.close();
		    }
		} catch (Exception e) {}
	}
	
	/**
	 * Plain-password login; on success the credentials are saved so loginByEncpassword can log in
	 * again later.
	 */
	public boolean login(String email, String password) throws TextAtException {
		return login(email, "password", password);
	}
	
	/**
	 * Logs in again with the saved email and stored password. With nothing saved, the empty
	 * strings make login return false without sending a request.
	 */
	public boolean loginByEncpassword() throws TextAtException {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String email = prefs.getString("EMAIL", "");
		String password = prefs.getString("PASSWORD", "");
		
		return login(email, "encpassword", password);
	}
	
	/**
	 * passwordType is the form field name ("password" or "encpassword") under which the secret is
	 * posted. Returns false for empty input or a null user, and true on success. A TextAtException
	 * from the DAO passes through unchanged; any other failure becomes a TextAtException with code
	 * 500.
	 */
	private boolean login(String email, String passwordType, String password) throws TextAtException {
		if(email == null || email.equals("")) {
			return false;
		}
		if(password == null || password.equals("")) {
			return false;
		}
		
		try {
			// Old cookies are dropped before posting so the new login starts a fresh session.
			CookieManager.getInstance().removeAllCookie();
			JSONObject result = new JSONObject((String) textAtDaoManager.findOne(null, String.class, Type.POST, LOGIN_URL, new String[] {
					"email", email,
					passwordType, password
			}));
			
			user = new Gson().fromJson(result.getString("user"), User.class);
			if(user == null) {return false;}
			// The user id reaches the DAO manager before the cache, push and ad calls below, which
			// may issue requests.
			textAtDaoManager.setUserId(user.getId());
			initCache(email);
			setRegistrationId();
			checkAdPackage();
			
			// Only a plain login saves credentials. The stored PASSWORD is the value returned in
			// the user object, not the typed one, and it is what later goes out as encpassword.
			if (passwordType.equals("password")) {
				SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
				editor.putString("EMAIL", user.getEmail());
				editor.putString("PASSWORD", user.getPassword());
				editor.apply();
			}
			
			AnalyticsUtil.init(getApplicationContext(), user); 
			
			// The assignment inside the condition stores the event whenever the response has one,
			// even if the avatar keys are absent; the avatar is set only when both keys exist.
			if(result.has("event") && ( event = result.getJSONObject("event")).has("eventAvatarName") && event.has("eventAvatarUrl")) {
				setEventAvatar(event.getString("eventAvatarName"), event.getString("eventAvatarUrl"));
			}
			
			setNewCarrotRewardByAttendance(result);
			// getInt and getBoolean throw if these keys are missing, which surfaces as the 500
			// error even though user is already set.
			newLetterCount = result.getInt("newLetterCount");
			newLoveBook = result.getBoolean("newLoveBook");
			
			return true;
		} catch(TextAtException e) {
			throw e;
		} catch(Exception e) {
			throw new TextAtException(500, this.getString(R.string.unknown_err));
		}
	}
	
	/**
	 * Clearing the whole preferences file also removes the saved login and the AD_PACKAGE list.
	 */
	public void logout() {
		closeCache();
		user = null;
		yours = null;
		CookieManager.getInstance().removeAllCookie();
		
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		editor.clear();
		editor.apply();
		
		ShortcutService.removeAllQuickYourAccessShortcut(this);
	}
	
	/**
	 * Push registration errors are swallowed, so login still succeeds without it.
	 */
	private void setRegistrationId() {
		try {
			FcmUtil.getInstance(this).initGcm(this);
		} catch (Exception e) {}
	}
	
	// Stored entries are "package,expireDate,installedFlag" joined by "|".
	// Drops expired entries, marks newly installed packages and reports them.
	private String checkAdPackage() {
		try {
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String adPackage = prefs.getString("AD_PACKAGE", "");
			
			if(adPackage.equals("")) {return null;}
			
			String[] packages = adPackage.split("\\|");
			adPackage = "";
			String installedPackage = "";
			String f = "";
			// f keeps the untouched entry text for the unchanged case. An entry whose expiry
			// string sorts before today's date string is dropped; this is a string comparison, so
			// both strings must share one fixed-width, most-significant-first format. An entry
			// with fewer than three fields throws, which ends the method with null and nothing
			// written.
			for(String str : packages) {
				f = str;
				String[] tmp = str.split(",");
				if(tmp[1].compareTo(DateUtil.getDateStr()) >= 0) {
					if(!tmp[2].equals("1") && ActionService.getInstance().isPackageInstalled(this, tmp[0])) {
						// Example: stored "p,E1,0|q,E2,1" with p now installed and neither expired
						// becomes "p,E1,1|q,E2,1", and installedPackage becomes "p".
						str = tmp[0] + "," + tmp[1] + ","+"1";
						adPackage = adPackage.equals("") ? str : adPackage + "|" + str;
						installedPackage = installedPackage.equals("") ? tmp[0] : installedPackage + "|" + tmp[0];
					} else {
						adPackage = adPackage.equals("") ? f : adPackage + "|" + f;
					}
				}
			}
			
			// Identical text means no entry expired and none newly became installed, so there is
			// nothing to save or report.
			if(prefs.getString("AD_PACKAGE", "").equals(adPackage)) {return null;}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("AD_PACKAGE", adPackage);
			// commit writes synchronously, so the list is saved before the report thread starts.
			editor.commit();
			
			if(installedPackage.equals("")) {return null;}
			
			final String adpkg = installedPackage;
			// The report runs on a plain thread so the caller is not blocked by the network; its
			// failures are ignored and its result is not checked.
			Thread t = new Thread() {
				public void run() {
					try {
						textAtDaoManager.findOne(null, String.class, Type.GET, textAtDaoManager.getUrl() + "/ad/action/installed", new String[] {
								"adPackages", adpkg	
						});
					} catch(Exception e) {}
				}
			};
			t.start();
			
			// Returns the "|"-joined names of newly installed packages, which setEvent checks.
			return installedPackage;
		} catch(Exception e) {}
		
		return null;
	}
	
	
	/**
	 * Adds one ad entry unless the package is already listed; empty arguments or any exception
	 * leave the list unchanged.
	 */
	public void setAdPackage(final String package_name, String expired_at) {
		if(package_name == null || package_name.equals("")) {
			return;
		}
		if(expired_at == null || expired_at.equals("")) {
			return;
		}
		
		try {
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			String adPackage = prefs.getString("AD_PACKAGE", "");
			// Matches the name only at an entry start (string start or after "|") followed by a
			// comma, so a package whose name merely contains another is not treated as a
			// duplicate.
			if(adPackage.startsWith(package_name + ",") || adPackage.indexOf("|" + package_name + ",") >= 0) {
				return;
			}
			String entry = package_name + "," + expired_at + ","+"0";
			
			// A package already installed at registration is stored with flag 1, so checkAdPackage
			// never reports it as new; it is reported once to alreadyInstalled instead.
			if(ActionService.getInstance().isPackageInstalled(this, package_name)) {
				entry = package_name + "," + expired_at + ","+"1";
				Thread t = new Thread() {
					public void run() {
						try {
							textAtDaoManager.findOne(null, String.class, Type.GET, textAtDaoManager.getUrl() + "/ad/action/alreadyInstalled", new String[] {
									"adPackages", package_name	
							});
						} catch(Exception e) {}
					}
				};
				t.start();
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("AD_PACKAGE", adPackage.equals("") ? entry : adPackage + "|" + entry);
			editor.commit();
		} catch(Exception e) {}
	}
	
	public User getCurrentUser() {
		return this.user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public List<Your> getYours() {
		return this.yours;
	}
	
	public void setYours(List<Your> yours) {
		this.yours = yours;
	}
	
	/**
	 * Returns the first item whose id equals id, or null if none does. yours must be set first,
	 * because iterating a null list throws.
	 */
	public Your getYour(String id) {
		Your your = null;
		for(Your it : yours) {
			if(it.getId().equals(id)) {
				your = it;
				break;
			}
		}
		return your;
	}
	
	/**
	 * Replaces the matching item at the same index, keeping list order; does nothing when the list
	 * is unset or no id matches. The list must support remove and add.
	 */
	public void updateYour(Your your) {
		if(yours == null) {return;}
		for(int i=0; i<yours.size(); i++) {
			if(yours.get(i).getId().equals(your.getId())) {
				yours.remove(i);
				yours.add(i, your);
				break;
			}
		}
	}
	
	/**
	 * Copies only nickname, job and avatar into the current user, leaving other fields such as
	 * carrot counts unchanged.
	 */
	public void updateUser(User user) {
		if(this.user == null) {return;}
		this.user.setNickname(user.getNickname());
		this.user.setJob(user.getJob());
		this.user.setAvatar(user.getAvatar());
	}
	
	public TextAtDaoManager getTextAtDaoManager() {
		return this.textAtDaoManager;
	}
	
	public YourService getYourService() {
		return yourService;
	}
	
	public UserService getUserService() {
		return userService;
	}
	
	public UtilService getUtilService() {
		return utilService;
	}
	
	public MessageService getMessageService() {
		return messageService;
	}
	
	public EmotionReportService getEmotionReportService() {
		return emotionReportService;
	}
	
	public RankingService getRankingService() {
		return rankingService;
	}
	
	public BadgeService getBadgeService() {
		return badgeService;
	}
	
	public EventService getEventService() {
		return eventService;
	}
	
	public WorryPostboxService getWorryPostboxService() {
		return worryPostboxService;
	}
	
	public LoveBookService getLoveBookService() {
		return loveBookService;
	}
	
	public ImageFileService getImageFileService() {
		return imageFileService;
	}
	
	/**
	 * True when the locale string contains "ko" or "en", for example ko_KR or en_US.
	 */
	public boolean isLanguage() {
		boolean str = this.getResources().getConfiguration().locale.toString().contains("ko") || 
				this.getResources().getConfiguration().locale.toString().contains("en");
		
		return str;
	}
	
	public int getCustomTheme() {
		return theme;
	}
	
	public int getTextWeight() {
		return textWeight;
	}
	
	public int getWidthPixels() {
		return widthPixels;
	}
	
	public int getHeightPixels() {
		return heightPixels;
	}
	
	public boolean isAspectRatioApplied() {
		return isAspectRatioApplied;
	}
	
	/**
	 * Example: a 1600x1200 screen has ratio 1.33 > 0.75, so width becomes 720, height stays 1200
	 * and the aspect flag is set; a 1080x1920 screen keeps width 1080. The swap below makes height
	 * the longer side.
	 */
	public void setResolutionWeight() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		
		if((float) dm.widthPixels / dm.heightPixels > 0.75) {
			widthPixels = (int) (dm.heightPixels * 0.6);
			isAspectRatioApplied = true;
		} else {
			widthPixels = dm.widthPixels;
		}
		heightPixels = dm.heightPixels;
		
		if(widthPixels > heightPixels) {
			int tmp = widthPixels;
			widthPixels = heightPixels;
			heightPixels = tmp;
		}
		
		// Each branch subtracts a base height tied to the density and scales by 0.015. For
		// example, NORMAL at 320 dpi with height 1920 gives (1920-800)*0.015 = 16.8, cast to 16,
		// while height 1200 above 320 dpi gives -1.2, cast to -1.
		int density = dm.densityDpi;
		switch (this.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				// ldpi keeps the current theme and text weight
				if(density != 120) {
					if(density == 160) {
						theme = R.style.Theme_Scatter_AppCompat_7;
						textWeight = (int)((heightPixels - 320) * 0.015);
					} else if(density == 213) {
						theme = R.style.Theme_Scatter_AppCompat_7;
						textWeight = (int)((heightPixels - 480) * 0.015);
					} else if(density == 240) {
						theme = R.style.Theme_Scatter_AppCompat_7;
						textWeight = (int)((heightPixels - 640) * 0.015);
					} else if(density == 320) {
						theme = R.style.Theme_Scatter_AppCompat_7;
						textWeight = (int)((heightPixels - 800) * 0.015);
					} else if(density > 320) {
						theme = R.style.Theme_Scatter_AppCompat_7;
						textWeight = (int)((heightPixels - 1280) * 0.015);
					} else {
						theme = R.style.Theme_Scatter_AppCompat_7;
						textWeight = (int)((heightPixels - 800) * 0.015);
					}
				}
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				if(density == 120) {
					theme = R.style.Theme_Scatter_AppCompat_4;
					textWeight = (int)((heightPixels - 320) * 0.015);
				} else if(density == 160) {
					theme = R.style.Theme_Scatter_AppCompat_4;
					textWeight = (int)((heightPixels - 320) * 0.015);
				} else if(density == 213) {
					theme = R.style.Theme_Scatter_AppCompat_5;
					textWeight = (int)((heightPixels - 480) * 0.015);
				} else if(density == 240) {
					theme = R.style.Theme_Scatter_AppCompat_5;
					textWeight = (int)((heightPixels - 640) * 0.015);
				} else if(density == 320) {
					theme = R.style.Theme_Scatter_AppCompat_5;
					textWeight = (int)((heightPixels - 800) * 0.015);
				} else if(density > 320) {
					theme = R.style.Theme_Scatter_AppCompat_5;
					textWeight = (int)((heightPixels - 1280) * 0.015);
				} else {
					theme = R.style.Theme_Scatter_AppCompat_5;
					textWeight = (int)((heightPixels - 800) * 0.015);
				}
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				if(density == 120) {
					theme = R.style.Theme_Scatter_AppCompat_1;
					textWeight = (int)((heightPixels - 320) * 0.015);
				} else if(density == 160) {
					theme = R.style.Theme_Scatter_AppCompat_1;
					textWeight = (int)((heightPixels - 480) * 0.015);
				} else if(density == 240) {
					theme = R.style.Theme_Scatter_AppCompat_1;
					textWeight = (int)((heightPixels - 640) * 0.015);
				} else if(density == 320) {
					theme = R.style.Theme_Scatter_AppCompat_2;
					textWeight = (int)((heightPixels - 800) * 0.015);
				} else if(density > 320) {
					theme = R.style.Theme_Scatter_AppCompat_2;
					textWeight = (int)((heightPixels - 1280) * 0.015);
				} else {
					theme = R.style.Theme_Scatter_AppCompat_2;
					textWeight = (int)((heightPixels - 800) * 0.015);
				}
				break;
			// Small and undefined layouts share the same theme and 800 base as NORMAL at 320 dpi.
			default:
				theme = R.style.Theme_Scatter_AppCompat_2;
				textWeight = (int)((heightPixels - 800) * 0.015);
				break;
		} 
	}

	/**
	 * Stores the event. If the event names a package that checkAdPackage reports as newly
	 * installed and has an eventComplete text, the stored event is replaced by an object holding
	 * only showEventComplete with that text. Calling checkAdPackage here also rewrites the ad list
	 * and may start its report thread; JSON errors reach the caller.
	 */
	public void setEvent(JSONObject event) throws Exception {
		this.event = event;
		if(event.has("eventPackage") && !event.getString("eventPackage").equals("")) {
			String adPackage = checkAdPackage();
			// The package is matched as a substring of the "|"-joined list.
			if(adPackage != null && adPackage.contains(event.getString("eventPackage"))) {
				if(event.has("eventComplete") && !event.getString("eventComplete").equals("")) {
					this.event = new JSONObject("{showEventComplete : \"" + event.getString("eventComplete") + "\"}");
				}
			}
		}
	}
	
	/**
	 * The first caller gets the event; later calls get null until setEvent runs again.
	 */
	public JSONObject getEventAndReset() {
		JSONObject event = this.event;
		this.event = null;
		return event;
	}
	
	/**
	 * The flags are overwritten only when at least one is true, so a response with neither flag
	 * does not clear notices still pending. When the carrot flag is true, a default text is used
	 * if no description is given. Setting either flag also discards pending reward pieces.
	 */
	public void setNewCarrotRewardByAttendance(JSONObject jobj) throws Exception {
		boolean newCarrot = jobj.has("newCarrotByAttendance") && jobj.getBoolean("newCarrotByAttendance");
		boolean newPiece = jobj.has("newCarrotPieceByAttendance") && jobj.getBoolean("newCarrotPieceByAttendance");
		
		if(newCarrot || newPiece) {
			newCarrotByAttendance = newCarrot;
			newCarrotPieceByAttendance = newPiece;
			if(newCarrotByAttendance) {
				String description = jobj.has("newCarrotDescriptionByAttendance") ? 
						jobj.getString("newCarrotDescriptionByAttendance") : "당근 1개를 받았습니다 :)";
				newCarrotDescriptionByAttendance = description;
			}
			setNewCarrotPieceByReward(null);
		}
	}
	
	public String getCarrotDescriptionByAttendance() {
		return newCarrotDescriptionByAttendance;
	}
	
	/**
	 * Returns true once per pending carrot notice, then clears it.
	 */
	public boolean isNewCarrotByAttendanceAndReset() {
		if(newCarrotByAttendance) {
			newCarrotByAttendance = false;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNewCarrotPieceByAttendanceAndReset() {
		if(newCarrotPieceByAttendance) {
			newCarrotPieceByAttendance = false;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNewCarrotPieceByReward() {
		return newCarrotPieceByReward != null;
	}
	
	public Map<String, Integer> getNewCarrotPieceByRewardAndReset() {
		Map<String, Integer> newRewardCarrotPieces = newCarrotPieceByReward;
		newCarrotPieceByReward = null;
		return newRewardCarrotPieces;
	}
	
	/**
	 * Stores the pending reward and, when a user is present, folds pieces into carrots. Example:
	 * orgCarrotCount 3, orgCarrotPieceCount 4 and newCarrotPieceCount 3 give 7 pieces, so 4
	 * carrots and 2 pieces. All three keys must be present, since unboxing a missing value throws.
	 */
	public void setNewCarrotPieceByReward(Map<String, Integer> map) {
		newCarrotPieceByReward = map;
		if(newCarrotPieceByReward != null && user != null) {
			int carrotCount = newCarrotPieceByReward.get("orgCarrotCount");
			int carrotPieceCount = newCarrotPieceByReward.get("orgCarrotPieceCount") + newCarrotPieceByReward.get("newCarrotPieceCount");
			// five pieces make one carrot
			carrotCount += carrotPieceCount / 5;
			carrotPieceCount = carrotPieceCount % 5;
			
			user.setCarrotCount(carrotCount);
			user.setCarrotPieceCount(carrotPieceCount);
		}
	}
	
	public int getNewLetterCount() {
		return newLetterCount;
	}
	
	/**
	 * Negative counts are clamped to 0.
	 */
	public void setNewLetterCount(int count) {
		newLetterCount = count < 0 ? 0 : count;
	}
	
	public void setEventAvatar(String eventAvatarName, String eventAvatarUrl){
		this.eventAvatarName = eventAvatarName;
		this.eventAvatarUrl = eventAvatarUrl;
	}
	
	public String getEventAvatarName(){
		return eventAvatarName;
	}
	
	public String getEventAvatarUrl(){
		return eventAvatarUrl;
	}
	
	public boolean getNewLoveBook() {
		return newLoveBook;
	}
	
	public void setNewLoveBook(boolean newLoveBook) {
		this.newLoveBook = newLoveBook;
	}
	
	/**
	 * One-shot read: returns the review once, then null until setReview runs again.
	 */
	public String getReviewAndReset() {
		String tmp = review;
		review = null;
		return tmp;
	}
	
	public void setReview(String review) {
		this.review = review;
	}
	
	public void setFCM(boolean gcm) {
		this.gcm = gcm;
	}
	
	/**
	 * Returns true once after setFCM(true), then false until the flag is set again.
	 */
	public boolean isGCM() {
		if(gcm) {
			gcm = false;
			return true;
		} else {
			return false;
		}
	}
}
