/*
 * Holds a tab's tag, fragment class and saved-state bundle; setupTabs stores instances in the tab
 * map keyed by tabId.
 */
package gr.nortato.android.webradiostats.activities;

import android.os.Bundle;

class TabInfo 
{

	final TabsViewPagerFragmentActivity activity;
    String tabId;
    private Class contentClass;
    private Bundle args;
    
    TabInfo(TabsViewPagerFragmentActivity activity, String tag, Class contentClass, Bundle bundle)
    {
    	this.activity = activity;
        this.tabId = tag;
        this.contentClass = contentClass;
        this.args = bundle;
    }
}
