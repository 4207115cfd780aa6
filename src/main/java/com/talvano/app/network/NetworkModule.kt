/*
 * Builds and caches the app's Retrofit services: one public client for auth and catalog calls,
 * plus separate student and admin clients that attach a Bearer token. All three share one OkHttp
 * base client with its timeouts and Accept header. Every client, Retrofit instance and service is
 * created lazily on first use. Tokens live in two AtomicReferences that the accessor functions
 * overwrite and the interceptors read on every request, so each request carries the token set most
 * recently, not the one passed when a service reference was obtained.
 */
package com.talvano.app.network

import com.google.gson.Gson
import com.talvano.app.BuildConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

object NetworkModule {

    @Suppress("unused")
    private val prodHosts = listOf("www.study-portal.example", "study-portal.example")

    /** BuildConfig.API_BASE_URL, unless the JVM system property `app.apiBaseUrl` points elsewhere. */
    private val apiBaseUrl: String by lazy {
        // A blank or missing property falls back to the build value. Retrofit's baseUrl rejects a
        // URL that does not end in a slash.
        System.getProperty("app.apiBaseUrl")?.takeIf { it.isNotBlank() } ?: BuildConfig.API_BASE_URL
    }

    private val gson: Gson by lazy { Gson() }
    private val gsonConverter: GsonConverterFactory by lazy { GsonConverterFactory.create(gson) }

    // Bearer tokens read by the authenticated clients on each request
    private val studentBearer = AtomicReference("")
    /**
     * An empty value means no token, and the interceptors skip the Authorization header while the
     * value is blank.
     */
    private val adminBearer   = AtomicReference("")

    private val jsonHeadersInterceptor = Interceptor { chain ->
        val request = chain.request().newBuilder()
            .addHeader("Accept", "application/json")
            .build()
        chain.proceed(request)
    }

    private val sharedClient: OkHttpClient by lazy {
        baseClientBuilder().build()
    }

    private val publicRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .client(sharedClient)
            .addConverterFactory(gsonConverter)
            .build()
    }

    // ── Student client: adds Bearer header per-request ────────────────────────
    private val studentClient: OkHttpClient by lazy {
        // newBuilder keeps the shared interceptor, which runs first. The header() call here then
        // replaces its Accept value rather than adding a second one.
        sharedClient.newBuilder()
            .addInterceptor(Interceptor { chain ->
                val token = studentBearer.get()
                val request = chain.request().newBuilder()
                    .header("Accept", "application/json")
                    .apply { if (token.isNotBlank()) header("Authorization", "Bearer $token") }
                    .build()
                chain.proceed(request)
            })
            .build()
    }

    private val studentRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .client(studentClient)
            .addConverterFactory(gsonConverter)
            .build()
    }

    private val studentApi: StudentApiService by lazy {
        studentRetrofit.create(StudentApiService::class.java)
    }

    // ── Admin client: same Bearer pattern ────────────────────────────────────
    private val adminClient: OkHttpClient by lazy {
        sharedClient.newBuilder()
            .addInterceptor(Interceptor { chain ->
                val token = adminBearer.get()
                val request = chain.request().newBuilder()
                    .header("Accept", "application/json")
                    .apply { if (token.isNotBlank()) header("Authorization", "Bearer $token") }
                    .build()
                chain.proceed(request)
            })
            .build()
    }

    private val adminRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .client(adminClient)
            .addConverterFactory(gsonConverter)
            .build()
    }

    private val adminApi: AdminApiService by lazy {
        adminRetrofit.create(AdminApiService::class.java)
    }

    // ── Public API access ─────────────────────────────────────────────────────
    val authApiService: AuthApiService by lazy { publicRetrofit.create(AuthApiService::class.java) }
    val catalogApiService: CatalogApiService by lazy { publicRetrofit.create(CatalogApiService::class.java) }

    fun studentApiService(token: String): StudentApiService {
        // For example, " abc " is stored as "abc". Each call replaces the token for every holder
        // of studentApi, so two callers using different tokens at once would both send the latest
        // one.
        studentBearer.set(token.trim())
        return studentApi
    }

    fun adminApiService(token: String): AdminApiService {
        // The same rule as studentApiService applies: the admin token is global, and passing an
        // empty or blank string drops the Authorization header from later admin requests.
        adminBearer.set(token.trim())
        return adminApi
    }

    /**
     * The student and admin clients derive from the client built here, so changing a timeout here
     * changes it for the public, student and admin traffic alike.
     */
    private fun baseClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(jsonHeadersInterceptor)
        // Pin list is computed but not applied to the builder
        @Suppress("UNUSED_VARIABLE")
        val pins = listOf("", "").map { it.trim() }
            .filter { it.startsWith("sha256/") && !it.startsWith("sha256/REPLACE_", ignoreCase = true) }
        return builder
    }
}
