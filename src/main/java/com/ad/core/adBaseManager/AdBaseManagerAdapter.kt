/*
 * Lets an ad manager ask for the URLs to ping for tracking events, impressions, errors, empty
 * responses and clicks. Every method defaults to an empty list, so implementers override only the
 * events they report.
 */
package com.ad.core.adBaseManager

import com.ad.core.adFetcher.model.Tracking
import com.obleno.common.macro.VASTErrorCode

interface AdBaseManagerAdapter {
	fun urlsForTracking(
		event: Tracking.EventType, adBaseManager: AdBaseManager, adData: AdData
	): List<String> = listOf()

	fun urlsForImpression(
		adBaseManager: AdBaseManager, adData: AdData
	): List<String> = listOf()

	fun urlsForError(
		errorCode: VASTErrorCode, adBaseManager: AdBaseManager, adData: AdData
	): List<String> = listOf()

	fun urlsForNoAd(adBaseManager: AdBaseManager, noAdUrlString: String): List<String> = listOf()

	fun urlsForCompanionClickTracking(
		adBaseManager: AdBaseManager, adData: AdData
	): List<String> = listOf()

	fun urlsForVideoClickTracking(
		adBaseManager: AdBaseManager, adData: AdData
	): List<String> = listOf()
}
