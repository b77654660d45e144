/*
 * Manages a single banner AdView through static fields that every instance shares. The constructor
 * builds the banner, overlays it bottom-centre on the main activity's content, starts loading it
 * and hides it. DisplayAdv and CloseAdv then show and hide it through EnableAdv. The ad listener
 * sets bIsReady when a load succeeds and clears it when one fails. The static onPause, onResume
 * and onDestroy pass the activity lifecycle on to the banner. Destroy hides, destroys and detaches
 * it, and clears the static state.
 */
package com.oblaza.common;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.oblaza.ws2014googleelite3.WinnerSoccer2014;

public class HQAdView
{
	public static String AD_UNIT_GOOGLE_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static AdView mAdView = null;
	/**
	 * Fallback size, replaced by the measured size each time DisplayAdv runs.
	 */
	public static int mWidth = 480;
	public static int mHeight = 75;
	public static boolean bIsReady = false;
	
	public HQAdView()
	{
		// Needs WinnerSoccer2014.mThis to be set already, because the view is created from it and
		// attached to it.
		mAdView = new AdView( WinnerSoccer2014.mThis );
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		
	    mAdView.setAdListener(new AdListener(){
	    	@Override
	    	public void onAdClosed()
	    	{
	    		Log.d("UrbanChaserAD", "onAdClosed");
	    	}
	    	@Override
	    	public void onAdFailedToLoad(int errorCode)
	    	{
	    		String errorReason = "onAdFailedToLoad: " + getErrorReason(errorCode);
	    		Log.d("UrbanChaserAD", errorReason);
	    		bIsReady = false;
	    	}
	    	@Override
	    	public void onAdLeftApplication()
	    	{
	    		Log.d("UrbanChaserAD", "onAdLeftApplication");
	    	}
	    	@Override
	    	public void onAdOpened()
	    	{
	    		Log.d("UrbanChaserAD", "onAdOpened");
	    	}
	    	@Override
	    	public void onAdLoaded()
	    	{
	    		Log.d("UrbanChaserAD", "onAdLoaded");
	    		// Reset by a failed load and by Destroy.
	    		bIsReady = true;
	    	}
	    	});
	    
	    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	    WinnerSoccer2014.mThis.addContentView( mAdView, layoutParams );
	    
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// The banner starts hidden; only DisplayAdv, or EnableAdv with true in a mode other than
		// 1, makes it visible.
		EnableAdv( false, 0 );
	}
	
	/**
	 * Any error code not listed here gives an empty reason.
	 */
	private String getErrorReason( int errorCode )
	{
		String errorReason = "";
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
	
	public static void onPause()
	{
		if( mAdView != null )
		{
			mAdView.pause();
		}
	}

	public static void onResume()
	{
		if( mAdView != null )
		{
			mAdView.resume();
		}
	}

	public static void onDestroy()
	{
		if( mAdView != null )
		{
			mAdView.destroy();
		}
	}
	
	/**
	 * Hides the banner and destroys it before detaching it from its parent. The static fields are
	 * cleared last, so the static lifecycle methods do nothing afterwards.
	 */
	public void Destroy()
	{
		CloseAdv();
		onDestroy();
		if( mAdView != null )
		{
			((ViewGroup) mAdView.getParent()).removeView( mAdView );
		}
		mAdView = null;
		bIsReady = false;
	}
	
	public void DisplayAdv()
	{
		// Before the banner is first laid out, its size reads as 0, so the 480 by 75 fallbacks are
		// stored instead.
		mWidth = GetWidth();
		mHeight = GetHeight();
		EnableAdv( true, 0 );
	}
	
	public void CloseAdv()
	{
		EnableAdv( false, 0 );
	}
	
	public void RefreshAdv()
	{
	}
	
	// nMode : 
	// 1:Up, always hidden
	// 2:Up
	// Others:Down
	public void EnableAdv(boolean bEnable, int nMode)
	{
		if( mAdView == null )
			return;
		
		// Modes 1 and 2 both pin the banner to the top centre, and every other mode pins it to the
		// bottom centre.
		if( nMode == 2 )
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL );
			mAdView.setLayoutParams( layoutParams );
		}
		else if( nMode == 1 )
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL );
			mAdView.setLayoutParams( layoutParams );
		}
		else
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
			mAdView.setLayoutParams( layoutParams );
		}
		
    	if(nMode == 2)
    	{
    		if(bEnable)
    			mAdView.setVisibility( AdView.VISIBLE );
    		else
    		{
    			mAdView.setVisibility( AdView.GONE );
    		}
    	}
    	else
    	{
    		// Mode 1 hides the banner whatever bEnable is, so EnableAdv(true, 1) still leaves it
    		// hidden.
    		if( nMode == 1 )
    		{
    			mAdView.setVisibility( AdView.GONE );
    		}
    		else
    		{
    			if(bEnable)
    				mAdView.setVisibility( AdView.VISIBLE );
    			else
    			{
    				mAdView.setVisibility( AdView.GONE );
    			}
    		}
    	}			
    }	
	
	/**
	 * Returns the banner's width in pixels once laid out, and 480 while it is unmeasured or
	 * absent.
	 */
	public int GetWidth()
	{
		int nW = 480;
		if(mAdView != null)
		{
			int nTW = mAdView.getWidth();
			if(nTW > 0)
				nW = nTW;
		}
		return nW;
	}
	
	/**
	 * Returns the banner's height in pixels once laid out, and 75 while it is unmeasured or
	 * absent.
	 */
	public int GetHeight()
	{
		int nH = 75;
		if(mAdView != null)
		{
			int nTH = mAdView.getHeight();
			if(nTH > 0)
				nH = nTH;
		}
		return nH;
	}
	
	/**
	 * True only between a successful load and the next failed load or Destroy.
	 */
	public boolean IsReady()
	{
		return bIsReady;
	}
}
