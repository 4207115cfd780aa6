/*
 * Classifies and labels role strings after trimming and lowercasing them, so " Admin " matches
 * ADMIN.
 */
package com.talvano.app.data

object UserRoles {
    const val STUDENT = "student"
    const val ADMIN = "admin"
    const val SUPER_ADMIN = "super_admin"

    fun isAdmin(role: String?): Boolean {
        val r = role?.trim()?.lowercase() ?: ""
        return r == ADMIN || r == SUPER_ADMIN
    }

    fun isStudent(role: String?): Boolean {
        val r = role?.trim()?.lowercase() ?: ""
        // A null, empty or blank role counts as a student.
        return r.isEmpty() || r == STUDENT
    }

    /**
     * Any role not listed here, including null, gets the label "User".
     */
    fun displayLabel(role: String?): String = when (role?.trim()?.lowercase()) {
        STUDENT -> "Student"
        SUPER_ADMIN -> "Super Admin"
        ADMIN -> "Admin"
        else -> "User"
    }
}
