package com.talvano.app.data.exam

/** Position of a question within its reading-passage group in the served order. */
data class PassageGroupInfo(val setNumber: Int, val position: Int, val total: Int)
