/*
 * Hosts the Cocos2d-x game view and connects the game's native code to billing, analytics and the
 * exit dialog. Static entry points such as payPoint, onApplicationExit and onViewMoreGame store
 * request data in static fields and post a message code to EventHandler, which does the work on
 * the main thread. A purchase goes from payPoint to startPay to GameInterface.doBilling. The
 * billing callback posts a result message, and the handler queues payResultCode on the GL thread.
 * onCreate must run first, because it sets mContext and mHandler, which every static entry point
 * uses.
 */
package com.cg.zx.gunfire.cm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zx.cg.p.sdk.CGSdkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity{

	/**
	 * Set in onCreate and used by the static methods for toasts, billing and package lookups; null
	 * until then.
	 */
	private static Context mContext;
	/**
	 * Created in onCreate on the main thread, so messages sent to it from any thread are handled
	 * on the main looper.
	 */
	public static EventHandler mHandler;
	/**
	 * Message codes for EventHandler. The PAY_RESULT_* values are also the billing result codes
	 * checked in the doBilling callback, so one number serves both uses.
	 */
	private static final int PAY_START = 0;
	
	//成功
	private static final int PAY_RESULT_OK = 1;
	//失败
	private static final int PAY_RESULT_FAIL = 2;
	//取消
	private static final int PAY_RESULT_CANCEL = 3;
	
	private static final int OPEN_SOUND = 5;
	private static final int CLOSE_SOUND = 6;
	private static final int EXIT_GAME = 7;
	private static final int VIEW_MORE_GAME = 4;
	
	
	/**
	 * Details of the purchase in progress. payPoint writes them, and startPay, its callback and
	 * the queued native notification read them later, so a second payPoint before the callback
	 * arrives overwrites them. mPayId and mPrice must hold decimal integers, or Integer.parseInt
	 * throws NumberFormatException.
	 */
	private static String mPayId = "";
	private static String mPrice = "";
	private static String mOrder = "";
	private static int mLevel = -1;
	private static int mPageId = -1;
	/**
	 * Levels per group when getLevelInfo splits a zero-based level index.
	 */
	private static int MAX_LV = 12;
	

	// 推送渠道id
    private static final String CG_PUSH_APP_ID = "YOUR_CG_PUSH_APP_ID";  
    // 渠道名称,统计用
    private static final String CHANNEL_ID_NAME = "ZX_GUNFIRE_CM";
    
    // 友盟统计APP KEY
    private static final String UMENG_APP_ID = "YOUR_UMENG_APP_KEY"; 
    
    //计费点，根据统计类型区分
    private final int PAY_BUY_GUN_TYPE_4 = 0;
    private final int PAY_BUY_GUN_TYPE_3 = 1;
    private final int PAY_BUY_GUN_TYPE_2 = 2;
    private final int PAY_BUY_GUN_TYPE_1 = 3;
    private final int PAY_BUY_ENHANCE_GUN = 4;
    private final int PAY_BUY_TIME = 5;
    private final int PAY_BUY_BIG_HP = 6;
    private final int PAY_BUY_SUPER_BAG = 7;
    private final int PAY_BUY_UNLOCK_ALL_LV = 8;
    private final int PAY_BUY_SPECIAL_BULLET = 9;
    private final int PAY_BUY_AUTO_AIM = 10;
    private final int PAY_BUY_CALL_BACK = 11;
    private final int PAY_BUY_CANCEL_TANK = 12;
    private final int PAY_BUY_THUMB_MAP = 13;
    /**
     * Neither analytics switch has a case for PAY_BUY_MAX, so id 14 produces no event. startPay
     * turns ids 0 to 13 into billing codes 001 to 014.
     */
    private final int PAY_BUY_MAX = 14;
   
    //上报页面
    private static final int UMENG_PAGE_LOGIN = 0;
    private static final int UMENG_PAGE_LV_CHOOSE = 1;
    private static final int UMENG_PAGE_WEAPON = 2;
    private static final int UMENG_PAGE_EQUIPMENT = 3;
    private static final int UMENG_PAGE_LOADING = 4;    
    private static final int UMENG_PAGE_GAME = 5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The handler must exist before the sound message below and before any static entry point
		// posts to it.
		mHandler = new EventHandler();
		CGSdkManager.Init(this,CG_PUSH_APP_ID,CHANNEL_ID_NAME);

		// 初始化移动应用
		GameInterface.initializeApp(this);
		
		AnalyticsConfig.setAppkey(UMENG_APP_ID);
		AnalyticsConfig.setChannel(CHANNEL_ID_NAME);
		AnalyticsConfig.enableEncrypt(true);
		
		 // Posting the music setting, rather than calling the native method here, delays the
		 // native call until the main loop handles the message after onCreate returns.
		 Message msg = new Message();
		if (GameInterface.isMusicEnabled()){
			msg.what = OPEN_SOUND;
		}else {
			msg.what = CLOSE_SOUND;
		}
		mHandler.sendMessage(msg);
	}
	
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil bits: RGB565 with no alpha, a
        // 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
	

	/**
	 * Tells analytics the process is ending, then finishes the activity, then ends the whole
	 * process with System.exit.
	 */
	private void doFinishGame() {
		MobclickAgent.onKillProcess(this);
		finish();
		System.exit(0);
	}
	
	/**
	 * Reports the "_PREPARE" analytics event for the current purchase. The event name comes from
	 * the pay id, and the map carries the id, price, order title, page name and level text.
	 */
	private void onUmengPreparePay() {
		String event_id = "";
		int payid = Integer.parseInt(mPayId);
		
		switch (payid) {
		case PAY_BUY_GUN_TYPE_4:
			event_id = "PAY_BUY_GUN_TYPE_4";
			break;
		case PAY_BUY_GUN_TYPE_3:
			event_id = "PAY_BUY_GUN_TYPE_3";
			break;
		case PAY_BUY_GUN_TYPE_2:
			event_id = "PAY_BUY_GUN_TYPE_2";
			break;
		case PAY_BUY_GUN_TYPE_1:
			event_id = "PAY_BUY_GUN_TYPE_1";
			break;
		case PAY_BUY_ENHANCE_GUN:
			event_id = "PAY_BUY_ENHANCE_GUN";
			break;
		case PAY_BUY_TIME:
			event_id = "PAY_BUY_TIME";
			break;
		case PAY_BUY_BIG_HP:
			event_id = "PAY_BUY_BIG_HP";
			break;
		case PAY_BUY_SUPER_BAG:
			event_id = "PAY_BUY_SUPER_BAG";
			break;
		case PAY_BUY_UNLOCK_ALL_LV:
			event_id = "PAY_BUY_UNLOCK_ALL_LV";
			break;
		case PAY_BUY_SPECIAL_BULLET:
			event_id = "PAY_BUY_SPECIAL_BULLET";
			break;
		case PAY_BUY_AUTO_AIM:
			event_id = "PAY_BUY_AUTO_AIM";
			break;
		case PAY_BUY_CALL_BACK:
			event_id = "PAY_BUY_CALL_BACK";
			break;
		case PAY_BUY_CANCEL_TANK:
			event_id = "PAY_BUY_CANCEL_TANK";
			break;
		case PAY_BUY_THUMB_MAP:
			event_id = "PAY_BUY_THUMB_MAP";
			break;				
		default:
			break;
		}
		
		// An id outside 0 to 13 leaves event_id empty, so nothing is reported.
		if (event_id.length() > 0) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("pay_id",mPayId);
			map.put("pay_rmb", mPrice);
			map.put("pay_title", mOrder);
			map.put("page_name", getPageName(mPageId));
			map.put("level",getLevelInfo(mLevel));
			MobclickAgent.onEvent(this,event_id + "_PREPARE",map);		
		}
	}
	
	/**
	 * Same mapping as onUmengPreparePay, but with the suffix "_OK" or "_FAIL". The callback in
	 * startPay passes false for a cancel, so a cancel is also reported as "_FAIL".
	 */
	private void onUmengAfterPay(boolean ok) {
		String event_id = "";
		String suffix;
		if (ok) {
			suffix = "_OK";
		} else {
			suffix = "_FAIL";
		}

		int payid = Integer.parseInt(mPayId);
		switch (payid) {
		case PAY_BUY_GUN_TYPE_4:
			event_id = "PAY_BUY_GUN_TYPE_4";
			break;
		case PAY_BUY_GUN_TYPE_3:
			event_id = "PAY_BUY_GUN_TYPE_3";
			break;
		case PAY_BUY_GUN_TYPE_2:
			event_id = "PAY_BUY_GUN_TYPE_2";
			break;
		case PAY_BUY_GUN_TYPE_1:
			event_id = "PAY_BUY_GUN_TYPE_1";
			break;
		case PAY_BUY_ENHANCE_GUN:
			event_id = "PAY_BUY_ENHANCE_GUN";
			break;
		case PAY_BUY_TIME:
			event_id = "PAY_BUY_TIME";
			break;
		case PAY_BUY_BIG_HP:
			event_id = "PAY_BUY_BIG_HP";
			break;
		case PAY_BUY_SUPER_BAG:
			event_id = "PAY_BUY_SUPER_BAG";
			break;
		case PAY_BUY_UNLOCK_ALL_LV:
			event_id = "PAY_BUY_UNLOCK_ALL_LV";
			break;
		case PAY_BUY_SPECIAL_BULLET:
			event_id = "PAY_BUY_SPECIAL_BULLET";
			break;
		case PAY_BUY_AUTO_AIM:
			event_id = "PAY_BUY_AUTO_AIM";
			break;
		case PAY_BUY_CALL_BACK:
			event_id = "PAY_BUY_CALL_BACK";
			break;
		case PAY_BUY_CANCEL_TANK:
			event_id = "PAY_BUY_CANCEL_TANK";
			break;
		case PAY_BUY_THUMB_MAP:
			event_id = "PAY_BUY_THUMB_MAP";
			break;			
		default:
			break;
		}
		
		if (event_id.length() > 0) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("pay_id",mPayId);
			map.put("pay_rmb", mPrice);
			map.put("pay_title", mOrder);
			map.put("page_name", getPageName(mPageId));
			map.put("level",getLevelInfo(mLevel));			
			MobclickAgent.onEvent(this,event_id + suffix,map);		
		}
		
	}
	
	/**
	 * Splits a zero-based level into a group and a position. For lv 13: 13/12+1 = 2 and 13%12+1 =
	 * 2, giving "Level : 14, (2-2)". The default -1 gives "Level : 0, (1-0)", because Java's %
	 * keeps the sign.
	 */
	private static String getLevelInfo(int lv) {
		int blv = lv /MAX_LV + 1;
		int slv = lv % MAX_LV + 1;
		return "Level : " + (lv + 1) + ", " + "(" + blv + "-" +slv + ")";
	}
	 
	private void doViewMoreGame() {
		GameInterface.viewMoreGames(this);
	}
	
	/**
	 * Runs on the main thread through PAY_START. It logs the prepare event and a CG pay log with
	 * status 0 before billing starts. It then picks repeat billing and builds the three-digit
	 * billing code.
	 */
	private void startPay() {
		onUmengPreparePay();
		CGSdkManager.onPayLog(mContext, CG_PUSH_APP_ID, CHANNEL_ID_NAME,mOrder,Integer.parseInt(mPrice), 0);
		boolean bRepeat;
		int id = Integer.parseInt(mPayId);
		// These items are billed as repeatable and all others as one-time.
		if (id == PAY_BUY_ENHANCE_GUN || id == PAY_BUY_TIME || id == PAY_BUY_BIG_HP || id == PAY_BUY_SUPER_BAG 
				|| id == PAY_BUY_SPECIAL_BULLET || id == PAY_BUY_CALL_BACK || id == PAY_BUY_CANCEL_TANK) {
			bRepeat = true;
		} else {
			bRepeat = false;
		}
		// 计费点编号，如001、002、003
        String pid;
        // Pads id+1 to three digits: id 0 gives "001", and id 9 gives 10, which becomes "010".
        if ((id + 1) < 10) {
        	pid = "00" + (id + 1); 
        } else {
        	pid = "0" + (id + 1); 
        }
		// The callback posts the matching message so the native result goes through EventHandler.
		// It then shows a toast and logs both analytics and the CG pay log with the outcome.
		GameInterface.doBilling(mContext, true, bRepeat, pid, null, new GameInterface.IPayCallback() {
            @Override
            public void onResult(int resultCode, String billingIndex, Object obj) {
                // Codes other than OK, FAIL and CANCEL are ignored. The last onPayLog argument is
                // 0 at start, 2 on success and 1 on failure or cancel.
                if (resultCode == PAY_RESULT_OK) {
                	Message msg = new Message();
                	msg.what = PAY_RESULT_OK;
                	mHandler.sendMessage(msg);
                	
                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_LONG).show();
                    onUmengAfterPay(true);
                    CGSdkManager.onPayLog(mContext, CG_PUSH_APP_ID, CHANNEL_ID_NAME,mOrder,Integer.parseInt(mPrice), 2);
                    
                }else if (resultCode == PAY_RESULT_FAIL) {
                	Message msg = new Message();
                	msg.what = PAY_RESULT_FAIL;
                	mHandler.sendMessage(msg);
                	Toast.makeText(mContext, "支付失败", Toast.LENGTH_LONG).show();
                	 onUmengAfterPay(false);
                	 CGSdkManager.onPayLog(mContext, CG_PUSH_APP_ID, CHANNEL_ID_NAME,mOrder,Integer.parseInt(mPrice), 1);
                }else if (resultCode == PAY_RESULT_CANCEL) {
                	Message msg = new Message();
                	msg.what = PAY_RESULT_CANCEL;
                	mHandler.sendMessage(msg);
                	Toast.makeText(mContext, "取消支付", Toast.LENGTH_LONG).show();
                	onUmengAfterPay(false);	
                	CGSdkManager.onPayLog(mContext, CG_PUSH_APP_ID, CHANNEL_ID_NAME,mOrder,Integer.parseInt(mPrice), 1);
                }
                
            }

        });
	}
	
	/**
	 * Entry point for a purchase. It saves the details in the static fields and posts PAY_START,
	 * so billing runs on the main thread whatever thread calls it.
	 */
	public static void payPoint(String pay_id,String price,String orderId,int order,int limit,int lv,int pageid) {
		mPayId = pay_id;
		mPrice = price;
		mOrder = orderId;
		mLevel = lv;
		mPageId = pageid;
		
		Message msg = new Message();
		msg.what = PAY_START;
		mHandler.sendMessage(msg);
		
	}

	/**
	 * Sends one analytics event named after the page, with the level text. Unknown page ids map to
	 * an empty name and send nothing.
	 */
	public static void onUmengPageAnalyse(int pageid,int lv) 
	{
		String pageName = getPageName(pageid); 
		if (pageName.length() > 0) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("level", getLevelInfo(lv));
			MobclickAgent.onEvent(mContext,pageName,map);
		}
	}
	
	/**
	 * Maps page ids 0 to 5 to event names; any other id returns an empty string.
	 */
	private static String getPageName(int pageid) 
	{
		String page = "";
		switch (pageid) {
		case UMENG_PAGE_LOGIN:
			page = "PAGE_LOGIN";
			break;
		case UMENG_PAGE_LV_CHOOSE:
			page = "PAGE_LV_CHOOSE";
			break;
		case UMENG_PAGE_WEAPON:
			page = "PAGE_WEAPON";
			break;
		case UMENG_PAGE_EQUIPMENT:
			page = "PAGE_EQUIPMENT";
			break;
		case UMENG_PAGE_LOADING:
			page = "PAGE_LOADING";
			break;		
		case UMENG_PAGE_GAME:
			page = "PAGE_GAME";
			break;
		default:
			break;
		}
		return page;
	}
	
	/**
	 * Reads the setting live from the billing library, rather than from a cached value.
	 */
	public static boolean isSoundEnable() {
		return GameInterface.isMusicEnabled();
	}
	
	
	@Override
	protected void onResume() {
		// The native resume hook runs before the base class resumes, and the SDK and analytics
		// hooks run after it.
		onResumeEvent();
		super.onResume();
		// CG sdk
        CGSdkManager.onResume(this);
        // 友盟
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		// Mirrors onResume: the native pause hook runs first, then the base class, then analytics.
		onPauseEvent();
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this); 
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CGSdkManager.onExit(this);
	}

	

	public static void onApplicationExit() {
		Log.v("@@a", "onApplicationExit");
		
		// Shows the billing library's exit prompt. On confirm, EXIT_GAME is posted so doFinishGame
		// runs on the main thread. On cancel, nothing happens.
		GameInterface.exit(mContext, new GameInterface.GameExitCallback(){
            @Override
            public void onConfirmExit() {
            	Message msg = new Message();
            	msg.what = EXIT_GAME;
            	mHandler.sendMessage(msg);
            }
            @Override
            public void onCancelExit() {
            }
        });

	}
	
	/**
	 * Posts VIEW_MORE_GAME so that GameInterface.viewMoreGames is called from the main thread.
	 */
	public static void onViewMoreGame() 
	{
		Message msg = new Message();
    	msg.what = VIEW_MORE_GAME;
    	mHandler.sendMessage(msg);
	}

	/**
	 * 获取应用程序的版本号
	 */
	public static String getVersion() {
		// Returns the manifest versionName. Any exception, including a null mContext before
		// onCreate, falls back to "1.0".
		try {

			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "1.0";
		}

	}
	
	
	/**
	 * Returns the SIM subscriber ID, or an empty string when the telephony service reports none.
	 * getSubscriberId throws SecurityException without the phone-state permission.
	 */
	public static String getImsi(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = tm.getSubscriberId();
		if (_imsi == null) {
			_imsi = "";
		}
		if (_imsi.equals("")) {
			_imsi = "";
		}
		return _imsi;
	}
	
	/**
	 * Builds a string of length characters, each picked at random from 62 digits and letters. A
	 * length of zero or less returns an empty string.
	 */
	public static String excute(int length) {
		StringBuffer buffer = new StringBuffer(
				"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		int range = buffer.length();
		for (int i = 0; i < length; i++) {
			sb.append(buffer.charAt(r.nextInt(range)));
		}
		return sb.toString();
	}
	
	/**
	 * An inner class, so it can call the activity's instance methods. It dispatches each message
	 * code to billing, sound, exit or more-games handling. Unknown codes are ignored.
	 */
	class EventHandler extends Handler  {
	 	@Override
		public void handleMessage(Message msg) {
	 		if (msg.what == PAY_START) {
	 			startPay();
	 		} else if (msg.what == OPEN_SOUND) {
				onOpenSound();
			} else if (msg.what == CLOSE_SOUND) {
				onCloseSound();
			} else if (msg.what == EXIT_GAME) {
				doFinishGame();
			} else if (msg.what == PAY_RESULT_FAIL) {
				
				// Pay results reach native code through queueEvent, so payResultCode runs on the
				// GL thread. It gets 1 for failure and cancel, and 0 for success.
				Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
	        	    @Override
	        	    public void run() {
	        	    	payResultCode(mPayId, 1);
	        	    }
	        		});

			} else if (msg.what == PAY_RESULT_OK) {
				
				Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
	        	    @Override
	        	    public void run() {
	        	    	payResultCode(mPayId, 0);
	        	    }
	        		});
			} else if (msg.what == PAY_RESULT_CANCEL) {
				
				Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
	        	    @Override
	        	    public void run() {
	        	    	payResultCode(mPayId, 1);
	        	    }
	        		});
			} else if (msg.what == VIEW_MORE_GAME) {
				doViewMoreGame();
			}
	 		
	 	}
	 }
	

	/**
	 * Implemented in native code. payResultCode receives the stored pay id and the result code
	 * chosen in EventHandler.
	 */
	static native void onOpenSound();
	static native void onCloseSound();
	static native void onPauseEvent();
	static native void onResumeEvent();
	static native void payResultCode(String payId,int resultCode);
}
