/*
 * Checks the default parseOrNull helpers. They return the parser's value and give null when the
 * parser throws, Errors included. Null JSON is rejected with a RuntimeException naming rawData
 * before the parser runs. Response.toString is checked for a set status and a null one.
 */
package com.yandex.metrica.core.api;

import static org.junit.Assert.*;

import com.yandex.metrica.networktasks.api.DefaultResponseParser$Response;
import org.json.JSONObject;
import org.junit.Test;

public class ParseOrNullTest {

    @Test
    public void parseOrNullAndResponse() throws Exception {
        Parser<String, Integer> number = Integer::parseInt;
        assertEquals(42, Parser$DefaultImpls.parseOrNull(number, "42"));
        assertNull(Parser$DefaultImpls.parseOrNull(number, "x"));
        // An AssertionError is an Error, not an Exception, and it still comes back as null.
        Parser<String, Integer> failing = s -> { throw new AssertionError(s); };
        assertNull(Parser$DefaultImpls.parseOrNull(failing, "x"));

        JsonParser<String> status = json -> json.optString("status", null).trim();
        assertEquals("accepted", JsonParser$DefaultImpls.parseOrNull(status, new JSONObject("{\"status\":\"accepted\"}")));
        // With no status, optString returns the null fallback and trim throws, which parseOrNull
        // turns into null.
        assertNull(JsonParser$DefaultImpls.parseOrNull(status, new JSONObject("{}")));
        boolean[] called = {false};
        JsonParser<String> spy = json -> { called[0] = true; return "x"; };
        try {
            JsonParser$DefaultImpls.parseOrNull(spy, null);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("rawData"));
        }
        assertFalse(called[0]);

        assertEquals("Response{mStatus='accepted'}", new DefaultResponseParser$Response("accepted").toString());
        assertEquals("Response{mStatus='null'}", new DefaultResponseParser$Response(null).toString());
    }
}
