/*
 * Routes the URLs a WebView meets. Ordinary web schemes load inside the WebView. APK downloads and
 * market, mail and phone links go to an external app through an ACTION_VIEW intent. The two
 * portalUrls entries are swapped for the matching smartMailUrls entry, and any other URL is
 * blocked. Both shouldOverrideUrlLoading and onPageFinished send external opens through openOnce,
 * which keeps a per-instance list of URL and open time so the same URL is not opened again within
 * 2 units of TimeUtil.now(). The remaining overrides only skip a null WebView before delegating to
 * the base class.
 */
package com.syvitia.libs.feedback.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvitia.common.TimeUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TicketWebViewClient extends WebViewClient {

	/**
	 * Prefixes that shouldOverrideUrlLoading lets the WebView load itself; they are compared
	 * against the lowercased URL.
	 */
	private static final String[] httpSchemes = new String[] {"http://", "https://", "ftp://"};
	
    private static final String[] externalSchemes = new String[] {"market://", "mailto:", "tel:"};
    
    /**
     * Matched by index with smartMailUrls, so portalUrls[i] is replaced by smartMailUrls[i]; both
     * arrays must keep the same length and order.
     */
    private static final String[] portalUrls = new String[] {"http://www.126.com/", "https://www.126.com/"};
    
    private static final String[] smartMailUrls = new String[] {"https://smart.mail.126.com/?dv=smart", "https://smart.mail.126.com/?dv=smart"};

    /**
     * The context argument is not kept; every method takes its context from the WebView it is
     * given.
     */
    public TicketWebViewClient(Context context) {
    }
    
    /** 控制程序在指定时间范围内只能打开一次外部浏览器 */
    private List<OpenBrowserBean> openBrowserBeans;
    /**
     * Opens url externally unless an entry for the same url was recorded less than 2
     * TimeUtil.now() units ago. For example, an entry at time 10 blocks a call at 11 but not one
     * at 12. Each open appends a new entry, so older entries for that url stay in the list.
     */
    private void openOnce(Context context, String url) {
    	if (!TextUtils.isEmpty(url)) {
    		boolean isOpenNew = true;
    		if (openBrowserBeans == null) {
    			openBrowserBeans = new ArrayList<OpenBrowserBean>();
    		} else {
    			int size = openBrowserBeans.size();
    			for (int i = 0; i < size; i++) {
    				OpenBrowserBean bean = openBrowserBeans.get(i);
    				if (url.equals(bean.getUrl())) {
    					// An old entry for the same url does not decide the outcome alone: the
    					// loop goes on, and any recent entry stops the open.
    					if (TimeUtil.now() - bean.getTime() >= 2) {
    						isOpenNew = true;
    					} else {
    						isOpenNew = false;
    						break;
    					}
    				}
    			}
    		}
    		if (isOpenNew) {
    			OpenBrowserBean openBrowserBean = new OpenBrowserBean();
    			openBrowserBean.setUrl(url);
    			openBrowserBean.setTime(TimeUtil.now());
    			openBrowserBeans.add(openBrowserBean);
    			startViewIntent(context, url);
    		}
    	}
    }
    private void startViewIntent(Context context, String url) {
    	if (context != null && !TextUtils.isEmpty(url)) {
    		try {
    			Uri uri = Uri.parse(url);
    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
    			// an Activity context keeps the new screen in its own task.
    			if (!(context instanceof Activity)) {
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			}
    			context.startActivity(intent);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (view == null) {
            return;
        }
        super.onLoadResource(view, url);
    }

    @Override
	public void onPageFinished(WebView view, String url) {
    	if (view != null && !TextUtils.isEmpty(url)) {
    		super.onPageFinished(view, url);
    		WebSettings s = view.getSettings();
    		// Turns image loading back on after every finished page, undoing any image block set
    		// on these settings before the load.
    		s.setBlockNetworkImage(false);
    		// Applies the same external-open checks as shouldOverrideUrlLoading, here to the URL
    		// of the page that finished.
    		if (url.toLowerCase().endsWith(".apk")) {
    			openOnce(view.getContext(), url);
    			return;
    		}
    		//控制在浏览器中打开
    		for (int i = 0; i < externalSchemes.length; i++) {
    			if (url.toLowerCase().startsWith(externalSchemes[i])) {
    				openOnce(view.getContext(), url);
    				return;
    			}
    		}
    	}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view == null) {
            return;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (view == null) {
            return;
        }
        super.onReceivedSslError(view, handler, error);
    }

    @SuppressLint("DefaultLocale")
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	// Returning true tells the WebView not to load the URL itself, so an empty URL or a
    	// missing view is simply dropped.
    	if (TextUtils.isEmpty(url) || view == null) {
    		return true;
    	}
    	// Trimmed so that leading or trailing spaces cannot defeat the prefix and suffix checks
    	// below.
    	url = url.trim();

    	if (url.contains("type=eventlisten")) {
    		String[] items = url.split("event_id");
    		if (items != null && items.length > 1) {
    		}
    	}

    	if (url.toLowerCase().endsWith(".apk")) {
    		openOnce(view.getContext(), url);
    		return true;
    	}

    	//控制在浏览器中打开
    	for (int i = 0; i < externalSchemes.length; i++) {
    		if (url.toLowerCase().startsWith(externalSchemes[i])) {
    			openOnce(view.getContext(), url);
    			return true;
    		}
    	}
    	//门户地址改为在当前WebView内打开
    	for (int i = 0; i < portalUrls.length; i++) {
    		if (url.equalsIgnoreCase(portalUrls[i])) {
    			view.loadUrl(smartMailUrls[i]);
    			return true;
    		}
    	}
    	// Only http, https and ftp URLs return false and load in the WebView. Any other scheme not
    	// handled above, such as a custom app scheme, returns true and is ignored.
    	boolean show = true;
    	for (int i = 0; i < httpSchemes.length; i++) {
    		if (url.toLowerCase().startsWith(httpSchemes[i])) {
    			show = false;
    			break;
    		}
    	}
    	return show;
    }
}
