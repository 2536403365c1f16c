/*
 * Lets Spring pick the content search builder factory for the running product version. Spring
 * calls getObject, which autowires and returns either the version 7 or the version 8
 * implementation.
 */
package de.calbezo.confluence.plugins.apc.compatibility.search;

import com.atlassian.sal.api.ApplicationProperties;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class ContentSearchBuilderFactoryFactoryBean implements
    FactoryBean<ContentSearchBuilderFactory> {

  private final AutowireCapableBeanFactory autowireCapableBeanFactory;
  private final ApplicationProperties applicationProperties;

  public ContentSearchBuilderFactoryFactoryBean(AutowireCapableBeanFactory autowireCapableBeanFactory,
      ApplicationProperties applicationProperties) {
    this.autowireCapableBeanFactory = autowireCapableBeanFactory;
    this.applicationProperties = applicationProperties;
  }

  @Override
  public ContentSearchBuilderFactory getObject() throws Exception {
    // A version string such as 7.19.0 selects the filter-based version 7 factory; any string not
    // starting with 7, for example 8.5.0, selects the query-based factory.
    if (applicationProperties.getVersion().startsWith("7")) {
      return (ContentSearchBuilderFactory) autowireCapableBeanFactory.createBean(
          CF7ContentSearchBuilderFactory.class);
    } else {
      return (ContentSearchBuilderFactory) autowireCapableBeanFactory.createBean(
          CF8ContentSearchBuilderFactory.class);
    }
  }

  public Class<? extends ContentSearchBuilderFactory> getObjectType() {
    return ContentSearchBuilderFactory.class;
  }

  /**
   * Spring keeps the one product it gets from getObject instead of building a new factory for each
   * lookup.
   */
  public boolean isSingleton() {
    return true;
  }
}
