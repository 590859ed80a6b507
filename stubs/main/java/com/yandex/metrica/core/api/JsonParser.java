// Stand-in for AppMetrica's core JsonParser interface (a Parser of JSONObject).
package com.yandex.metrica.core.api;

import org.json.JSONObject;

public interface JsonParser<OUT> extends Parser<JSONObject, OUT> {
}
