/*
 * Holds a response's status string, fixed at construction, and prints it in the form
 * Response{mStatus='...'}.
 */
package com.yandex.metrica.networktasks.api;

public class DefaultResponseParser$Response {
   public final String mStatus;

   public DefaultResponseParser$Response(String mStatus) {
      this.mStatus = mStatus;
   }

   @Override
   public String toString() {
      return "Response{mStatus='" + mStatus + "'}";
   }
}
