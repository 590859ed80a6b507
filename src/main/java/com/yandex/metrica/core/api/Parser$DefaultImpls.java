/*
 * Runs a parser on one input and returns its value, or null when parsing throws.
 */
package com.yandex.metrica.core.api;

import kotlin.Result;
import kotlin.ResultKt;

public final class Parser$DefaultImpls {
   public static Object parseOrNull(Parser parser, Object o) {
      Object result;
      try {
         result = parser.parse(o);
      } catch (Throwable e) {
         // Catches any Throwable, including errors; the wrapped failure is turned into null below.
         result = ResultKt.createFailure(e);
      }

      // A failed parse is reported as null
      if (result instanceof Result.Failure) {
         result = null;
      }

      return result;
   }
}
