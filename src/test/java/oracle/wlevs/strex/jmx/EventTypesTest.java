/*
 * Checks EventTypes over a repository of two event types: Quote, whose properties have no length,
 * and Order, whose account property has length 12.
 */
package oracle.wlevs.strex.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bea.wlevs.ede.api.EventProperty;
import com.bea.wlevs.ede.api.EventType;
import com.bea.wlevs.ede.api.EventTypeRepository;
import com.bea.wlevs.ede.api.Type;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EventTypesTest
{
  private final EventTypes eventTypes = new EventTypes();

  EventTypesTest()
  {
    // A length of -1 means that no length is set. Order's account, with length 12, is what the
    // first test expects to leave Order out.
    eventTypes.setEventTypeRepository(new EventTypeRepository(List.of(
      new EventType("Quote", new EventProperty("symbol", Type.CHAR, -1), new EventProperty("price", Type.DOUBLE, -1)),
      new EventType("Order", new EventProperty("id", Type.INT, -1), new EventProperty("account", Type.CHAR, 12)))));
  }

  @Test
  void typeWithALengthBoundPropertyIsLeftOut()
  {
    // CHAR is expected as "string" and DOUBLE under its own name.
    assertEquals(Map.of("Quote", Map.of("symbol", "string", "price", "DOUBLE")), eventTypes.getAllEventTypes());
  }

  @Test
  void unknownTypeIsNull()
  {
    assertNull(eventTypes.getEventTypeDetails("Unknown"));
  }
}
