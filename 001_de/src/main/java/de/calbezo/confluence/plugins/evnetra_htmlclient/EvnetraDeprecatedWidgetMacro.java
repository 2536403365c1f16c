/*
 * Renders the widget from old-style macro parameters. Before normal rendering, each old parameter
 * name found in the deprecated mapping is turned into one or more new-style "name=value" entries.
 * These entries are joined with ";" into the additionalParameters macro parameter, which the
 * parent macro then parses as usual.
 */
package de.calbezo.confluence.plugins.evnetra_htmlclient;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.macro.MacroException;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This extension of {@link EvnetraHtmlClientMacro} supports older configuration parameter names and values.
 * These are automatically migrated to the new once. 
 */
public class EvnetraDeprecatedWidgetMacro extends EvnetraHtmlClientMacro{

  private static final Logger LOG = Logger.getLogger(EvnetraDeprecatedWidgetMacro.class);

  @Override
  public String execute(@SuppressWarnings("rawtypes") Map params, String body, RenderContext renderContext)
      throws MacroException {
    // A failed conversion is only logged, so the widget still renders with the parameters it was
    // given.
    try {
      convertOldMacroParamsToAdditionalParams(params);
    } catch (Exception e) {
      LOG.error(e);
    }
    return super.execute(params, body, renderContext);
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void convertOldMacroParamsToAdditionalParams(Map params) {
    // build a new additional parameters definition from the mapped old parameters
    StringBuffer additionalParameters = new StringBuffer();

    // Iteration follows the key set of the macro parameter map. When two old keys share a target,
    // both entries are written; for example showSearch and showPostList both write fiShowFilter.
    // The entry that ends up in force depends on that order.
    for (Object key : params.keySet()) {
      String[] mappingTargets = EvnetraDeprecatedWidgetParameterMapping.MAP.get(key);
      if (mappingTargets != null && mappingTargets.length > 0) {
        for (String mappingTarget : mappingTargets) {
          addAdditionalParameter(additionalParameters, mappingTarget, params.get(key));
        }
      }
    }
    // The put replaces any additionalParameters value that was already present. For example,
    // showTagInput=true alone yields "edShowTag=true;edShowTagField=true".
    if (additionalParameters.length() > 0) {
      params.put(Constants.MACRO_PARAM_ADDITIONAL_PARAMETERS, additionalParameters.toString());
    }

  }

  private void addAdditionalParameter(StringBuffer additionalParameters, String mappingTarget, Object value) {
    if (additionalParameters.length() > 0) {
      additionalParameters.append(Constants.MACRO_PARAM_SEPARATOR);
    }
    additionalParameters.append(mappingTarget);
    additionalParameters.append(Constants.STRING_EQUALS);
    // A value that is not a String throws ClassCastException here. That exception is caught and
    // logged in execute.
    additionalParameters.append((String) value);
  }

}
