package de.calbezo.kenmei.integration.widget.config;

/**
 * Interface for loading and storing application data.
 *
 */
public interface WidgetConfigDataDao {
	
	/**
	 * Load application data.
	 * @return Loaded configuration data.
	 */
    public WidgetConfigData load();
    
    /**
     * Stores application data.
     * @param cpd configuration to be stored.
     */
    public void store(WidgetConfigData cpd);
}
