/*
 * Wraps a set-properties response as a function that formats the alias-published log text only
 * when invoked.
 */
package com.welredor.android.identify

import com.welredor.android.identify.api.model.SetPropertiesResponse

internal class AliasPropertiesPublishedMessage(private val response: SetPropertiesResponse) : () -> String {

  override fun invoke(): String {
    return "Alias properties published: $response"
  }
}
