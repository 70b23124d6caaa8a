package gr.nortato.android.webradiostats.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import app.image.cache.ImageLoader;
import gr.nortato.android.webradiostats.R;
import gr.nortato.android.webradiostats.StatsUpdateListener;
import gr.nortato.android.webradiostats.adapters.FragmentsPagerAdapter;
import gr.nortato.android.webradiostats.fragments.CountriesFragment;
import gr.nortato.android.webradiostats.fragments.ListenersFragment;
import gr.nortato.android.webradiostats.fragments.PeriodListener;
import gr.nortato.android.webradiostats.fragments.StreamsFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The main screen. A TabHost with empty tab contents sits above a ViewPager that holds the three
 * fragments. Tabs and pages are matched by index, so the tab order in setupTabs must follow the
 * fragment order in setupViewPager.
 */
public class TabsViewPagerFragmentActivity extends SherlockFragmentActivity 
	implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener, StatsUpdateListener {
	
	private TabHost tabHost; 
	private TabWidget tabWidget;
	private ViewPager viewPager;
	private FragmentsPagerAdapter pagerAdapter;
	SharedPreferences preferences;
	ImageView mainImage;
	ImageLoader imageLoader;
	String imageLink;
	private HashMap tabsMap;
	/**
	 * Looked up by tab tag in onUpdateDone and onTabChanged. A missing entry skips the refresh of
	 * that tab.
	 */
	public HashMap fragments;
	private String currentTabTag;
	private long lastUpdate;
	private StatsUpdateTask refreshTask;
	long streamId;
	/**
	 * A static copy of the chosen stream, updated when a stream is set or refreshed.
	 */
	public static long selectedStreamId;
	private View.OnClickListener linkClickListener; 
	
	public TabsViewPagerFragmentActivity() {
		this.tabHost = null;
		this.tabWidget = null;
		this.viewPager = null;
		this.mainImage = null;
		this.imageLoader = null;
		this.imageLink = "";
		this.tabsMap = new HashMap();
		this.fragments = new HashMap();
		// This matches the first tab's tag, which onCreate selects when there is no saved state.
		this.currentTabTag = "Listeners";
		this.lastUpdate = 0;
		this.refreshTask = null;
		this.streamId = 0;
		this.linkClickListener = new OpenWebsiteClickListener(this);
	}
	
	/**
	 * Initializes tabs and the views for each tab. It is called by onCreate(). 
	 * A bundle variable containing the saved instance state is passed in and 
	 * handed to each tab's info. 
	 * 
	 * @param bundle The savedInstanceState Bundle.
	 */
	private void setupTabs(Bundle bundle) {
		
		this.tabHost = (TabHost) super.findViewById(android.R.id.tabhost);
		this.tabHost.setup();
		this.tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
		
		TabInfo tabInfo = new TabInfo(this, "Listeners", ListenersFragment.class,
				bundle);
		
		this.addTab("Listeners", R.drawable.ic_tab_listeners);
		this.tabsMap.put(tabInfo.tabId, tabInfo);
		tabInfo = new TabInfo(this, "Countries", CountriesFragment.class, bundle);
		this.addTab("Countries", R.drawable.ic_tab_countries);
		this.tabsMap.put(tabInfo.tabId, tabInfo);
		tabInfo = new TabInfo(this, "Streams", StreamsFragment.class, bundle);
		this.addTab("Streams", R.drawable.ic_tab_streamsat);
		this.tabsMap.put(tabInfo.tabId, tabInfo);
		this.tabHost.setOnTabChangedListener(this);
		
	}

    /**
     * Adds a new tab to the TabHost, creates and assigns a view for it using 
     * a custom layout XML of the tab's icon and text and assigns a new 
     * EmptyTabContentFactory to it.
     * 
     * @param name			The name of the tab.
     * @param drawableRes 	The resource of the drawable.
     */
	private void addTab(String name, int drawableRes) {

		TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(name);
		View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, 
				this.tabWidget, false);
		
		((TextView) view.findViewById(R.id.tab_title)).setText(name);
		((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(drawableRes);
		
		tabSpec.setIndicator(view);
		// Each tab gets an empty view, because the visible pages come from the view pager.
		tabSpec.setContent(new EmptyTabContentFactory(this, this));
		this.tabHost.addTab(tabSpec);
		
	}
	
	/**
     * Loads the main image of the app. Until the remote image is available,
     * a click on the image opens the fallback link.
     */
    private void loadMainImage() {
    	
    	this.mainImage.setOnClickListener(this.linkClickListener);
		// The fallback link is set first so that a click before the remote image arrives still
		// opens a page. It is replaced as soon as a drawable is shown, either here or in
		// ImageLoadCallback.
		this.imageLink = this.getText(R.string.remote_image_fallback_link).toString();
    	
    	Drawable image = this.imageLoader.getDrawable(
    			this.getText(R.string.remote_image).toString(), 
    			new ImageLoadCallback(this));
		
		// When no drawable is returned, ImageLoadCallback sets the image and the link later.
		if (image != null) {
			
			this.mainImage.setImageDrawable(image);
	    	this.imageLink = this.getText(R.string.remote_image_link).toString();
			
		} 
		
    }
    
    /**
     * Starts the asynchronous update task, but only if it's not already 
     * running.
     */
    private void startRefresh() {
    	
		// An AsyncTask instance can run only once, so a new one is created after the previous one
		// finishes. A pending or running task is left alone, so updates never overlap.
		if ((this.refreshTask == null) || 
				(this.refreshTask.getStatus() == AsyncTask.Status.FINISHED)) {
			
			this.refreshTask = new StatsUpdateTask(this, this);
			// The task reports through onUpdateDone and onUpdateError. onDestroy clears this callback.
			this.refreshTask.setCallback(this);
			this.refreshTask.execute(new Void[0]);
			
		}
    	
    }
    
	/**
	 * Initializes our view pager, allows us to control the scrolling between the
	 * three pages and assign a page listener callback.
	 */
	private void setupViewPager() {
		
		List fragments = new Vector();
		fragments.add(Fragment.instantiate(this, ListenersFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, CountriesFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, StreamsFragment.class.getName()));
        this.pagerAdapter = new FragmentsPagerAdapter(super.getSupportFragmentManager(), fragments);
        this.viewPager = (ViewPager) super.findViewById(R.id.tabviewpager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        
	}
    
	@Override
	public void onUpdateDone() {

		// The visible fragment receives this refresh time together with the stream id.
		this.lastUpdate = System.currentTimeMillis();
		
		Fragment fragment = (Fragment) this.fragments
				.get(this.currentTabTag);
		
		if (fragment != null) {
			
			this.selectedStreamId = this.streamId;
			
			((PeriodListener) fragment).onPeriodChanged(this.streamId, this.lastUpdate);
			
		}
		
	}
	
	@Override
    public void onPageSelected(int position) {
		
		// Keeps the tab in step with the swiped page. onTabChanged moves the pager to the same
		// index.
		this.tabHost.setCurrentTab(position);

    }
    
	@Override
    public void onPageScrolled(int position, float positionOffset, 
    		int positionOffsetPixels) {
    	
    	//Empty
    	
    }
	
	/**
	 * Without refresh, the stream is only recorded. With refresh, the first tab is also selected and
	 * a refresh starts.
	 */
	public void setStream(long id, boolean refresh) {
		
		this.streamId = id;
		this.selectedStreamId = this.streamId;
		this.lastUpdate = System.currentTimeMillis();
		
		if (refresh) {
		
			this.tabHost.setCurrentTab(0);
			this.startRefresh();
			
		}
		
	}
	
	@Override
	public void onUpdateError() {
		
		Toast.makeText(this, R.string.update_error, Toast.LENGTH_LONG).show();
		
	}
	
	@Override
	public void onPageScrollStateChanged(int position) {
		
		//Empty
		
	}
	
	public long getStreamId() {
		return this.streamId;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// The last stream comes from preferences. A saved instance state overrides it below.
		this.streamId = this.preferences.getLong("stream_id", 0);
		this.selectedStreamId = this.streamId;
		this.setContentView(R.layout.tabs_viewpager_layout);
		this.setupTabs(savedInstanceState);
		this.setupViewPager();
		
		if (savedInstanceState != null) {
			
			this.streamId = savedInstanceState.getLong("stream_id", 0);
			this.selectedStreamId = this.streamId;
			this.tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			
		} else {
			
			this.tabHost.setCurrentTabByTag("Listeners");
			
		}
		
		this.mainImage = (ImageView) this.findViewById(R.id.main_layout_image);
		this.imageLoader = ImageLoader.getInstance(this.getApplicationContext());
		this.loadMainImage();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		
	    return true;
	    
	}

	@Override
	protected void onDestroy() {

		SharedPreferences.Editor editor = this.preferences.edit();
		// Persisting the stream lets the next launch reopen it.
		editor.putLong("stream_id", this.streamId);
		editor.commit();
		
		if (this.refreshTask != null) {
			// Clearing the callback keeps a task that is still running from calling into this
			// destroyed activity.
			this.refreshTask.setCallback(null);
		}
		
		super.onDestroy();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
	    boolean handled = true;
	    
	    switch (menuItem.getItemId()) {
	    
	    case R.id.action_refresh:
			
	    	this.startRefresh();
			break;
		
	    default:
	    	
	    	handled = super.onOptionsItemSelected(menuItem);
	    	break;
	    	
	}
	    
	    return handled;
	    
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putString("tab", this.tabHost.getCurrentTabTag());
		outState.putLong("stream_id", this.streamId);
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onTabChanged(String tabId) {
		
		// The tab index is also the page index.
		int currentTabIndex = this.tabHost.getCurrentTab();
		this.viewPager.setCurrentItem(currentTabIndex);
		this.currentTabTag = tabId;
		
		// A fragment that is not a PeriodListener, or an error while it reloads, is swallowed so
		// that a tab switch never aborts.
		try {
			
			Fragment fragment = (Fragment) this.fragments
					.get(this.currentTabTag);
			
			if (fragment != null) {
		
				((PeriodListener) fragment).onPeriodChanged(this.streamId, this.lastUpdate);
			
			}
			
		} catch (Exception e) {
			
			//Exception suppressed
			
		}
		
	}

}
