package gr.nortato.android.webradiostats.activities;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/*
 * Implementation of a TabContentFactory interface. Responsible for creating
 * an empty view for each tab. The pages themselves are shown by the view
 * pager.
 */
class EmptyTabContentFactory implements TabHost.TabContentFactory {
    
	final TabsViewPagerFragmentActivity activity;
	private final Context context;

	/**
	 * Class's constructor.
	 * 
	 * @param	context The current Context.
	 */
	public EmptyTabContentFactory(TabsViewPagerFragmentActivity activity, Context context) {
		
		this.activity = activity;
		this.context = context;
		
	}

	/**
	 * Creates the returned view object; it is empty and 0 dimension wide.
	 */
	@Override
	public View createTabContent(String tag) {
		
		// TabHost needs a content view for every tab. This view is empty with zero minimum size,
		// so it takes no space away from the view pager.
		View view = new View(this.context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
		
	}
	
}
