/*
 * Unity host activity that forwards platform events to the game and keeps the screen full screen.
 * onCreate applies full-screen mode before it initializes SparkTools with this activity. Each On*
 * callback becomes one SparkTools.UnitySendMessage call: an event name followed by alternating key
 * and value arguments. SetFullScreen uses HasNavBar and the API level to decide once whether a
 * navigation bar must be hidden. That choice, stored in mHasNavBar, drives both startup and
 * focus-change handling.
 */
package com.beldelin.spark;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class SparkActivity extends UnityPlayerActivity
{
	/**
	 * Points at this instance once onCreate has run, and is null before then.
	 */
	protected SparkActivity mActivity;
	/**
	 * Set only by SetFullScreen; true means the bar is hidden through system UI flags instead of
	 * the window full-screen flag.
	 */
	private boolean mHasNavBar = false;
	
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        
        mActivity = this;
        
        SetFullScreen();
        SparkTools.Init(this);
    }
    
    public void OnInit()
    {
    	SparkTools.UnitySendMessage("Init");
    }
    
    public void OnExit()
    {
        finish();
    }
    
    public void OnLoginSuccess(String klsso, String klperson, String userName, String userId, boolean isNew)
    {
    	// isNew is sent as the string "true" or "false" rather than as a boolean.
    	SparkTools.UnitySendMessage("LoginSuccess", "klsso", klsso, "klperson", klperson, "userName", userName, "userId", userId, "isNew", isNew ? "true" : "false");
    }

    public void OnLoginError(int retCode, String retMsg)
    {
    	SparkTools.UnitySendMessage("LoginError", "retCode", retCode, "retMsg", retMsg);
    }

    public void OnGetServerList(String serverList)
    {
    	SparkTools.UnitySendMessage("GetServerList", "serverList", serverList);
    }

    public void OnInitServer(String serverId)
    {
    	SparkTools.UnitySendMessage("InitServer", "serverId", serverId);
    }

    public void OnPurchaseComplete(String partnersOrderId)
    {
    	SparkTools.UnitySendMessage("PurchaseComplete", "partnersOrderId", partnersOrderId);
    }

    public void OnPurchaseSuccess(String money, String partnersOrderId, String historyId, String coins)
    {
    	SparkTools.UnitySendMessage("PurchaseSuccess", "money", money, "partnersOrderId", partnersOrderId, "historyId", historyId, "coins", coins);
    }

    public void OnPurchaseError(int retCode, String retMsg, String partnersOrderId)
    {
    	SparkTools.UnitySendMessage("PurchaseError", "retCode", retCode, "retMsg", retMsg, "partnersOrderId", partnersOrderId);
    }

    public void OnSMSPaySuccess(String itemCode, String channel)
    {
    	SparkTools.UnitySendMessage("SMSPaySuccess", "itemCode", itemCode, "channel", channel);
    }

    public void OnSMSPayError(int retCode, String retMsg)
    {
    	SparkTools.UnitySendMessage("SMSPayError", "retCode", retCode, "retMsg", retMsg);
    }

    public void OnSMSPayCancel()
    {
    	SparkTools.UnitySendMessage("SMSPayCancel");
    }

    public void OnCloseWebView()
    {
    	SparkTools.UnitySendMessage("CloseWebView");
    }

    public void OnLogout()
    {
    	SparkTools.UnitySendMessage("Logout");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hiding flags on every focus change, whether focus is gained or lost, but
        // only when SetFullScreen chose to hide the bar.
        if (mHasNavBar)
        {
        	HideSystemUI();
        }
    }
    
    private void SetFullScreen()
    {
        // Below API 17, or when no bar is detected, mHasNavBar stays false and the window-flag
        // path is used. From API 19 a detected bar is always hidden. On API 17 and 18, only
        // devices whose model string contains a fixed marker qualify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && HasNavBar())
        {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        	{
        	    mHasNavBar = true;
        	}
        	else
        	{
        	    if (Build.MODEL.indexOf("HUAWEI") >= 0)
        	    {
        	    	mHasNavBar = true;
        	    }
        	}
        }
        
        if (mHasNavBar)
        {
        	HideSystemUI();
        }
        else
        {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void HideSystemUI()
    {
    	HideNavBar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    	{
        	// The listener hides the bar again whenever the hide-navigation bit is cleared.
        	// Setting a listener replaces any earlier one, so repeated calls do not stack
        	// listeners.
        	getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener()
    			{
            		@Override
                    public void onSystemUiVisibilityChange(int visibility)
            		{
    					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
    					{
    						HideNavBar();
    					}
            		}
                });
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void HideNavBar()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
    	{
    		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
    		
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		{
    			uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    		}
    		
    		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    	}
    }

    private boolean HasNavBar()
    {
    	int hasNav = -1;
        try
        {
        	Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
        	Method method = systemPropertiesClass.getMethod("get", String.class);
        	// SystemProperties.get is static, so the receiver passed to invoke is ignored. A value
        	// of "1" means hardware keys and so no bar (hasNav 0), and "0" means a bar (hasNav 1).
        	// Any reflection failure is swallowed and leaves hasNav at -1, meaning unknown.
        	String navBarOverride = (String)(method.invoke(systemPropertiesClass, "qemu.hw.mainkeys"));
        	if ("1".equals(navBarOverride))
        	{
        		hasNav = 0;
        	}
        	else if ("0".equals(navBarOverride))
            {
        		hasNav = 1;
        	}
        }
        catch (Exception e)
        {
        }
        
        boolean result;
        
        if (hasNav < 0)
        {
        	Resources resources = getResources();
        	// With the property unknown, the framework's config_showNavigationBar resource
        	// decides. If that resource is absent, a device with both back and home keys counts as
        	// having no bar; for example, a device with only a back key gives true.
        	int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        	if (id > 0)
        	{
        		result = resources.getBoolean(id);
        	}
        	else
            {
        	    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        	    boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        	    if (hasHomeKey && hasBackKey)
            	{
        	        result = false;
            	}
        	    else
            	{
            	    result = true;
            	}
            }
        }
        else if (hasNav > 0)
        {
        	result = true;
        }
        else
        {
        	result = false;
        }
        
        return result;
    }
}
