/*
 * Declares the public, unauthenticated Retrofit endpoints for catalog data, each a GET under
 * catalog/ whose payload comes wrapped in ApiEnvelope. Subscription papers and subscription plans
 * use separate paths but decode into the same CatalogPaperItem list type.
 */
package com.talvano.app.network

import com.talvano.app.network.model.ApiEnvelope
import com.talvano.app.network.model.CatalogExamDomainItem
import com.talvano.app.network.model.CatalogExamItem
import com.talvano.app.network.model.CatalogPaperItem
import com.talvano.app.network.model.MahatetExamCatalogData
import com.talvano.app.network.model.MahatetNoticeItem
import retrofit2.http.GET
import retrofit2.http.Path

interface CatalogApiService {

    @GET("catalog/exams")
    suspend fun catalogExams(): ApiEnvelope<List<CatalogExamItem>>

    @GET("catalog/subscription-papers")
    suspend fun catalogSubscriptionPapers(): ApiEnvelope<List<CatalogPaperItem>>

    @GET("catalog/subscription-plans")
    suspend fun catalogSubscriptionPlans(): ApiEnvelope<List<CatalogPaperItem>>

    @GET("catalog/exam-domains")
    suspend fun examDomains(): ApiEnvelope<List<CatalogExamDomainItem>>

    @GET("catalog/mahatet-exam")
    suspend fun mahatetExam(): ApiEnvelope<MahatetExamCatalogData>

    @GET("catalog/mahatet-notices")
    suspend fun mahatetNotices(): ApiEnvelope<List<MahatetNoticeItem>>

    /**
     * Retrofit URL-encodes the slug before inserting it into the path, so a slash in it is escaped
     * rather than adding a path segment.
     */
    @GET("catalog/mahatet-notices/{slug}")
    suspend fun mahatetNotice(@Path("slug") slug: String): ApiEnvelope<MahatetNoticeItem>
}
