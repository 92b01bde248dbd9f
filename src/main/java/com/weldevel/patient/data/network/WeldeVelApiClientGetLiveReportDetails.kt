/*
 * Fetches one diagnostic report by booking or report id on the IO dispatcher and maps its JSON
 * into a DiagnosticReport wrapped in a Result. The "report" object supplies the header fields, its
 * "results" array becomes the parameter list, and the first "departmentResults" entry picks the
 * department. HTTP errors, a missing body or report object, and any thrown exception all come back
 * as Result.failure instead of being thrown to the caller.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.DiagnosticReport
import com.weldevel.patient.data.model.ReportParameter
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun WeldeVelApiClient.getLiveReportDetails(bookingOrReportId: String): Result<DiagnosticReport> = withContext(Dispatchers.IO) {
    try {
        // The trimmed id is URL-encoded once and reused both in the request path and in pdfUrl, so
        // both point at the same address.
        val encId = URLEncoder.encode(bookingOrReportId.trim(), "UTF-8")
        val request = Request.Builder()
            .url("$baseUrl/api/reports/$encId")
            .get()
            .build()

        // use closes the response on every exit, including the early returns below that leave
        // withContext with a failure.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("HTTP ${response.code}"))
            }

            val body = response.body ?: return@withContext Result.failure(Exception("Empty body"))
            val json = JSONObject(body.string())
            // optJSONObject returns null for a missing or non-object "report", which becomes a
            // failure here instead of an exception.
            val reportObj = json.optJSONObject("report") ?: return@withContext Result.failure(Exception("No report object"))

            // Parse laboratory parameters
            val resultsList = mutableListOf<ReportParameter>()
            val resultsArr = reportObj.optJSONArray("results")
            if (resultsArr != null) {
                for (i in 0 until resultsArr.length()) {
                    val pb = resultsArr.getJSONObject(i)
                    val param = pb.optString("parameter", "")
                    val value = pb.optString("value", "")
                    // Entries with a blank name or value are dropped. Status is compared after
                    // lowercasing, so "HIGH" gives isNormal false, while "Normal" or a missing
                    // status gives true.
                    if (param.isNotBlank() && value.isNotBlank()) {
                        resultsList.add(
                            ReportParameter(
                                name = param,
                                result = value,
                                unit = pb.optString("units", ""),
                                referenceRange = pb.optString("range", ""),
                                isNormal = pb.optString("status", "normal").lowercase() == "normal"
                            )
                        )
                    }
                }
            }

            // The department is taken from the first department finding
            var mainDept = "Haematology"
            val findingsArr = reportObj.optJSONArray("departmentResults")
            if (findingsArr != null && findingsArr.length() > 0) {
                val firstFinding = findingsArr.getJSONObject(0)
                // If the first entry lacks "department", the same default applies; later entries
                // are never read.
                mainDept = firstFinding.optString("department", "Haematology")
            }

            // isAbnormal is true when any kept parameter is abnormal. No parameters gives false.
            Result.success(
                DiagnosticReport(
                    id = reportObj.optString("id", bookingOrReportId),
                    bookingId = reportObj.optString("bookingId", bookingOrReportId),
                    testName = reportObj.optString("testName", "COMPLETE BLOOD COUNT (CBC / HEMOGRAM)"),
                    department = mainDept,
                    releasedAt = reportObj.optString("releasedAt", reportObj.optString("date", "28 Oct 2026")),
                    pathologistName = reportObj.optString("pathologistName", "Dr. Alex Morgan, MD (Pathology)"),
                    isAbnormal = resultsList.any { !it.isNormal },
                    pdfUrl = "$baseUrl/api/reports/$encId",
                    parameters = resultsList
                )
            )
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
