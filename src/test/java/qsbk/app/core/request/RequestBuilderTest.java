/*
 * Checks RequestBuilder.buildMap, which reads its arguments as alternating keys and values. It
 * drops pairs with a null or empty key or a null value, and keeps empty values. A repeated key
 * keeps its last value, and a final unpaired key is ignored. The second test shows that a supplied
 * map is filled in place and returned.
 */
package qsbk.app.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilderTest {

    @Test
    public void buildMapReadsPairsAndSkipsBadOnes() {
        Map<String, String> map = RequestBuilder.buildMap("a", "1", null, "2", "", "3", "b", null, "c", "", "a", "4", "odd");
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "4");
        expected.put("c", "");
        assertEquals(expected, map);

        assertEquals(new HashMap<String, String>(), RequestBuilder.buildMap("only"));
    }

    @Test
    public void buildMapAddsToTheGivenMap() {
        Map<String, String> given = new HashMap<>();
        given.put("x", "0");
        Map<String, String> map = RequestBuilder.buildMap(given, "y", "1");
        assertSame(given, map);
        assertEquals("0", map.get("x"));
        assertEquals("1", map.get("y"));
    }
}
