/*
 * Lazily created singleton that reads and writes Bandana values. On each call it fetches the
 * BandanaManager from EvnetraHtmlClientContainerManager and wraps the given Space in a
 * ConfluenceBandanaContext. The one-argument overloads pass a null Space.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;

public class EvnetraHtmlClientBandanaHelper {
	private static EvnetraHtmlClientBandanaHelper instance = null;
	
	/**
	 * Protected rather than private, so subclasses can still be created.
	 */
	protected EvnetraHtmlClientBandanaHelper() {
		
	}
	
	public void storeViaBandana(Space context, String key, Object data) {
		BandanaManager bm =  EvnetraHtmlClientContainerManager.getInstance().getBandanaManager();
		bm.setValue(new ConfluenceBandanaContext(context), key, data);
	}
	
	public void storeViaBandana(String key, Object data) {
		storeViaBandana(null, key, data);
	}
	
	public Object loadViaBandana(Space context, String key) {
	    BandanaManager bm =  EvnetraHtmlClientContainerManager.getInstance().getBandanaManager();
	    return bm.getValue(new ConfluenceBandanaContext(context), key);
	}

	public Object loadViaBandana(String key) {
		return loadViaBandana(null, key);
	}
	
	public static EvnetraHtmlClientBandanaHelper getInstance() {
	    // The instance is created on the first call and reused afterwards.
	    if (instance == null) {
	    	instance = new EvnetraHtmlClientBandanaHelper();
	    }

	    return instance;
	}

}
