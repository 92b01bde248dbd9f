/*
 * Declares one source of string lists, delivered as a cold Flow.
 */
package com.weldevel.patient.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    fun getData(): Flow<List<String>>
}
