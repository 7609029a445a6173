/*
 * Reads event types from the injected EventTypeRepository and gives them to JMX clients in several
 * forms. getEventTypeProperties returns a name, type and length record for each property.
 * getEventTypePropertiesMap maps property names to type names and reports CHAR as "string".
 * getEventTypeDetails maps property names to type names but sets a null value for each property it
 * cannot express. getEventTypes walks the repository, optionally filtered by a set of names, and
 * keeps only the types whose details contain no null value. getAllEventTypes is the unfiltered
 * form. The repository must be set before any call except test.
 */
package oracle.wlevs.strex.jmx;

import com.bea.wlevs.ede.api.EventProperty;
import com.bea.wlevs.ede.api.EventType;
import com.bea.wlevs.ede.api.EventTypeRepository;
import com.bea.wlevs.ede.api.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventTypes implements EventTypesMBean
{
  /**
   * Set through setEventTypeRepository. Only test checks it for null; every other method uses it
   * directly.
   */
  private EventTypeRepository eventTypeRepository;
  
  public EventTypeRepository getEventTypeRepository()
  {
    return eventTypeRepository;
  }
  
  public void setEventTypeRepository(EventTypeRepository evtTypeRepository)
  {
    this.eventTypeRepository = evtTypeRepository;
  }

  /**
   * Lists the type names in iteration order, joined by ", ", for example "eventTypes: A, B". An
   * empty repository yields just "eventTypes: ".
   */
  public String test()
  {
    if (this.eventTypeRepository == null)
    {
      return "EventTypeRepository propert is not set";
    }
    StringBuilder sb = new StringBuilder();
    sb.append("eventTypes: ");
    boolean first = true;
    for (Iterator<EventType> it = this.eventTypeRepository.iterator(); it.hasNext();)
    {
      EventType et = it.next();
      if (! first)
      {
        sb.append(", ");
      }
      sb.append(et.getTypeName());
      first = false;
    }
    return sb.toString();
  }
  
  public EventPropertyInfo[] getEventTypeProperties(String eventTypeName)
  {
    // Returns null for an unknown name and also when the type reports no property array. An empty
    // array gives an empty array back.
    EventType eventType = this.eventTypeRepository.getEventType(eventTypeName);
    if (eventType == null)
    {
      return null;
    }
    EventProperty[] props = eventType.getProperties();
    if (props == null)
    {
      return null;
    }
    
    List<EventPropertyInfo> lst = new ArrayList<EventPropertyInfo>();
    for (EventProperty prop : props)
    {
      // The type is reported through its toString, and the length as the property reports it.
      lst.add(new EventPropertyInfo(prop.getName(), prop.getType().toString(), prop.getLength()));
    }

    return lst.toArray(new EventPropertyInfo[lst.size()]);
  }

  public Map<String, String> getEventTypePropertiesMap(String eventTypeName)
  {
    EventType eventType = this.eventTypeRepository.getEventType(eventTypeName);
    if (eventType == null)
    {
      return null;
    }
    EventProperty[] props = eventType.getProperties();
    if (props == null)
    {
      return null;
    }
    
    // A LinkedHashMap keeps the property order returned by getProperties.
    Map<String, String> eventTypePropertiesMap = new LinkedHashMap<String, String>();
    for (EventProperty prop : props)
    {
      eventTypePropertiesMap.put(
        prop.getName(),
        // replace CEP datatype
        Type.CHAR == prop.getType() ? "string" : prop.getType().toString());
    }
    return eventTypePropertiesMap;
  }
  
  @Override
  public Map<String, String> getEventTypeDetails(String eventTypeName)
  {
    // Any exception during the lookup is printed and gives null, just as an unknown type does.
    try
    {
      EventType eventType = this.eventTypeRepository.getEventType(eventTypeName);
      if (eventType == null)
      {
        return null;
      }
      EventProperty[] props = eventType.getProperties();
      if (props == null)
      {
        return null;
      }
      
      // do not return types with any unsupported properties
      Map<String, String> eventTypePropertiesMap = new LinkedHashMap<String, String>();
      for (EventProperty prop : props)
      {
        String propName = prop.getName();
        String propType = null;
        int length = prop.getLength();
        Type type = prop.getType();
        // Only a CHAR with negative length and String as its underlying class counts as a plain
        // "string".
        if (type == Type.CHAR && length < 0 &&
            String.class.equals(prop.getUnderlyingType()))
        {
          propType = "string";
        }
        else
        {
          // Other types use their toString name, with "[length]" added when the length is
          // positive: a CHAR of length 20 gives "CHAR[20]".
          propType = type.toString();
          // add stringType length if property is not known string
          if (length > 0)
          {
            propType += "[" + length + "]";
          }
        }
        
        // do not return any type with strings of custom or unkown length
        if (propType != null && propType.contains("["))
        {
          // Any value containing "[" becomes null, so "CHAR[20]" ends up null while the property
          // name stays in the map.
          propType = null;
        }
        
        // Null values are kept rather than skipped, and getEventTypes relies on them to reject the
        // whole type.
        eventTypePropertiesMap.put(propName, propType);
      }
      
      return eventTypePropertiesMap;
      
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  @Override
  public Map<String, Map<String, String>> getEventTypes(Set<String> types)
  {
    Map<String, Map<String, String>> eventTypes = new LinkedHashMap<>();
    
    for (Iterator<EventType> it = this.eventTypeRepository.iterator(); it.hasNext();)
    {
        EventType et = it.next();
        String eventTypeName = et.getTypeName();
        
        // A null filter includes every type. Otherwise, names not in the set are skipped.
        if (types != null && ! types.contains(eventTypeName))
        {
          continue;
        }
        
        // skip all event types with failed types
        Map<String, String> eventProperties = getEventTypeDetails(eventTypeName);
        // With properties id INT and name CHAR[20], the name maps to null, so the type is left out
        // entirely.
        if (
            eventProperties == null ||
            eventProperties.containsValue(null)
        ){
          continue;
        }
        
        eventTypes.put(eventTypeName, eventProperties);
    }
      
    return eventTypes;
  }
  
  @Override
  public Map<String, Map<String, String>> getAllEventTypes()
  {
    // Passing null turns off the name filter in getEventTypes.
    return getEventTypes(null);
  }
}
