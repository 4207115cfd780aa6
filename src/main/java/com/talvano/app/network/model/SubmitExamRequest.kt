/*
 * Carries the submitted answers as a map from string keys to string values.
 */
package com.talvano.app.network.model

data class SubmitExamRequest(
    val answers: Map<String, String>
)
