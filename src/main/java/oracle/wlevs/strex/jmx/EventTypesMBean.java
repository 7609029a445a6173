/*
 * Declares the JMX view of event types: a text check, property views for one type, and maps from
 * type name to property types for some or all types.
 */
package oracle.wlevs.strex.jmx;

import java.util.Map;
import java.util.Set;

/**
 * Custom JMX bean to expose event types.
 */
public interface EventTypesMBean
{
  public String test();
  
  public EventPropertyInfo[] getEventTypeProperties (String eventTypeName);
  
  public Map<String, String> getEventTypePropertiesMap(String eventTypeName);

  public Map<String, String> getEventTypeDetails(String eventTypeName);
  
  public Map<String, Map<String, String>> getEventTypes(Set<String> filter);
  
  public Map<String, Map<String, String>> getAllEventTypes();
}
