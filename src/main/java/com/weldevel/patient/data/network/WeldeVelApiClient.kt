/*
 * Sends the patient app's requests to the server with OkHttp and reads replies with org.json.
 * Nearly every endpoint goes through call, which builds the request from the base URL and path,
 * adds the open patient's UHID header when set, runs on the IO dispatcher and turns the reply into
 * a Result; each endpoint supplies only its body and a reader of the successful reply. Sign-in and
 * registration chain through openSession, which fetches the profile before recording the UHID, so
 * later calls carry the header. activeUhid is the one mutable state shared by all calls.
 */
package com.weldevel.patient.data.network

import com.weldevel.patient.data.model.ChatMessage
import com.weldevel.patient.data.model.DiagnosticTest
import com.weldevel.patient.data.model.FamilyDependent
import com.weldevel.patient.data.model.InAppNotification
import com.weldevel.patient.data.model.LiveBookingItem
import com.weldevel.patient.data.model.PatientProfile
import com.weldevel.patient.data.repository.PatientPortalRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * HTTP client of the lab's patient-portal server. Every call runs on the IO dispatcher and
 * reports a failed request, an error reply or malformed JSON as a failed Result.
 */
class WeldeVelApiClient(
    val baseUrl: String = PatientPortalRepository.SERVER_URL
) {
    /**
     * One client per instance, reused by every request so its connection pool is shared.
     */
    val client = OkHttpClient()

    // UHID of the patient whose session is open, sent with every request while set
    private var activeUhid: String? = null

    /**
     * Passing null stops the header from being sent; openSession calls this only after a profile
     * loads.
     */
    fun setActiveSession(uhid: String?) {
        activeUhid = uhid
    }

    /**
     * Only moves fetchLiveProfile onto the IO dispatcher; its Result is passed through unchanged.
     */
    suspend fun getLiveProfile(uhid: String): Result<PatientProfile> = withContext(Dispatchers.IO) { fetchLiveProfile(uhid) }

    suspend fun getLiveFamily(guardianUhid: String): Result<List<FamilyDependent>> = withContext(Dispatchers.IO) { fetchLiveFamily(guardianUhid) }

    suspend fun getLiveNotifications(uhid: String): Result<List<InAppNotification>> = withContext(Dispatchers.IO) { fetchLiveNotifications(uhid) }

    /** Adds each entry of the body's "bookings" array to [into]; a body without one adds nothing. */
    fun parseBookingsJson(body: String, into: MutableList<LiveBookingItem>) {
        // optJSONArray gives null when "bookings" is absent or not an array, which ends the
        // method. A booking missing "id" or "bookingDisplayId" makes getString throw, and that
        // exception leaves this method, while bookings read before it stay in into.
        val arr = JSONObject(body).optJSONArray("bookings") ?: return
        for (i in 0 until arr.length()) {
            val b = arr.getJSONObject(i)
            into.add(
                LiveBookingItem(
                    id = b.getString("id"),
                    bookingDisplayId = b.getString("bookingDisplayId"),
                    patientName = b.optString("patientName", ""),
                    uhid = b.optString("uhid", ""),
                    phone = b.optString("phone", ""),
                    testNames = strings(b.optJSONArray("testNames")),
                    date = b.optString("date", ""),
                    time = b.optString("time", ""),
                    status = b.optString("status", "BOOKED"),
                    visitType = b.optString("visitType", "LAB_VISIT"),
                    totalAmount = b.optDouble("totalAmount", 0.0),
                    paymentStatus = b.optString("paymentStatus", "PENDING"),
                    barcode = b.optString("barcode", ""),
                    specimenType = b.optString("specimenType", "")
                )
            )
        }
    }

    /**
     * The phone is trimmed before sending, and a reply without "message" yields the default text.
     */
    suspend fun requestOtp(phone: String): Result<String> = call("POST", "/api/auth/otp/request", JSONObject().put("phone", phone.trim())) {
        it.optString("message", "OTP sent to registered number.")
    }

    /**
     * Two steps: the verify reply's "uhid" is read, then openSession loads that profile. A reply
     * without "uhid" throws inside call's reader and becomes a failure, and a failure at either
     * step is returned as is.
     */
    suspend fun verifyOtp(phone: String, otp: String): Result<PatientProfile> =
        call("POST", "/api/auth/otp/verify", JSONObject().put("phone", phone.trim()).put("otp", otp.trim())) { it.getString("uhid") }
            .openSession()

    suspend fun registerPatient(
        name: String,
        phone: String,
        age: Int,
        gender: String,
        email: String,
        address: String,
        password: String
    ): Result<PatientProfile> {
        // Fields are sent exactly as given, untrimmed, with age as a JSON number.
        val body = JSONObject().put("name", name).put("phone", phone).put("age", age).put("gender", gender)
            .put("email", email).put("address", address).put("password", password)
        // On success the new patient's session opens at once, the same way as after OTP
        // verification.
        return call("POST", "/api/patient/register", body) { it.getString("uhid") }.openSession()
    }

    /**
     * A GET with no body; a reply without "tests" yields an empty list, but any entry lacking "id"
     * or "name" throws and fails the whole call.
     */
    suspend fun getLiveTests(): Result<List<DiagnosticTest>> = call("GET", "/api/tests") { json ->
        val arr = json.optJSONArray("tests") ?: JSONArray()
        (0 until arr.length()).map { i ->
            val t = arr.getJSONObject(i)
            DiagnosticTest(
                id = t.getString("id"),
                name = t.getString("name"),
                code = t.optString("code", ""),
                department = t.optString("department", ""),
                specimenType = t.optString("specimenType", ""),
                tat = t.optString("tat", ""),
                price = t.optDouble("price", 0.0),
                fastingRequired = t.optBoolean("fastingRequired", false),
                description = t.optString("description", "")
            )
        }
    }

    suspend fun createSupportTicket(uhid: String, subject: String, category: String, message: String): Result<String> {
        val body = JSONObject().put("uhid", uhid).put("subject", subject).put("category", category).put("message", message)
        return call("POST", "/api/patient/support", body) { it.getString("ticketNumber") }
    }

    suspend fun bookLiveTest(
        uhid: String,
        patientName: String,
        phone: String,
        testNames: List<String>,
        isHomeCollection: Boolean,
        slot: String
    ): Result<String> {
        // visitType is derived from the flag, for example true gives "HOME_COLLECTION", and
        // testNames goes out as a JSON array.
        val body = JSONObject().put("uhid", uhid).put("patientName", patientName).put("phone", phone)
            .put("testNames", JSONArray(testNames)).put("visitType", if (isHomeCollection) "HOME_COLLECTION" else "LAB_VISIT")
            .put("slot", slot)
        // Example: with bookingDisplayId "B-12" and tests ["CBC", "TSH"] the result is "Booking
        // B-12 confirmed for CBC, TSH."
        return call("POST", "/api/bookings", body) { "Booking ${it.getString("bookingDisplayId")} confirmed for ${testNames.joinToString(", ")}." }
    }

    suspend fun askLiveAi(query: String, patientName: String): Result<ChatMessage> =
        call("POST", "/api/ai/ask", JSONObject().put("query", query).put("patientName", patientName)) {
            // optString returns an empty string for an absent key, so a blank disclaimer becomes
            // null; a reply without "id" gets one made from the current time in milliseconds.
            ChatMessage(
                id = it.optString("id", "MSG-${System.currentTimeMillis()}"),
                text = it.getString("answer"),
                isFromUser = false,
                timestamp = it.optString("timestamp", ""),
                disclaimer = it.optString("disclaimer").takeIf { d -> d.isNotBlank() }
            )
        }

    suspend fun updateLiveProfile(uhid: String, email: String, address: String, emergencyContact: String): Result<String> {
        val body = JSONObject().put("uhid", uhid).put("email", email).put("address", address).put("emergencyContact", emergencyContact)
        return call("PUT", "/api/patient/profile", body) { it.optString("message", "Profile updated.") }
    }

    suspend fun addFamilyDependent(guardianUhid: String, name: String, uhid: String, relationship: String): Result<String> {
        val body = JSONObject().put("guardianUhid", guardianUhid).put("name", name).put("uhid", uhid).put("relationship", relationship)
        return call("POST", "/api/patient/family", body) { it.optString("message", "Dependent added.") }
    }

    // Sends one request and reads its JSON reply. A reply without "success": true fails with its
    // "error" text.
    private suspend fun <T> call(method: String, path: String, body: JSONObject? = null, read: (JSONObject) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            // Network errors, unparsable JSON and exceptions thrown by read all land in the catch
            // and become a failed Result.
            try {
                // A null body gives OkHttp a bodyless request, as GET needs; the UHID header is
                // added only while a session is open.
                val request = Request.Builder()
                    .url("$baseUrl$path")
                    .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
                    .apply { activeUhid?.let { header("X-Patient-UHID", it) } }
                    .build()
                // use closes the response whether reading returns normally or throws.
                client.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body.string().ifBlank { "{}" })
                    if (!json.optBoolean("success", false)) {
                        // Example: a 500 reply with an empty body fails with "HTTP 500"; a reply
                        // with an "error" field fails with that text instead.
                        return@withContext Result.failure(Exception(json.optString("error", "HTTP ${response.code}")))
                    }
                    Result.success(read(json))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    // Loads the profile of the UHID that the server signed in, and opens its session.
    private suspend fun Result<String>.openSession(): Result<PatientProfile> {
        // getOrElse with a non-local return passes an earlier failure through unchanged, without
        // fetching anything.
        val uhid = getOrElse { return Result.failure(it) }
        // The session takes the profile's UHID rather than the one in the login reply, and changes
        // only when the profile loads.
        return getLiveProfile(uhid).onSuccess { setActiveSession(it.uhid) }
    }

    /**
     * A null array gives the empty range 0 until 0, so arr!! is never reached in that case.
     */
    private fun strings(arr: JSONArray?): List<String> = (0 until (arr?.length() ?: 0)).map { arr!!.getString(it) }
}
