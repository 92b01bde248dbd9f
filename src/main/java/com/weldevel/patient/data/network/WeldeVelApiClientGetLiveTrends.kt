/*
 * Fetches a patient's biomarker trend history by UHID on the IO dispatcher and turns the "trends"
 * JSON array into BiomarkerTrend objects, each with its own list of dated points. A non-2xx status
 * or a missing body ends in a failed Result, and any parse or network exception is caught and
 * returned the same way.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.BiomarkerDataPoint
import com.weldevel.patient.data.model.BiomarkerTrend
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun WeldeVelApiClient.getLiveTrends(uhid: String): Result<List<BiomarkerTrend>> = withContext(Dispatchers.IO) {
    try {
        val encUhid = URLEncoder.encode(uhid.trim(), "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/patient/records/trends?uhid=$encUhid")
            .get()
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("HTTP ${response.code}"))
            }

            val body = response.body ?: return@withContext Result.failure(Exception("Empty body"))
            val json = JSONObject(body.string())
            // A missing "trends" array becomes an empty JSONArray, so the call succeeds with an
            // empty list.
            val trendsArr = json.optJSONArray("trends") ?: JSONArray()

            val parsed = mutableListOf<BiomarkerTrend>()
            for (i in 0 until trendsArr.length()) {
                // getJSONObject throws for a non-object entry, so one bad trend or point fails the
                // whole call through the catch below.
                val tObj = trendsArr.getJSONObject(i)
                val pointsArr = tObj.optJSONArray("points") ?: JSONArray()
                val points = mutableListOf<BiomarkerDataPoint>()
                for (p in 0 until pointsArr.length()) {
                    val pObj = pointsArr.getJSONObject(p)
                    // Only the exact uppercase flag "NORMAL" counts as normal, so "normal" or
                    // "HIGH" gives false; a missing value reads as 0.0 before narrowing to Float.
                    points.add(
                        BiomarkerDataPoint(
                            date = pObj.optString("date", ""),
                            value = pObj.optDouble("value", 0.0).toFloat(),
                            isNormal = pObj.optString("flag", "NORMAL") == "NORMAL"
                        )
                    )
                }
                // The trend-level isNormal comes from "latestFlag" with the same exact match and
                // does not depend on the point flags.
                parsed.add(
                    BiomarkerTrend(
                        analyte = tObj.optString("paramName", ""),
                        unit = tObj.optString("unit", ""),
                        referenceRange = tObj.optString("referenceRange", ""),
                        latestValue = tObj.optDouble("latestValue", 0.0).toFloat(),
                        statusText = tObj.optString("historicalInterpretation", "Clinically stable"),
                        isNormal = tObj.optString("latestFlag", "NORMAL") == "NORMAL",
                        history = points
                    )
                )
            }
            Result.success(parsed)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
