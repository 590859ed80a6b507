// Stand-in for AppMetrica's core Parser interface (parses IN to OUT).
package com.yandex.metrica.core.api;

public interface Parser<IN, OUT> {
    OUT parse(IN input);
}
