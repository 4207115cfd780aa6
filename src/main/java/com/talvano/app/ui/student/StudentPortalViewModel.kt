/*
 * Holds the whole state of the logged-in student portal as one Compose state value, and every
 * action publishes a changed copy of it. Bootstrap after login, the reconnect refresh, the
 * dashboard refresh and per-tab reloads start repository calls in parallel with async. They then
 * apply each returned Result to a pending copy and merge failure texts into errorMessage. Taking
 * an exam runs through beginExam, confirmExamInstructions, loadExamDetailForSelection, a draft
 * save after each answer, the per-second tick and submitCurrentExam, and a generation counter
 * drops detail loads that a newer one has replaced. Purchases go through trial starts, demo
 * unlocks and a checkout that opens from pendingPaperCheckout after the payment coordinator's
 * pending target is set. Navigation and back handling map tabs to destinations and end the exam
 * session whenever the take flow is left.
 */
package com.talvano.app.ui.student

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.razorpay.Checkout
import com.talvano.app.BuildConfig
import com.talvano.app.data.SessionManager
import com.talvano.app.data.StudentExamRepository
import com.talvano.app.data.exam.ExamAnswerDraftStore
import com.talvano.app.data.exam.ExamSessionLogic
import com.talvano.app.network.NetworkModule
import com.talvano.app.network.model.InAppPopupPayload
import com.talvano.app.payment.RazorpayCoordinator
import com.talvano.app.payment.RazorpayPaymentEvent
import com.talvano.app.ui.common.displayTitleCase
import com.talvano.app.ui.common.mergeUserVisibleErrors
import com.talvano.app.ui.common.userVisibleMessage
import com.talvano.app.ui.content.CracktetContentData
import com.talvano.app.ui.shell.PortalDeepLink
import com.talvano.app.ui.theme.MahatetRazorpayThemeHex
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * authToken builds the student API service for repo, and a blank token stops both
 * bootstrapAfterLogin and the pending-purchase resume before they do anything.
 */
class StudentPortalViewModel(
    application: Application,
    private val authToken: String,
) : AndroidViewModel(application) {

    /**
     * Every student call goes through this repository, which is built once from the token given to
     * the constructor; repository() returns this same instance.
     */
    internal val repo: StudentExamRepository = StudentExamRepository(NetworkModule.studentApiService(authToken))
    /**
     * Profile fields are cached here: bootstrap shows the cached values before the server answers,
     * and every successful profile load or update writes the server values back.
     */
    private val sessionManager = SessionManager.get(application)
    /**
     * Per-exam drafts (answers, current question index, remaining seconds) are kept in this store,
     * which lets beginExam resume a take and lets the exam list know which exams have a draft.
     */
    private val examDraftStore = ExamAnswerDraftStore(application)

    /**
     * The catalog service is not built with the token; it serves only the exam date and the
     * notices list, which init loads before any login-dependent data.
     */
    private val catalogApi = NetworkModule.catalogApiService

    /**
     * Each update reads the current value, copies it with changes and writes it back. A method
     * that builds a local copy (next, afterReconnect, nextState, updated) and writes it at the end
     * therefore replaces any field changed by other code while that method was suspended.
     */
    var uiState by mutableStateOf(StudentPortalUiState())
        internal set

    /**
     * Counts exam-detail loads. Both loadExamDetailForSelection and beginExam raise it, and a load
     * keeps its own number and drops its result once the counter has moved on. Example: a load
     * starts as number 3, the user begins another exam and the counter becomes 4, so the result of
     * load 3 is ignored and load 3 does not clear isLoading either.
     */
    private var examDetailLoadGeneration = 0L

    // The dismissed popup id is kept on the device, so a relaunch does not show the same popup again.
    private val popupPrefs = application.getSharedPreferences("in_app_popup", Context.MODE_PRIVATE)

    // State, so dismissing the popup recomposes the screen that shows it.
    private var dismissedInAppPopupId by mutableStateOf(popupPrefs.getLong(KEY_DISMISSED_POPUP_ID, 0L).takeIf { it > 0L })

    /**
     * Set on the first pending-purchase resume and never reset in this class, so
     * maybeResumePendingPaperPurchase starts at most one resume for the life of this view model.
     */
    private var resumeAttemptedForSession = false

    /**
     * The countdown lives outside uiState so a tick does not copy the whole state each second;
     * uiState.remainingSeconds holds the starting value and is the fallback when the clock reads
     * zero.
     */
    val examTimer = ExamTimerClock()
    /**
     * While an exam is being taken, answers and the current question index are changed only here;
     * uiState.selectedAnswers and currentQuestion are written only when a detail load publishes or
     * when the session is reset.
     */
    val examTake = ExamTakeSession()

    /**
     * Draft ids are read first. Then three independent coroutines start: the exam date, the
     * notices, and the payment event collection. None of them waits for another, and all are
     * cancelled with viewModelScope.
     */
    init {
        refreshDraftExamIds()
        viewModelScope.launch {
            loadMahatetExamDate()
        }
        viewModelScope.launch {
            loadMahatetNotices()
        }
        viewModelScope.launch {
            // Payment results reported by the coordinator are handed to a collector built with
            // this view model, so they reach it even when no screen is calling into it at that
            // moment.
            RazorpayCoordinator.events.collect(PaymentEventCollector(this@StudentPortalViewModel))
        }
    }

    private suspend fun loadMahatetExamDate() {
        // A blank date is turned into null before it is stored, so the UI falls back to its own
        // default. A failed fetch leaves whatever date was stored before.
        runCatching { catalogApi.mahatetExam().data.exam_date?.takeIf { it.isNotBlank() } }
            .onSuccess { examDate ->
                uiState = uiState.copy(mahatetExamDateIso = examDate)
                Log.i(
                    "CrackTETStudent",
                    "MAHATET catalog exam_date=${examDate ?: "(empty — client default)"}",
                )
            }.onFailure {
                Log.w("CrackTETStudent", "MAHATET catalog exam_date fetch failed", it)
            }
    }

    /** Reloads the catalog exam date and suspends until it has been applied. */
    suspend fun refreshMahatetExamDateNow() {
        // Unlike refreshMahatetExamDate, the caller waits here; refreshDashboardSnapshot relies on
        // this so the date is in place before it reads uiState again.
        loadMahatetExamDate()
    }

    fun refreshMahatetExamDate() {
        // Starts the load and returns at once; callers do not learn when or whether the date
        // arrived.
        viewModelScope.launch { loadMahatetExamDate() }
    }

    private suspend fun loadMahatetNotices() {
        // The loading flag is set before the fetch and cleared on both outcomes. On failure the
        // previous update list stays as it was.
        uiState = uiState.copy(tetUpdatesLoading = true)
        runCatching { catalogApi.mahatetNotices().data }
            .onSuccess { rows ->
                uiState = uiState.copy(
                    tetUpdatesLoading = false,
                    tetUpdates = CracktetContentData.tetUpdatesFromNotices(rows),
                )
            }
            .onFailure {
                Log.w("CrackTETStudent", "MAHATET catalog notices fetch failed", it)
                uiState = uiState.copy(tetUpdatesLoading = false)
            }
    }

    fun refreshMahatetNotices() {
        viewModelScope.launch { loadMahatetNotices() }
    }

    fun activeInAppPopup(): InAppPopupPayload? {
        // A popup is shown only when the promotions payload carries one with a positive id that
        // differs from the remembered dismissed id. Example: dismissed id 7 and payload id 7 give
        // null, while payload id 8 is shown. An id of 0 or below is never shown.
        val p = uiState.promotionsPayload?.inAppPopup ?: return null
        if (p.id <= 0L) return null
        // Only the last dismissed id is remembered. A popup with a new id shows again.
        if (dismissedInAppPopupId == p.id) return null
        return p
    }

    fun dismissInAppPopup(popupId: Long) {
        // The state field changes first, so the popup disappears on the next recomposition;
        // apply() then writes the preference in the background without blocking the caller.
        dismissedInAppPopupId = popupId
        popupPrefs.edit().putLong(KEY_DISMISSED_POPUP_ID, popupId).apply()
    }

    /**
     * Loads the profile, then fetches exams, papers, series and promotions in parallel,
     * merges the results into the UI state and registers the device's FCM token.
     */
    suspend fun bootstrapAfterLogin() {
        // With a blank token nothing runs, and isLoading is never set or cleared.
        if (authToken.isBlank()) return
        // isLoading is cleared by the finally block on every exit from the try, whether it
        // completes normally or by an exception.
        uiState = uiState.copy(isLoading = true)
        // Collects the user-facing texts of every failed step. They are merged with any existing
        // errorMessage only at the end, so partial failures never stop the later steps.
        var loadErrors: String? = null
        try {
            // The cached profile from the session manager is shown first, so the profile screen
            // has values even before or without a server answer.
            uiState = uiState.copy(
                profileName = sessionManager.userName(),
                profileDob = sessionManager.profileDateOfBirth(),
                profileAddress = sessionManager.profileAddress(),
                profileMobile = sessionManager.profileMobileNumber(),
                profileEmail = sessionManager.userEmail(),
            )
            // The profile call is awaited on its own before the parallel batch. Its failure only
            // adds a message, and the cached values stay in place.
            repo.myProfile()
                .onSuccess { p ->
                    uiState = uiState.copy(
                        profileName = p.name,
                        profileDob = p.date_of_birth,
                        profileAddress = p.address,
                        profileMobile = p.mobile_number,
                        profileEmail = p.email,
                    )
                    sessionManager.saveProfile(
                        p.name,
                        p.date_of_birth,
                        p.address,
                        p.mobile_number,
                        p.email,
                    )
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "myProfile failed during bootstrap", e)
                    loadErrors = (mergeUserVisibleErrors(loadErrors, e.userVisibleMessage("Could not load profile from server.")))
                }

            // coroutineScope returns only after all four calls finish. Because each call returns a
            // Result, a failed call comes back as a value and does not cancel the others; an
            // exception thrown instead would cancel the siblings and reach the catch below.
            val fetch = coroutineScope {
                val exams = async { repo.myExams() }
                val purchasedPapers = async { repo.mySubscriptionPapers() }
                val examSeries = async { repo.myExamSeries() }
                val promotions = async { repo.myPromotions() }
                // The four deferreds are awaited in order, but the calls are already running
                // together, so the wait lasts about as long as the slowest call.
                BootstrapFetchBundle(exams.await(), purchasedPapers.await(), examSeries.await(), promotions.await())
            }
            val examsResult = fetch.exams
            val purchasedPapersResult = fetch.papers
            val examSeriesResult = fetch.series
            val promotionsResult = fetch.promotions

            // next starts from uiState, which already holds the profile fields set above. All four
            // results are applied to this copy and published once at the end.
            var next = uiState
            // Each of the four results is applied on its own, and a success replaces its section
            // while a failure only adds its message. Example: exams succeed and promotions fail,
            // so the new exam list is shown along with "Could not load offers." merged into the
            // error.
            examsResult.onSuccess { exams ->
                next = next.copy(exams = exams)
            }
            examsResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "myExams failed during bootstrap", e)
                loadErrors = (mergeUserVisibleErrors(loadErrors, e.userVisibleMessage("Could not load exams.")))
            }
            purchasedPapersResult.onSuccess { list ->
                next = next.copy(
                    subscriptionPapers = list.items,
                    dummyPurchaseEnabledPapers = list.dummyPurchaseEnabled,
                )
            }
            purchasedPapersResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "mySubscriptionPapers failed during bootstrap", e)
                loadErrors = (mergeUserVisibleErrors(loadErrors, e.userVisibleMessage("Could not load paper details.")))
            }
            examSeriesResult.onSuccess { bundle ->
                next = next.copy(
                    examSeriesList = bundle.items,
                    dummyPurchaseEnabledExamSeries = bundle.dummyPurchaseEnabled,
                )
            }
            examSeriesResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "myExamSeries failed during bootstrap", e)
                loadErrors = (mergeUserVisibleErrors(loadErrors, e.userVisibleMessage("Could not load exam series.")))
            }
            promotionsResult.onSuccess { p ->
                next = next.copy(promotionsPayload = p)
            }
            promotionsResult.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "myPromotions failed during bootstrap", e)
                loadErrors = (mergeUserVisibleErrors(loadErrors, e.userVisibleMessage("Could not load offers.")))
            }
            // An empty string is passed when nothing failed, so mergeUserVisibleErrors always
            // receives two strings and the existing message comes through the merge.
            val combined = mergeUserVisibleErrors(next.errorMessage, loadErrors ?: "")
            // The tab is left as it is (the dashboard, or a deep link's tab opened meanwhile), even
            // when some loads failed. A blank combined message becomes null, so no error is shown.
            next = next.copy(errorMessage = combined.ifBlank { null })
            uiState = next

            // A failed token registration is ignored; the bootstrap still completes.
            withContext(Dispatchers.IO) {
                runCatching {
                    // Tasks.await throws when the token task fails; runCatching catches that, as
                    // well as a failed registration call.
                    val token = Tasks.await(FirebaseMessaging.getInstance().token)
                    if (!token.isNullOrBlank()) {
                        // A missing or blank device model is sent as "Android".
                        val deviceName = (Build.MODEL ?: "").trim().ifEmpty { "Android" }
                        repo.registerFcmToken(token = token, deviceName = deviceName)
                    }
                }
            }
        } catch (error: Exception) {
            // This catch handles exceptions thrown outside the returned Result values, for example
            // from the parallel block. Its message is merged with whatever uiState already shows.
            Log.e("CrackTETStudent", "bootstrapAfterLogin failed", error)
            val existing = uiState.errorMessage
            val userMsg = error.userVisibleMessage("Could not finish loading. Pull down to refresh.")
            val msg = mergeUserVisibleErrors(existing, userMsg)
            uiState = uiState.copy(errorMessage = msg.ifBlank { null })
        } finally {
            uiState = uiState.copy(isLoading = false)
        }
    }

    /** Merge fresh payloads fetched after connectivity restores (cached data stays in UI). */
    suspend fun refreshAfterReconnect() {
        // The old error is cleared first, so the final message reflects this refresh. The success
        // text set at the end also depends on no failure being found.
        uiState = uiState.copy(isLoading = true, errorMessage = null)
        try {
            var reconnectErr: String? = null
            // The profile is fetched first and on its own; on success it updates both the screen
            // and the session cache, exactly as bootstrapAfterLogin does.
            repo.myProfile().fold(
                onSuccess = { p ->
                    uiState = uiState.copy(
                        profileName = p.name,
                        profileDob = p.date_of_birth,
                        profileAddress = p.address,
                        profileMobile = p.mobile_number,
                        profileEmail = p.email,
                    )
                    sessionManager.saveProfile(
                        name = p.name,
                        dateOfBirth = p.date_of_birth,
                        address = p.address,
                        mobileNumber = p.mobile_number,
                        email = p.email,
                    )
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "myProfile failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        e.userVisibleMessage("Could not refresh profile from server."),
                    )
                },
            )
            // Exams, papers and promotions load in parallel, and each call yields a Result that
            // the fold steps below turn into state or a message.
            val (examsResult, papersResult, promosResult) = coroutineScope {
                val exams = async { loadExams() }
                val papers = async { loadPapers() }
                val promos = async { loadPromotions() }
                Triple(exams.await(), papers.await(), promos.await())
            }
            // Collect the results into one state and publish it once at the end.
            var afterReconnect = uiState
            // A successful exam list replaces the one in afterReconnect; a failure keeps the
            // cached list and adds its message to reconnectErr.
            examsResult.fold(
                onSuccess = { exams ->
                    afterReconnect = afterReconnect.copy(exams = exams)
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "myExams failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        e.userVisibleMessage("Could not load exams."),
                    )
                },
            )
            papersResult.fold(
                onSuccess = { papersPayload ->
                    afterReconnect = afterReconnect.copy(
                        subscriptionPapers = papersPayload.items,
                        dummyPurchaseEnabledPapers = papersPayload.dummyPurchaseEnabled,
                    )
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "mySubscriptionPapers failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        e.userVisibleMessage("Could not load paper details."),
                    )
                },
            )
            promosResult.fold(
                onSuccess = { promos ->
                    afterReconnect = afterReconnect.copy(promotionsPayload = promos)
                },
                onFailure = { e ->
                    Log.w("CrackTETStudent", "myPromotions failed during reconnect refresh", e)
                    reconnectErr = mergeUserVisibleErrors(
                        reconnectErr,
                        e.userVisibleMessage("Could not load offers."),
                    )
                },
            )
            // combinedErr is null when neither the earlier message nor this refresh produced any
            // text.
            val combinedErr =
                mergeUserVisibleErrors(afterReconnect.errorMessage, reconnectErr ?: "")
                    .takeIf { it.isNotBlank() }
            // "Back online" is shown only when nothing failed. When something did fail, the info
            // message is cleared so the error stands alone.
            uiState = afterReconnect.copy(
                infoMessage =
                    if (combinedErr == null)
                        "Back online — your data has been refreshed."
                    else null,
                errorMessage = combinedErr,
            )
        } catch (e: Exception) {
            // Exceptions thrown rather than returned as Results land here; they add a retry hint
            // and keep whatever data was already shown.
            Log.e("CrackTETStudent", "refreshAfterReconnect failed", e)
            val err =
                mergeUserVisibleErrors(
                    uiState.errorMessage,
                    e.userVisibleMessage("Reconnect refresh failed. Try again."),
                )
            uiState = uiState.copy(errorMessage = err.ifBlank { null })
        } finally {
            uiState = uiState.copy(isLoading = false)
        }
    }

    /**
     * Clears both messages and marks that the app ran offline. The flag stays set until
     * clearOfflineSessionFlag runs.
     */
    fun markOfflineSession() {
        uiState = uiState.copy(
            infoMessage = null,
            errorMessage = null,
            hadOfflineSession = true,
        )
    }

    fun clearOfflineSessionFlag() {
        uiState = uiState.copy(hadOfflineSession = false)
    }

    /**
     * Reads the offline flag set by markOfflineSession.
     */
    fun hadOfflineSession(): Boolean = uiState.hadOfflineSession

    // Loads the payload for the selected exam, restores answers from the running session or the
    // saved draft, and publishes the take state. The generation counter drops superseded loads.
    suspend fun loadExamDetailForSelection() {
        // Without a selected exam it returns before raising the generation, so a load that is
        // already running keeps its number and its claim on isLoading.
        val examId = uiState.selectedExamId ?: return
        // The pre-increment gives this call a number of its own, and every check below compares
        // that number with the shared counter.
        val loadGen = ++examDetailLoadGeneration
        Log.i("CrackTETExam", "loadExamDetail start examId=$examId generation=$loadGen")
        // The error is cleared at the start, so a message from an earlier load does not stay next
        // to the new exam.
        uiState = uiState.copy(
            isLoading = true,
            errorMessage = null,
        )
        try {
            repo.examDetail(examId)
                .onSuccess { payload ->
                    if (loadGen != examDetailLoadGeneration) {
                        Log.w("CrackTETExam", "loadExamDetail ignored stale generation=$loadGen")
                        return@onSuccess
                    }
                    // This catches selection changes that do not raise the counter, such as
                    // setSelectedExamId or leaveTakeSession clearing or switching the selected
                    // exam.
                    if (uiState.selectedExamId == null || uiState.selectedExamId != examId) {
                        Log.w("CrackTETExam", "loadExamDetail ignored — selectedExamId changed")
                        return@onSuccess
                    }
                    val questionIds = payload.questions.map { it.id }
                    // An exam with no questions and no result is treated as not yet available. The
                    // user goes back to the list, the selection and the take state are cleared,
                    // and isLoading is turned off here directly.
                    if (questionIds.isEmpty() && payload.result == null) {
                        uiState = uiState.copy(
                            selectedTab = "list",
                            selectedExamId = null,
                            examDetail = null,
                            isLoading = false,
                            infoMessage = "Coming soon",
                            errorMessage = null,
                        )
                        examTake.clear()
                        examTimer.clear()
                        Log.i("CrackTETExam", "loadExamDetail coming soon examId=$examId (no questions)")
                        return@onSuccess
                    }
                    // validIds becomes examSessionQuestionIds, the set that onAnswerSelected and
                    // submitCurrentExam check every answer against.
                    val validIds = questionIds.toSet()
                    // The draft is read on the IO dispatcher. The loaded question id list is
                    // passed along with the exam id.
                    val draft = withContext(Dispatchers.IO) {
                        examDraftStore.load(examId, questionIds)
                    }
                    // Answers held in memory, after dropping ids that are not in this exam, take
                    // priority over the draft. The draft is used only when none are left. Example:
                    // beginExam has just cleared examTake, so the filtered map is empty and the
                    // draft's answers are restored.
                    var answers = ExamSessionLogic.filterValidAnswers(
                        examTake.selectedAnswers,
                        validIds,
                    )
                    if (answers.isEmpty() && draft != null) {
                        // Builds a new map with the draft's entries, so the draft object is not
                        // shared with the session state.
                        answers = draft.answers.mapValues { it.value }
                    }
                    // A missing duration counts as 30 minutes, that is 1800 seconds, and a
                    // 45-minute exam gives 2700.
                    val durationSeconds =
                        ((payload.exam.duration_minutes ?: 30) * 60)
                    // The draft's index is preferred, then the in-memory one, and the result is
                    // coerced into the range of the question count, so an index saved for a longer
                    // version of the exam cannot point past the end.
                    val initialQuestion = ExamSessionLogic.coerceQuestionIndex(
                        draft?.currentQuestion ?: examTake.currentQuestion,
                        questionIds.size,
                    )
                    // The clock takes the draft's seconds first, then any seconds already in the
                    // state, then the full duration. Example: with no draft, remainingSeconds null
                    // and a 45-minute exam, it starts at 2700.
                    val initialClock = draft?.remainingSeconds
                        ?: uiState.remainingSeconds
                        ?: durationSeconds
                    // The display cache for the questions is built on the Default dispatcher
                    // because it works through the whole payload.
                    val displayCache = withContext(Dispatchers.Default) {
                        buildDisplayCache(payload)
                    }
                    // Both checks run again because the selection or the generation may have
                    // changed while the cache was being built on another thread.
                    if (loadGen != examDetailLoadGeneration || uiState.selectedExamId != examId) {
                        Log.w("CrackTETExam", "loadExamDetail drop after cache — stale gen=$loadGen")
                        return@onSuccess
                    }
                    // examTake is filled before uiState is published, so the take screen sees
                    // matching answers and index as soon as the tab switches to "take".
                    examTake.replaceAnswers(answers)
                    examTake.goToQuestion(initialQuestion)
                    // The earlier result and review answers are reset here, so a new take does not
                    // show data from the last submission.
                    uiState = uiState.copy(
                        selectedTab = "take",
                        examDetail = payload,
                        examDisplayCache = displayCache,
                        examSessionQuestionIds = validIds,
                        selectedAnswers = answers,
                        currentQuestion = initialQuestion,
                        remainingSeconds = initialClock,
                        examSubmitInProgress = false,
                        submittedResult = null,
                        examReviewAnswers = emptyMap(),
                    )
                    // The countdown starts from the same value stored in remainingSeconds, so the
                    // fallback in tickExamTimer agrees with the clock.
                    examTimer.set(initialClock)
                    // With the tab now "take" and the detail set, the guards in
                    // persistExamDraftIfActive pass, so a draft exists from the moment the exam
                    // opens.
                    persistExamDraftIfActive()
                    Log.i(
                        "CrackTETExam",
                        "loadExamDetail success examId=$examId questions=${questionIds.size} " +
                            "answers=${answers.size} currentQ=$initialQuestion",
                    )
                }
                .onFailure { error ->
                    if (loadGen != examDetailLoadGeneration) {
                        Log.w("CrackTETExam", "loadExamDetail failure ignored stale gen=$loadGen")
                        return@onFailure
                    }
                    Log.w("CrackTETExam", "loadExamDetail failed examId=$examId", error)
                    val message = error.userVisibleMessage("Could not load exam details.")
                    // A server failure whose user text is "Coming soon", in any case, sends the
                    // user back to the list with an info message instead of an error; any other
                    // text stays on the current tab as an error.
                    val isComingSoon = message.equals("Coming soon", ignoreCase = true)
                    uiState = uiState.copy(
                        selectedTab = if (isComingSoon) "list" else uiState.selectedTab,
                        examDetail = if (isComingSoon) null else uiState.examDetail,
                        infoMessage = if (isComingSoon) "Coming soon" else uiState.infoMessage,
                        errorMessage = if (isComingSoon) null else message,
                        selectedExamId = if (isComingSoon) null else uiState.selectedExamId,
                    )
                }
        } finally {
            // Only the load whose number is still current clears isLoading, because a newer load
            // owns the spinner.
            if (loadGen == examDetailLoadGeneration) {
                uiState = uiState.copy(isLoading = false)
            }
        }
    }

    fun refreshDraftExamIds() {
        // The store is read on the IO dispatcher and the ids are applied on Main.immediate, so the
        // state write happens on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val ids = examDraftStore.draftExamIds()
            withContext(Dispatchers.Main.immediate) {
                applyDraftExamIds(ids)
            }
        }
    }

    fun beginExam(examId: Long, forceFresh: Boolean = false) {
        // The coming-soon check uses the list entry only. An exam missing from the list goes
        // ahead, and the detail load then decides through its empty-questions path.
        val listExam = uiState.exams.firstOrNull { it.id == examId }
        if (listExam != null && (listExam.coming_soon == true || listExam.questions_count == 0)) {
            uiState =
                uiState.copy(
                    infoMessage = "Coming soon",
                )
            return
        }
        // Raising the counter invalidates any detail load still running for the exam that was
        // selected before.
        examDetailLoadGeneration += 1L
        // forceFresh skips a saved draft. Without a draft the exam opens on the instructions
        // screen, and with one it goes straight to the take screen.
        val resume = !forceFresh && examDraftStore.hasDraft(examId)
        if (!resume) {
            // A fresh start removes the saved draft, and the state below also drops this id from
            // draftExamIds so the list stops offering a resume.
            examDraftStore.clear(examId)
        }
        Log.i(
            "CrackTETExam",
            "beginExam examId=$examId resume=$resume forceFresh=$forceFresh generation=$examDetailLoadGeneration",
        )
        // The previous detail, answers and clock are reset so the next screen never shows data
        // from another exam.
        uiState =
            uiState.copy(
                selectedTab = if (resume) "take" else "instructions",
                selectedExamId = examId,
                currentQuestion = 0,
                examDetail = null,
                selectedAnswers = emptyMap(),
                remainingSeconds = null,
                examSubmitInProgress = false,
                draftExamIds =
                    if (resume) {
                        uiState.draftExamIds
                    } else {
                        uiState.draftExamIds - examId
                    },
            )
        // The in-memory answers and clock are cleared too, so the detail load cannot carry answers
        // over from another exam.
        examTake.clear()
        examTimer.clear()
        // Only a resume loads the detail now; a fresh start waits for confirmExamInstructions.
        if (resume) {
            viewModelScope.launch {
                loadExamDetailForSelection()
            }
        }
    }

    fun confirmExamInstructions() {
        // Does nothing unless an exam is selected and the instructions screen is showing, so a
        // repeated tap cannot start a second load.
        val examId = uiState.selectedExamId ?: return
        if (uiState.selectedTab != "instructions") return
        Log.i("CrackTETExam", "confirmExamInstructions examId=$examId")
        uiState =
            uiState.copy(
                selectedTab = "take",
                examDetail = null,
            )
        // The take state is cleared before the load, so loadExamDetailForSelection restores
        // answers only from the saved draft.
        examTake.clear()
        examTimer.clear()
        viewModelScope.launch {
            loadExamDetailForSelection()
        }
    }

    fun leaveTakeSession(clearDraft: Boolean = false) {
        val examId = uiState.selectedExamId
        // Leaving either discards the saved draft or saves the current one. The save has to come
        // before the state below is cleared, because it reads the selection, the detail and
        // examTake.
        if (clearDraft) {
            examId?.let(examDraftStore::clear)
        } else {
            persistExamDraftIfActive()
        }
        uiState =
            uiState.copy(
                selectedExamId = null,
                examDetail = null,
                selectedAnswers = emptyMap(),
                currentQuestion = 0,
                remainingSeconds = null,
                examSubmitInProgress = false,
            )
        examTake.clear()
        examTimer.clear()
        // The draft id list is read again so the exam list shows whether this exam can still be
        // resumed.
        refreshDraftExamIds()
    }

    fun persistExamDraftIfActive() {
        // A draft is written only when an exam is selected, its detail is loaded, the take tab is
        // showing, no submit is running and the exam has questions.
        val examId = uiState.selectedExamId ?: return
        val detail = uiState.examDetail ?: return
        if (uiState.selectedTab != "take" || uiState.examSubmitInProgress) return
        val questionIds = detail.questions.map { it.id }
        if (questionIds.isEmpty()) return
        // The live clock is used when it is positive; otherwise the seconds from the state are
        // used, and they may be null. Example: timer cleared to 0 with remainingSeconds 1200 saves
        // 1200.
        val seconds =
            examTimer.seconds.takeIf { it > 0 } ?: uiState.remainingSeconds
        // Answers, index and seconds are captured on the calling thread before the IO launch, so
        // clearing the session right after this call does not change what is saved.
        val answers = examTake.selectedAnswers
        val questionIndex = examTake.currentQuestion
        viewModelScope.launch(Dispatchers.IO) {
            examDraftStore.save(
                examId = examId,
                answers = answers,
                currentQuestion = questionIndex,
                remainingSeconds = seconds,
                questionIds = questionIds,
            )
        }
    }

    /**
     * Per-second tick. Touches only [examTimer] (not the UI state) except when the timer
     * expires and triggers an auto-submit.
     */
    fun tickExamTimer() {
        // Ticks count only while an exam is on the take screen with its detail loaded and no
        // submit running.
        if (uiState.selectedTab != "take" || uiState.examDetail == null) return
        if (uiState.examSubmitInProgress) return
        // When both the clock and the stored seconds are at zero or unset, there is nothing left
        // to count, so repeated ticks after expiry do nothing.
        if (examTimer.seconds <= 0 && (uiState.remainingSeconds ?: 0) <= 0) return

        // A clock that reads zero while the state still holds seconds is set again from the state.
        // Example: remainingSeconds 600 with the clock at 0 sets the clock to 600, and this tick
        // then runs.
        if (examTimer.seconds <= 0) {
            examTimer.set(uiState.remainingSeconds ?: return)
        }
        // Only the tick that reports expiry starts a submit, and submitCurrentExam ignores any
        // call made while a submit is already running.
        val expired = examTimer.tick()
        if (expired) {
            Log.i("CrackTETExam", "timerExpired examId=${uiState.selectedExamId} — auto-submit")
            // remainingSeconds becomes 0 so the state matches the expired clock, and later ticks
            // stop at the check above.
            uiState = uiState.copy(remainingSeconds = 0)
            viewModelScope.launch {
                submitCurrentExam()
            }
        }
    }

    /**
     * Switches the tab by route and tidies the state tied to it: payment ids, the in-app browser
     * fields and, when leaving the exam flow, the whole take session.
     */
    fun applyNavigation(
        toTab: String,
        resetTake: Boolean = false,
        clearPayment: Boolean = true,
        clearDraft: Boolean = false,
    ) {
        // Leaving the instructions/take flow for any other tab ends the exam session.
        val leavingTake =
            (uiState.selectedTab == "take" || uiState.selectedTab == "instructions") &&
                toTab != "take" && toTab != "instructions"
        // resetTake forces the exam session to end even when the move stays within the exam flow.
        val shouldResetTake = resetTake || leavingTake
        val webRoute = StudentPortalDestination.Web.route
        // Payment ids are kept only when clearPayment is false or when moving to their own
        // purchase tab. The browser URL and title are kept only when moving to the web route.
        var next =
            uiState.copy(
                selectedTab = toTab,
                paymentExamId = if (clearPayment && toTab != "payment") null else uiState.paymentExamId,
                paymentSeriesId =
                    if (clearPayment && toTab != "exam_series_purchase") null else uiState.paymentSeriesId,
                inAppBrowserUrl = if (toTab != webRoute) null else uiState.inAppBrowserUrl,
                inAppBrowserTitle = if (toTab == webRoute) uiState.inAppBrowserTitle else null,
            )
        if (shouldResetTake) {
            val examId = uiState.selectedExamId
            // clearDraft drops the saved draft. Otherwise a draft is saved only when leaving the
            // take tab itself, because the instructions tab has nothing to save.
            if (clearDraft) {
                examId?.let(examDraftStore::clear)
            } else if (uiState.selectedTab == "take") {
                // This is called before uiState = next, while the tab is still "take". Otherwise
                // the tab check in persistExamDraftIfActive would skip the save.
                persistExamDraftIfActive()
            }
            // The take fields are reset on the pending copy, so the new tab and the cleared
            // session are published in one update.
            next =
                next.copy(
                    selectedExamId = null,
                    examDetail = null,
                    selectedAnswers = emptyMap(),
                    currentQuestion = 0,
                    remainingSeconds = null,
                    examSubmitInProgress = false,
                )
            examTake.clear()
            examTimer.clear()
        }
        // Single publish point for the new tab, the payment and browser fields and any take reset.
        uiState = next
        if (shouldResetTake) {
            // After a take reset the draft id list is read again, so the list reflects the draft
            // that was just saved or cleared.
            refreshDraftExamIds()
        }
        // Opening the updates tab always reloads the notices.
        if (toTab == "tet_updates") {
            refreshMahatetNotices()
        }
    }

    fun applyNavigation(
        destination: StudentPortalDestination,
        resetTake: Boolean = false,
        clearPayment: Boolean = true,
        clearDraft: Boolean = false
    ) {
        // Delegates by route, so both overloads behave the same.
        applyNavigation(destination.route, resetTake, clearPayment, clearDraft)
    }

    /**
     * System back inside the logged-in shell: moves to the parent destination of the current tab.
     */
    fun handleSystemBackWithinShell() {
        // The current tab is mapped to a destination; a route that matches none of the cases
        // below, or an unknown route, falls to the dashboard.
        when (StudentPortalDestination.fromRoute(uiState.selectedTab)) {
            StudentPortalDestination.Payment -> {
                applyNavigation(StudentPortalDestination.ExamList)
            }
            StudentPortalDestination.ExamSeriesPurchase -> {
                // Series listed under complete papers go back there; any other series goes back to the series list.
                val selectedId = uiState.paymentSeriesId
                // The series counts as a complete paper when its id appears in completePaperList;
                // a null id always goes back to the series list.
                val fromComplete = selectedId != null && uiState.completePaperList.any { it.id == selectedId }
                applyNavigation(
                    if (fromComplete) StudentPortalDestination.CompletePaper else StudentPortalDestination.ExamSeries
                )
            }
            StudentPortalDestination.CompletePaper,
            StudentPortalDestination.ExamSeries,
            StudentPortalDestination.MyExams -> {
                applyNavigation(StudentPortalDestination.ExamList)
            }
            StudentPortalDestination.SyllabusPaper1,
            StudentPortalDestination.SyllabusPaper2 -> {
                applyNavigation(StudentPortalDestination.AboutMahatet)
            }
            StudentPortalDestination.Faq,
            StudentPortalDestination.TetUpdates,
            StudentPortalDestination.LegalPrivacy,
            StudentPortalDestination.LegalTerms -> {
                applyNavigation(StudentPortalDestination.Dashboard)
            }
            StudentPortalDestination.Web -> {
                closeInAppWebPage()
            }
            StudentPortalDestination.ExamInstructions,
            StudentPortalDestination.TakeExam -> {
                // resetTake is explicit here, so the take session and its draft handling always
                // run on back from the exam screens.
                applyNavigation(StudentPortalDestination.ExamList, resetTake = true)
            }
            StudentPortalDestination.ExamReview -> {
                // Back from the answer review leaves the submitted result on screen.
                applyNavigation(StudentPortalDestination.Result)
            }
            else -> applyNavigation(StudentPortalDestination.Dashboard)
        }
    }

    fun handleSystemBack() {
        // Unlike handleSystemBackWithinShell, the list, series and complete-paper tabs go back to
        // the payments tab. The instructions and take tabs fall to the dashboard case, and
        // applyNavigation still ends the session because the move leaves the exam flow.
        when (StudentPortalDestination.fromRoute(uiState.selectedTab)) {
            StudentPortalDestination.Payment -> applyNavigation(StudentPortalDestination.ExamList)
            StudentPortalDestination.ExamList -> applyNavigation(StudentPortalDestination.Payments)
            StudentPortalDestination.ExamSeries -> applyNavigation(StudentPortalDestination.Payments)
            StudentPortalDestination.CompletePaper -> applyNavigation(StudentPortalDestination.Payments)
            StudentPortalDestination.Web -> closeInAppWebPage()
            StudentPortalDestination.SyllabusPaper1,
            StudentPortalDestination.SyllabusPaper2 -> applyNavigation(StudentPortalDestination.AboutMahatet)
            StudentPortalDestination.Faq,
            StudentPortalDestination.TetUpdates,
            StudentPortalDestination.LegalPrivacy,
            StudentPortalDestination.LegalTerms -> applyNavigation(StudentPortalDestination.Dashboard)
            else -> applyNavigation(StudentPortalDestination.Dashboard)
        }
    }

    fun openInAppWebPage(rawUrl: String, title: String? = null) {
        // A relative link is made absolute against the portal's base address before it is stored.
        val fullUrl = PortalDeepLink.absoluteUrl(rawUrl, "https://www.studyhub.example/")
        val host = runCatching { URI(fullUrl).host }.getOrNull()?.removePrefix("www.")
        // A blank or missing title falls back to the host, and can be null when there is no host
        // either.
        uiState = uiState.copy(
            selectedTab = StudentPortalDestination.Web.route,
            inAppBrowserUrl = fullUrl,
            inAppBrowserTitle = title?.takeIf { it.isNotBlank() } ?: host,
        )
    }

    fun closeInAppWebPage() {
        // Closing the web page always returns to the dashboard, and the URL and title are cleared
        // together.
        uiState = uiState.copy(
            selectedTab = StudentPortalDestination.Dashboard.route,
            inAppBrowserUrl = null,
            inAppBrowserTitle = null,
        )
    }

    fun openExamPayment(examId: Long) {
        // The exam id is set before the tab changes in the same copy, so the payment screen opens
        // with its target already set.
        uiState = uiState.copy(
            paymentExamId = examId,
            selectedTab = StudentPortalDestination.Payment.route,
        )
    }

    fun openExamSeriesPurchase(seriesId: Long) {
        // paymentSeriesId is kept in the state until navigation clears it; the back handler uses
        // it to choose between the complete-paper list and the series list.
        uiState = uiState.copy(
            paymentSeriesId = seriesId,
            selectedTab = "exam_series_purchase",
        )
    }

    fun setSelectedExamId(id: Long?) {
        // Does not raise the detail-load generation; a detail load already running notices the
        // change through its selectedExamId check.
        uiState = uiState.copy(selectedExamId = id)
    }

    fun setPaymentExamId(id: Long?) {
        uiState = uiState.copy(paymentExamId = id)
    }

    fun updateProfileDraft(
        name: String? = null,
        dob: String? = null,
        address: String? = null,
        mobile: String? = null,
        email: String? = null
    ) {
        // A null argument keeps the current value, while an empty string replaces it. Changes stay
        // local until saveProfileDraftToServer sends them.
        uiState = uiState.copy(
            profileName = name ?: uiState.profileName,
            profileDob = dob ?: uiState.profileDob,
            profileAddress = address ?: uiState.profileAddress,
            profileMobile = mobile ?: uiState.profileMobile,
            profileEmail = email ?: uiState.profileEmail
        )
    }

    suspend fun saveProfileDraftToServer() {
        uiState = uiState.copy(isLoading = true, infoMessage = null, errorMessage = null)
        // Every field is trimmed before it is sent. On success the server's values replace the
        // draft and the tab moves to the dashboard; on failure the draft fields stay for another
        // try.
        val nameText = uiState.profileName.trim()
        val emailText = uiState.profileEmail.trim()
        val mobileText = uiState.profileMobile.trim()
        val dobText = uiState.profileDob.trim()
        val addressText = uiState.profileAddress.trim()
        repo.updateProfile(nameText, emailText, mobileText, dobText, addressText).onSuccess { payload ->
            uiState = uiState.copy(
                selectedTab = "dashboard",
                profileName = payload.name,
                profileEmail = payload.email,
                profileMobile = payload.mobile_number,
                profileDob = payload.date_of_birth,
                profileAddress = payload.address,
                infoMessage = "Profile updated in database."
            )
            // The session cache is written only with the values the server returned, never with
            // the local draft.
            sessionManager.saveProfile(
                payload.name,
                payload.date_of_birth,
                payload.address,
                payload.mobile_number,
                payload.email
            )
        }.onFailure { err ->
            Log.w(TAG, "updateProfile failed", err)
            uiState = uiState.copy(errorMessage = err.userVisibleMessage("Could not update profile."))
        }
        // The spinner is cleared after either outcome.
        uiState = uiState.copy(isLoading = false)
    }

    suspend fun updateMyPassword(currentPassword: String, newPassword: String, newPasswordConfirmation: String) {
        // These checks run before `isLoading` is set, so a rejected input never shows a spinner. The
        // length check applies to the untrimmed new password.
        if (newPassword.length < 8) {
            // Example: "abc12345" (8 characters) passes this check, while "1234567" is rejected
            // without a server call.
            uiState = uiState.copy(errorMessage = "Password must be at least 8 characters.")
            return
        }
        if (newPassword != newPasswordConfirmation) {
            uiState = uiState.copy(errorMessage = "New passwords do not match.")
            return
        }
        uiState = uiState.copy(isLoading = true, infoMessage = null, errorMessage = null)
        // A blank current password, after trimming, is sent as null. The new password and its
        // confirmation are sent untrimmed.
        val repositoryCurrentPassword = currentPassword.trim().ifEmpty { null }
        repo.updateMyPassword(
            repositoryCurrentPassword,
            newPassword,
            newPasswordConfirmation,
        ).onSuccess { message ->
            uiState = uiState.copy(infoMessage = message.ifBlank { "Password updated successfully." })
        }.onFailure { err ->
            Log.w(TAG, "updateMyPassword failed", err)
            uiState = uiState.copy(errorMessage = err.userVisibleMessage("Could not update password."))
        }
        uiState = uiState.copy(isLoading = false)
    }

    suspend fun deleteMyAccount(password: String): Boolean {
        // Both messages are cleared, and on success none is set here. The returned flag tells the
        // caller whether the server accepted the deletion.
        uiState = uiState.copy(isLoading = true, infoMessage = null, errorMessage = null)
        // An empty password is sent as no password at all
        val pw = password.ifEmpty { null }
        val result = repo.deleteMyAccount(pw)
        result.exceptionOrNull()?.let { err ->
            Log.w("CrackTETStudent", "deleteMyAccount failed", err)
            uiState =
                uiState.copy(
                    errorMessage = err.userVisibleMessage("Could not delete your account."),
                )
        }
        uiState = uiState.copy(isLoading = false)
        return result.isSuccess
    }

    fun onAnswerSelected(questionId: Long, answer: String) {
        // Once a submit has started, answers are frozen so the submitted set cannot change
        // underneath it.
        if (uiState.examSubmitInProgress) {
            Log.w("CrackTETExam", "answerIgnored — submit in progress questionId=$questionId")
            return
        }
        val sessionQuestionIds = uiState.examSessionQuestionIds
        // An id outside the loaded exam is rejected. When no session ids are loaded, this check is
        // skipped.
        if (sessionQuestionIds.isNotEmpty() && questionId !in sessionQuestionIds) {
            Log.e("CrackTETExam", "answerRejected questionId=$questionId not in session ids=$sessionQuestionIds")
            return
        }
        // Input that normalizeOption rejects returns null here and is ignored.
        val normalized = ExamSessionLogic.normalizeOption(answer) ?: return
        // Picking the same option again changes nothing and skips the draft write.
        if (examTake.selectedAnswers[questionId] == normalized) {
            return
        }
        examTake.setAnswer(questionId, normalized)
        if (BuildConfig.DEBUG) {
            Log.d(
                "CrackTETExam",
                "answerSaved questionId=$questionId option=$normalized index=${examTake.currentQuestion} totalAnswered=${examTake.selectedAnswers.size}",
            )
        }
        // Every changed answer is saved to the draft at once, so a crash or relaunch loses at most
        // the answer being written.
        persistExamDraftIfActive()
    }

    fun setCurrentQuestion(index: Int) {
        if (uiState.examSubmitInProgress) return
        // Without a loaded detail the total is 0, and the index is coerced against that. Example:
        // with 50 questions, a request for index 60 becomes the valid index nearest to it.
        val total = uiState.examDetail?.questions?.size ?: 0
        val safe = ExamSessionLogic.coerceQuestionIndex(index, total)
        // Moving to the current question does nothing, so no extra draft write happens.
        if (safe == examTake.currentQuestion) return
        Log.d("CrackTETExam", "navigateQuestion index=$safe (from $index)")
        examTake.goToQuestion(safe)
        persistExamDraftIfActive()
    }

    /**
     * Submits the exam being taken, moves to the review or result screen and reloads
     * the exam list and results history.
     */
    suspend fun submitCurrentExam() {
        // A second call while the first is still running returns at once; this guards the
        // auto-submit from the timer against a tap on submit.
        if (uiState.examSubmitInProgress) {
            Log.w("CrackTETExam", "submitIgnored — already in progress")
            return
        }
        val id = uiState.selectedExamId ?: return
        val sessionIds = uiState.examSessionQuestionIds
        // An empty session set means the detail never loaded, so there is nothing valid to submit.
        if (sessionIds.isEmpty()) {
            Log.e("CrackTETExam", "submitBlocked — no session question IDs loaded")
            uiState = uiState.copy(
                errorMessage = "Exam questions are not loaded yet. Please wait and try again.",
            )
            return
        }
        // The in-progress flag is set before the first suspension, which stops answers,
        // navigation, ticks and draft saves for the whole submit.
        uiState = uiState.copy(isLoading = true, examSubmitInProgress = true)
        val snapExam = uiState.examDetail
        // Only answers for the session's question ids are submitted.
        val answers = ExamSessionLogic.filterAnswersForSubmit(examTake.selectedAnswers, sessionIds)
        // The detail and exam name are captured now because the state is cleared after a
        // successful submit.
        val examNameSnapshot = snapExam?.exam?.name
        Log.i("CrackTETExam", "submitStart examId=$id answerCount=${answers.size} questionIds=${sessionIds.size}")
        try {
            // fold takes inline lambdas, so the suspending calls inside onSuccess run in this
            // coroutine and are covered by the finally block.
            repo.submitExam(id, answers).fold(
                onSuccess = { result ->
                    examDraftStore.clear(id)
                    refreshDraftExamIds()
                    Log.i("CrackTETExam", "submitSuccess examId=$id resultId=${result?.id}")
                    // Detail is reloaded unless the exam is known to be neither a practice
                    // exam nor one that shows solutions; the snapshot is the fallback.
                    val reloadDetail =
                        snapExam?.exam?.let {
                            // The detail is fetched again for practice exams or exams that show
                            // solutions after submit, and also when the exam flags are unknown. A
                            // failed fetch falls back to the snapshot.
                            it.is_practice_subscription_exam == true || it.show_solutions_after_submit == true
                        } ?: true
                    val reviewDetail =
                        if (reloadDetail) repo.examDetail(id).getOrNull() ?: snapExam else snapExam
                    val canOpenPostSubmitReview =
                        reviewDetail?.questions?.any { !it.correct_option.isNullOrBlank() } == true
                    val reviewDisplayCache =
                        if (canOpenPostSubmitReview && reviewDetail != null) {
                            // The review cache is built on the Default dispatcher, and only when
                            // the review can open.
                            withContext(Dispatchers.Default) {
                                buildReviewDisplayCache(reviewDetail)
                            }
                        } else {
                            // With no review the display cache is emptied, so the question cache
                            // from the take session is not kept.
                            emptyMap()
                        }
                    var nextState = uiState.copy(
                        selectedTab = if (canOpenPostSubmitReview) "exam_review" else "result",
                        selectedExamId = null,
                        examDetail = null,
                        examDisplayCache = reviewDisplayCache,
                        examSessionQuestionIds = emptySet(),
                        selectedAnswers = emptyMap(),
                        currentQuestion = 0,
                        remainingSeconds = null,
                        infoMessage = "Exam submitted successfully.",
                        submittedResult = result,
                        submittedExamName = examNameSnapshot,
                        examReviewDetail = if (canOpenPostSubmitReview) reviewDetail else null,
                        examReviewAnswers = if (canOpenPostSubmitReview) answers.mapValues { it.value } else emptyMap(),
                    )
                    examTake.clear()
                    examTimer.clear()
                    val (examsRes, resultsRes) =
                        coroutineScope {
                            // The exam list and the results history refresh in parallel. A failure
                            // of either adds an "Exam submitted but…" message without undoing the
                            // successful submit.
                            val examsDef = async { repo.myExams() }
                            val resultsDef = async { repo.myResults() }
                            examsDef.await() to resultsDef.await()
                        }
                    examsRes.fold(
                        onSuccess = { exams ->
                            nextState = nextState.copy(exams = exams)
                        },
                        onFailure = {
                            Log.w("CrackTETStudent", "myExams refresh after submit failed", it)
                            nextState = nextState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    nextState.errorMessage,
                                    it.userVisibleMessage("Exam submitted but the exam list could not refresh."),
                                ),
                            )
                        },
                    )
                    resultsRes.fold(
                        onSuccess = { results ->
                            nextState = nextState.copy(resultHistory = results)
                        },
                        onFailure = {
                            Log.w("CrackTETStudent", "myResults refresh after submit failed", it)
                            nextState = nextState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    nextState.errorMessage,
                                    it.userVisibleMessage("Exam submitted but results history could not refresh."),
                                ),
                            )
                        },
                    )
                    uiState = nextState
                },
                onFailure = { t ->
                    Log.w("CrackTETExam", "submitFailed examId=$id", t)
                    uiState = uiState.copy(errorMessage = t.userVisibleMessage("Could not submit exam."))
                },
            )
        } finally {
            // Both flags are cleared after success and after failure. After a failed submit the
            // selection, answers and clock stay, so the user can try again.
            uiState = uiState.copy(isLoading = false, examSubmitInProgress = false)
        }
    }

    fun startPaperTrial(paperId: Long) {
        // The start, the refresh after it and the final isLoading reset run in one launched
        // coroutine, so the caller does not wait for them.
        viewModelScope.launch {
            uiState = uiState.copy(
                errorMessage = null,
                infoMessage = null,
                isLoading = true,
            )
            repo.startSubscriptionTrial(paperId)
                .onSuccess { data ->
                    val successLine = data.message.ifBlank { "Trial started." }
                    // The trial's end time from the server is stored as it arrives.
                    uiState = uiState.copy(
                        infoMessage = successLine,
                        paperTrialAccessEndsAtIso = data.ends_at,
                    )
                    // The papers are fetched again after a successful start so the paper's new
                    // access state shows. A failed refresh keeps the trial message and adds an
                    // error.
                    repo.mySubscriptionPapers()
                        .onSuccess { r ->
                            uiState = uiState.copy(
                                subscriptionPapers = r.items,
                                dummyPurchaseEnabledPapers = r.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "mySubscriptionPapers refresh after trial failed", e)
                            uiState = uiState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    uiState.errorMessage,
                                    e.userVisibleMessage("Trial started but papers could not refresh."),
                                ).ifBlank { null },
                            )
                        }
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "startSubscriptionTrial failed", e)
                    // A failed start replaces the error message instead of merging into it.
                    uiState = uiState.copy(
                        errorMessage = e.userVisibleMessage("Could not start trial."),
                    )
                }
            // Runs after the start call and any follow-up refresh have finished, on success or
            // failure, so isLoading stays true for the whole sequence.
            uiState = uiState.copy(
                isLoading = false,
            )
        }
    }

    fun startExamSeriesTrial(seriesId: Long) {
        // Messages are cleared and the spinner is set before the call; the spinner is cleared
        // after all steps at the end of the coroutine.
        viewModelScope.launch {
            uiState = uiState.copy(
                errorMessage = null,
                infoMessage = null,
                isLoading = true,
            )
            // Complete-paper series start their trial through a separate endpoint.
            val isCompleteSeries = uiState.completePaperList.any { it.id == seriesId } ||
                uiState.examSeriesList
                    .firstOrNull { it.id == seriesId }
                    ?.is_complete_paper == true
            // A series counts as a complete paper when it is listed among the complete papers or
            // flagged as one in the series list.
            val startResult = if (isCompleteSeries) {
                repo.startCompletePaperTrial(seriesId)
            } else {
                repo.startExamSeriesTrial(seriesId)
            }
            startResult
                .onSuccess { data ->
                    val successLine = data.message.ifBlank { "Trial started." }
                    uiState = uiState.copy(
                        infoMessage = successLine,
                    )
                    // After a successful start both the series list and the complete-paper list
                    // are fetched again, one after the other.
                    repo.myExamSeries()
                        .onSuccess { r ->
                            uiState = uiState.copy(
                                examSeriesList = r.items,
                                dummyPurchaseEnabledExamSeries = r.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myExamSeries refresh after series trial failed", e)
                            uiState = uiState.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    uiState.errorMessage,
                                    e.userVisibleMessage("Trial started but exam series could not refresh."),
                                ).ifBlank { null },
                            )
                        }
                    // A failure of this refresh adds no message; the complete-paper list just
                    // keeps its previous items.
                    repo.myCompletePaper()
                        .onSuccess { r ->
                            uiState = uiState.copy(
                                completePaperList = r.items,
                                dummyPurchaseEnabledCompletePaper = r.dummyPurchaseEnabled,
                            )
                        }
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "startExamSeriesTrial failed", e)
                    uiState = uiState.copy(
                        errorMessage = e.userVisibleMessage("Could not start trial."),
                    )
                }
            uiState = uiState.copy(
                isLoading = false,
            )
        }
    }

    fun beginPaperPurchase(
        paperId: Long,
        fromPendingResume: Boolean,
        paperDisplayName: String,
        onPendingPaperPurchaseChange: (paperId: Long?) -> Unit,
    ) {
        viewModelScope.launch {
            // runPaperPurchase gets the callback that clears or sets the pending paper id, and it
            // runs in viewModelScope, so the purchase outlives the calling screen.
            runPaperPurchase(
                pid = paperId,
                fromResume = fromPendingResume,
                paperTitle = paperDisplayName,
                setPendingPaperId = onPendingPaperPurchaseChange,
            )
        }
    }

    fun consumePaperCheckoutRequest() {
        // Clearing the request keeps the checkout from opening a second time for the same order.
        uiState = uiState.copy(pendingPaperCheckout = null)
    }

    suspend fun refreshPaymentsOnly() {
        // The payments flag is set and cleared around the call on both outcomes, but not by a
        // finally block.
        uiState = uiState.copy(paymentsLoading = true)
        repo.myPayments()
            .onSuccess { p ->
                uiState = uiState.copy(
                    paymentHistory = p,
                )
            }
            .onFailure { e ->
                // A load cancelled because the user moved on is no error.
                if (!currentCoroutineContext().isActive) return@onFailure
                android.util.Log.w("CrackTETStudent", "refreshPaymentsOnly failed", e)
                // All four refreshes write the same errorMessage, so the latest failure replaces
                // any earlier message, and a later success does not clear it.
                uiState = uiState.copy(
                    errorMessage = e.userVisibleMessage("Could not load payment history.")
                )
            }
        // The flag is cleared also when the failure was a cancellation and no message was set.
        uiState = uiState.copy(paymentsLoading = false)
    }

    suspend fun refreshPromotionsOnly() {
        // Same pattern as refreshPaymentsOnly: a flag of its own, and a failure replaces the error
        // message.
        uiState = uiState.copy(promotionsLoading = true)
        repo.myPromotions()
            .onSuccess { p ->
                uiState = uiState.copy(
                    promotionsPayload = p,
                )
            }
            .onFailure { e ->
                // A load cancelled because the user moved on is no error.
                if (!currentCoroutineContext().isActive) return@onFailure
                android.util.Log.w("CrackTETStudent", "refreshPromotionsOnly failed", e)
                uiState = uiState.copy(
                    errorMessage = e.userVisibleMessage("Could not load offers.")
                )
            }
        uiState = uiState.copy(promotionsLoading = false)
    }

    suspend fun refreshLeaderboardOnly(period: String? = null) {
        // The requested period is stored before the fetch, so the screen shows the chosen period
        // while it loads. A null argument repeats the current period.
        val p = period ?: uiState.leaderboardPeriod
        uiState =
            uiState.copy(leaderboardLoading = true, leaderboardPeriod = p)
        repo.myLeaderboard(period = p)
            .onSuccess { lb ->
                uiState = uiState.copy(
                    leaderboardPayload = lb,
                )
            }
            .onFailure { e ->
                // A load cancelled because the user moved on is no error.
                if (!currentCoroutineContext().isActive) return@onFailure
                android.util.Log.w("CrackTETStudent", "refreshLeaderboardOnly failed", e)
                uiState = uiState.copy(
                    errorMessage = e.userVisibleMessage("Could not load leaderboard.")
                )
            }
        uiState = uiState.copy(leaderboardLoading = false)
    }

    suspend fun refreshPerformanceReportOnly(period: String? = null) {
        // Same pattern as the leaderboard: the period is stored before the call, and a null
        // argument keeps the current one.
        val p = period ?: uiState.performanceReportPeriod
        uiState = uiState.copy(
            performanceReportLoading = true,
            performanceReportPeriod = p,
        )
        repo.myAnalyticsReport(p)
            .onSuccess { report ->
                uiState = uiState.copy(
                    performanceReport = report,
                )
            }
            .onFailure { e ->
                // A load cancelled because the user moved on is no error.
                if (!currentCoroutineContext().isActive) return@onFailure
                android.util.Log.w("CrackTETStudent", "refreshPerformanceReportOnly failed", e)
                uiState = uiState.copy(
                    errorMessage = e.userVisibleMessage("Could not load performance report.")
                )
            }
        uiState = uiState.copy(performanceReportLoading = false)
    }

    /**
     * Reloads what the visible tab shows; the UI calls it each time the selected tab changes.
     * Leaderboard, analytics, payments and offers use their own refresh. The other tabs fetch
     * their sections in parallel and apply each result on its own, so one failed call leaves the
     * other sections updated and only adds its message. Tabs with no server data, and the exam
     * being taken, load nothing.
     */
    suspend fun reloadVisibleTab(tab: String) {
        when (tab) {
            // These four tabs use their own refresh, and the method returns right after it.
            StudentPortalDestination.Leaderboard.route -> return refreshLeaderboardOnly()
            StudentPortalDestination.Analytics.route -> return refreshPerformanceReportOnly()
            StudentPortalDestination.Payments.route -> return refreshPaymentsOnly()
            StudentPortalDestination.Offers.route -> return refreshPromotionsOnly()
        }
        // Which sections load depends on the tab. The dashboard loads exams, papers, series and
        // promotions. Plans loads exams and papers, the exam list loads exams, and subscriptions
        // loads papers. The series and my-exams tabs load series, complete paper loads complete
        // papers, and result loads the history and the report.
        val dashboard = tab == StudentPortalDestination.Dashboard.route
        val plans = tab == StudentPortalDestination.Plans.route
        val withExams = dashboard || plans || tab == StudentPortalDestination.ExamList.route
        val withPapers = dashboard || plans || tab == StudentPortalDestination.Subscriptions.route
        val withSeries = dashboard || tab == StudentPortalDestination.ExamSeries.route ||
            tab == StudentPortalDestination.MyExams.route
        val withCompletePaper = tab == StudentPortalDestination.CompletePaper.route
        val withResults = tab == StudentPortalDestination.Result.route
        // A tab with no server data returns before touching any loading flag.
        if (!withExams && !withPapers && !withSeries && !withCompletePaper && !withResults) return
        // Each flag is ORed with its current value, so a flag another reload has set is not
        // cleared here.
        uiState = uiState.copy(
            examSeriesLoading = withSeries || uiState.examSeriesLoading,
            completePaperLoading = withCompletePaper || uiState.completePaperLoading,
            resultHistoryLoading = withResults || uiState.resultHistoryLoading,
        )
        // Inside launch, this refers to the coroutine scope, so the view model is captured first
        // for the fetch objects.
        val vm = this
        try {
            // coroutineScope waits for every section launched below. When the caller is cancelled,
            // for example by a newer tab, all sections are cancelled with it.
            coroutineScope {
                if (withExams) launch {
                    // The fetch object is built with the view model and invoked with the child
                    // scope. A success updates only the exams, whatever the other sections do.
                    ReloadVisibleTabExamsFetch(vm)(this)
                        .onSuccess { uiState = uiState.copy(exams = it) }
                        .onFailure { reloadVisibleTabFailed(tab, it, "Could not load exams.") }
                }
                if (withPapers) launch {
                    ReloadVisibleTabSubscriptionPapersFetch(vm)(this)
                        .onSuccess {
                            uiState = uiState.copy(
                                subscriptionPapers = it.items,
                                dummyPurchaseEnabledPapers = it.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { reloadVisibleTabFailed(tab, it, "Could not load paper details.") }
                }
                if (withSeries) launch {
                    ReloadVisibleTabExamSeriesFetch(vm)(this)
                        .onSuccess {
                            uiState = uiState.copy(
                                examSeriesList = it.items,
                                dummyPurchaseEnabledExamSeries = it.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { reloadVisibleTabFailed(tab, it, "Could not load exam series.") }
                }
                // Promotions reload only for the dashboard.
                if (dashboard) launch {
                    ReloadVisibleTabPromotionsFetch(vm)(this)
                        .onSuccess { uiState = uiState.copy(promotionsPayload = it) }
                        .onFailure { reloadVisibleTabFailed(tab, it, "Could not load offers.") }
                }
                if (withCompletePaper) launch {
                    // fetchCompletePaper returns a Result, and its success replaces the list
                    // together with the demo-unlock flag.
                    fetchCompletePaper()
                        .onSuccess {
                            uiState = uiState.copy(
                                completePaperList = it.items,
                                dummyPurchaseEnabledCompletePaper = it.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { reloadVisibleTabFailed(tab, it, "Could not load complete papers.") }
                }
                // The results work runs directly in the scope body, while the sections above run
                // in their own launches. Its two fetches run in parallel and are applied in a
                // fixed order.
                if (withResults) {
                    // The result screen lists the history and the report's exam attempts.
                    val resultsDeferred = async { fetchExamResults() }
                    val reportDeferred = async { fetchPerformanceReport() }
                    resultsDeferred.await()
                        .onSuccess { uiState = uiState.copy(resultHistory = it) }
                        .onFailure { reloadVisibleTabFailed(tab, it, "Could not load results history.") }
                    reportDeferred.await()
                        .onSuccess { uiState = uiState.copy(performanceReport = it) }
                        .onFailure { reloadVisibleTabFailed(tab, it, "Could not load performance report.") }
                }
            }
        } finally {
            // Clears only the flags this call set, also when the call is cancelled by a newer tab.
            uiState = uiState.copy(
                examSeriesLoading = if (withSeries) false else uiState.examSeriesLoading,
                completePaperLoading = if (withCompletePaper) false else uiState.completePaperLoading,
                resultHistoryLoading = if (withResults) false else uiState.resultHistoryLoading,
            )
        }
    }

    private suspend fun reloadVisibleTabFailed(tab: String, e: Throwable, fallback: String) {
        // A reload cancelled because the user moved to another tab is no error.
        if (!currentCoroutineContext().isActive) return
        Log.w(TAG, "reloadVisibleTab($tab) failed", e)
        // Each failed section merges its text into the current error, so several failures show
        // together. A blank merge result becomes null.
        uiState = uiState.copy(
            errorMessage = mergeUserVisibleErrors(uiState.errorMessage, e.userVisibleMessage(fallback))
                .ifBlank { null },
        )
    }

    suspend fun refreshDashboardSnapshot() {
        // Collects the texts of the sections that fail. They are merged into the published error
        // only at the end.
        var snapshotError: String? = null
        // Sets both the general spinner and the pull-to-refresh indicator; the finally block
        // clears both on every exit.
        uiState =
            uiState.copy(
                isLoading = true,
                dashboardRefreshing = true,
            )
        // next is taken before the try so the catch block has a copy even when the failure happens
        // early.
        var next = uiState
        try {
            // The exam date is awaited before the sections start, so it is already in uiState when
            // next is read again below.
            refreshMahatetExamDateNow()
            // The four dashboard sections load in parallel; each result is applied on its own,
            // so one failed call leaves the other sections updated.
            val bundle = coroutineScope {
                val examsDeferred = async { fetchDashboardExams() }
                val papersDeferred = async { fetchDashboardSubscriptionPapers() }
                val promosDeferred = async { fetchDashboardPromotions() }
                val seriesDeferred = async { fetchDashboardExamSeries() }
                BootstrapFetchBundle(
                    exams = examsDeferred.await(),
                    papers = papersDeferred.await(),
                    series = seriesDeferred.await(),
                    promotions = promosDeferred.await(),
                )
            }
            // next is read again after the parallel wait, so the exam date and any other change
            // made meanwhile are kept.
            next = uiState

            bundle.exams.onSuccess { exams ->
                    next = next.copy(exams = exams)
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: myExams failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, e.userVisibleMessage("Could not refresh exams."))
                }

            bundle.papers.onSuccess { papersResult ->
                    next = next.copy(
                        subscriptionPapers = papersResult.items,
                        dummyPurchaseEnabledPapers = papersResult.dummyPurchaseEnabled
                    )
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: mySubscriptionPapers failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, e.userVisibleMessage("Could not refresh papers."))
                }

            bundle.series.onSuccess { seriesResult ->
                    next = next.copy(
                        examSeriesList = seriesResult.items,
                        dummyPurchaseEnabledExamSeries = seriesResult.dummyPurchaseEnabled
                    )
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: myExamSeries failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, e.userVisibleMessage("Could not refresh exam series."))
                }

            bundle.promotions.onSuccess { promotions ->
                    next = next.copy(promotionsPayload = promotions)
                }.onFailure { e ->
                    Log.w("CrackTETStudent", "refreshDashboardSnapshot: myPromotions failed", e)
                    snapshotError = mergeUserVisibleErrors(snapshotError, e.userVisibleMessage("Could not refresh offers."))
                }

            // An empty string is passed when no section failed, and a blank result becomes null.
            val mergedError = mergeUserVisibleErrors(next.errorMessage, snapshotError ?: "")
            next = next.copy(
                errorMessage = mergedError.takeIf { it.isNotBlank() }
            )
            uiState = next
        } catch (e: Exception) {
            // If the failure came before the parallel block finished, next is still the copy taken
            // at the start of the method.
            Log.e("CrackTETStudent", "refreshDashboardSnapshot failed", e)
            val mergedError = mergeUserVisibleErrors(next.errorMessage, e.userVisibleMessage("Could not refresh dashboard."))
            next = next.copy(
                isLoading = false,
                errorMessage = mergedError.takeIf { it.isNotBlank() }
            )
            uiState = next
        } finally {
            // Both indicators are cleared after success or failure.
            uiState = uiState.copy(isLoading = false, dashboardRefreshing = false)
        }
    }

    fun clearError() {
        // The three clear methods only null out message fields; they do not touch data or loading
        // flags.
        uiState = uiState.copy(errorMessage = null)
    }

    fun clearInfo() {
        uiState = uiState.copy(infoMessage = null)
    }

    fun clearMessages() {
        uiState = uiState.copy(errorMessage = null, infoMessage = null)
    }

    // Re-validates the session through the profile call, then resumes the pending paper purchase.
    suspend fun attemptMultipleLoginRecovery(
        pendingPaperId: Long,
        onPendingPaperPurchaseChange: (Long?) -> Unit,
    ): Boolean {
        // The profile call serves as a check that the session is still valid, and the spinner
        // covers only that call.
        uiState = uiState.copy(isLoading = true)
        val profile = repo.myProfile()
        uiState = uiState.copy(isLoading = false)
        // On failure it returns false and sets no message here, so the caller decides what to
        // show.
        if (profile.isFailure) {
            return false
        }
        // The move to the dashboard and the info message are set before the purchase starts, so
        // the user sees where the purchase resumes.
        uiState = uiState.copy(
            selectedTab = "dashboard",
            infoMessage = "Session verified. Continuing your pending purchase...",
            errorMessage = null,
        )
        // The pending paper's name is shown in title case when it is found in the loaded list and
        // not blank; otherwise "Selected paper" is used.
        val displayName = uiState.subscriptionPapers.firstOrNull { it.id == pendingPaperId }?.name
            ?.takeIf { it.isNotBlank() }?.let(::displayTitleCase) ?: "Selected paper"
        beginPaperPurchase(
            paperId = pendingPaperId,
            fromPendingResume = true,
            paperDisplayName = displayName,
            onPendingPaperPurchaseChange = onPendingPaperPurchaseChange,
        )
        // true means the purchase was started, not that it has finished.
        return true
    }

    fun maybeResumePendingPaperPurchase(
        pendingPaperPurchaseId: Long?,
        onPendingChange: (Long?) -> Unit,
    ) {
        // Nothing happens without a pending id, without a token, or after a resume was already
        // tried in this session.
        val pendingId = pendingPaperPurchaseId ?: return
        if (authToken.isBlank()) return
        if (resumeAttemptedForSession) return
        // The flag is set before the purchase launches, so a repeated call during the same
        // composition pass cannot start a second purchase.
        resumeAttemptedForSession = true
        uiState = uiState.copy(
            selectedTab = "dashboard",
        )
        val displayName = uiState.subscriptionPapers.firstOrNull { it.id == pendingId }?.name
            ?.takeIf { it.isNotBlank() }?.let(::displayTitleCase) ?: "Selected paper"
        beginPaperPurchase(
            paperId = pendingId,
            fromPendingResume = true,
            paperDisplayName = displayName,
            onPendingPaperPurchaseChange = onPendingChange,
        )
    }

    fun failPaperCheckout(
        message: String,
        onPendingPaperPurchaseChange: (Long?) -> Unit,
    ) {
        // The coordinator's target is cleared along with the checkout request, so a late payment
        // event is not tied to this paper.
        RazorpayCoordinator.pendingTarget = null
        uiState = uiState.copy(
            pendingPaperCheckout = null,
            errorMessage = message,
        )
        onPendingPaperPurchaseChange(null)
    }

    fun openPendingPaperCheckout(
        activity: Activity,
        onPendingPaperPurchaseChange: (Long?) -> Unit,
    ): Boolean {
        // Returns false without side effects when no checkout request is waiting.
        val pending = uiState.pendingPaperCheckout ?: return false
        return try {
            val order = pending.order
            val checkout = Checkout()
            // The checkout key comes from the order the server created, not from the app.
            checkout.setKeyID(order.key)
            val options = JSONObject()
            // Currency defaults to INR, and the amount is left out entirely when the order has
            // none.
            options.put("name", "TalvaNo")
            options.put("description", order.paper_name ?: "Subscription paper")
            options.put("order_id", order.order_id)
            options.put("currency", order.currency ?: "INR")
            order.amount?.let { options.put("amount", it.toInt()) }
            val prefill = JSONObject()
            // Missing student details go into the prefill as empty strings.
            prefill.put("email", order.student_email ?: "")
            prefill.put("contact", order.student_contact ?: "")
            prefill.put("name", order.student_name ?: "")
            options.put("prefill", prefill)
            options.put("theme.color", MahatetRazorpayThemeHex)
            // MainActivity reads the target when Razorpay reports back, so it names this paper
            // before the checkout opens.
            RazorpayCoordinator.pendingTarget = RazorpayPaymentEvent.Target.Plan(pending.paperId)
            // After a successful open, the pending paper id and the checkout request are both
            // cleared so neither triggers another open.
            checkout.open(activity, options)
            onPendingPaperPurchaseChange(null)
            consumePaperCheckoutRequest()
            true
        } catch (t: Throwable) {
            Log.w("CrackTETStudent", "openPendingPaperCheckout failed", t)
            RazorpayCoordinator.pendingTarget = null
            val message = t.userVisibleMessage("Could not open payment screen.")
            uiState = uiState.copy(pendingPaperCheckout = null, errorMessage = message)
            onPendingPaperPurchaseChange(null)
            false
        }
    }

    /**
     * Applies the demo unlock for seriesId, then refreshes the student's lists; isLoading
     * stays true until every step below has finished.
     */
    fun requestDummyExamSeriesPurchase(seriesId: Long) {
        viewModelScope.launch {
            uiState = uiState.copy(isLoading = true, errorMessage = null, infoMessage = null)
            // The same complete-paper test as in startExamSeriesTrial chooses the demo-unlock
            // endpoint.
            val completePaperPurchase = uiState.completePaperList.any { it.id == seriesId } ||
                uiState.examSeriesList.find { it.id == seriesId }?.is_complete_paper == true
            val result = if (completePaperPurchase) {
                repo.dummyCompletePaperPurchase(seriesId)
            } else {
                repo.dummyExamSeriesPurchase(seriesId)
            }
            result
                .onSuccess { msg ->
                    // Collect all refresh results into one state and publish it once at the end.
                    var updated = uiState.copy(
                        infoMessage = msg.ifBlank {
                            "Demo unlock applied. No real payment was taken."
                        },
                    )
                    // Exams, series and payments refresh in parallel after a successful unlock,
                    // and each failure adds its own "Demo unlock applied but…" message.
                    val (examsRes, seriesRes, paymentRes) = coroutineScope {
                        val exams = async { repo.myExams() }
                        val series = async { repo.myExamSeries() }
                        val payments = async { repo.myPayments() }
                        Triple(exams.await(), series.await(), payments.await())
                    }
                    examsRes
                        .onSuccess { lists ->
                            updated = updated.copy(exams = lists)
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myExams refresh after dummy series purchase failed", e)
                            updated = updated.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    updated.errorMessage,
                                    e.userVisibleMessage("Demo unlock applied but your exam list could not refresh."),
                                ),
                            )
                        }
                    seriesRes
                        .onSuccess { result ->
                            updated = updated.copy(
                                examSeriesList = result.items,
                                dummyPurchaseEnabledExamSeries = result.dummyPurchaseEnabled,
                            )
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myExamSeries refresh after dummy series purchase failed", e)
                            updated = updated.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    updated.errorMessage,
                                    e.userVisibleMessage("Demo unlock applied but exam series could not refresh."),
                                ),
                            )
                        }
                    // The complete-paper list is fetched after the parallel refresh, and its
                    // failure adds no message.
                    repo.myCompletePaper()
                        .onSuccess { result ->
                            updated = updated.copy(
                                completePaperList = result.items,
                                dummyPurchaseEnabledCompletePaper = result.dummyPurchaseEnabled,
                            )
                        }
                    paymentRes
                        .onSuccess { payload ->
                            updated = updated.copy(paymentHistory = payload)
                        }
                        .onFailure { e ->
                            Log.w("CrackTETStudent", "myPayments refresh after dummy series purchase failed", e)
                            updated = updated.copy(
                                errorMessage = mergeUserVisibleErrors(
                                    updated.errorMessage,
                                    e.userVisibleMessage("Demo unlock applied but payment history could not refresh."),
                                ),
                            )
                        }
                    // Single publish point for the unlock message and every refreshed list.
                    uiState = updated
                }
                .onFailure { e ->
                    Log.w("CrackTETStudent", "dummyExamSeriesPurchase failed", e)
                    // An unlock failure replaces the error, and no list is refreshed.
                    uiState = uiState.copy(
                        errorMessage = e.userVisibleMessage("Demo unlock is not available."),
                    )
                }
            uiState = uiState.copy(isLoading = false)
        }
    }

    fun requestDummyPaperPurchase(paperId: Long) {
        viewModelScope.launch {
            // This method sets the spinner but does not clear earlier messages before the unlock
            // call.
            uiState = uiState.copy(isLoading = true)
            val purchase = repo.dummySubscriptionPaperPurchase(paperId)
            purchase.onSuccess { message ->
                var next = uiState.copy(
                    infoMessage = message.ifBlank { "Demo unlock applied. No real payment was taken." },
                )
                // Refresh papers, exams and payments together after the unlock.
                val (papersResult, examsResult, paymentsResult) = coroutineScope {
                    // Papers, exams and payments refresh in parallel, and each result is applied
                    // to next on its own.
                    val papers = async { repo.mySubscriptionPapers() }
                    val exams = async { repo.myExams() }
                    val payments = async { repo.myPayments() }
                    Triple(papers.await(), exams.await(), payments.await())
                }
                papersResult.onSuccess { result ->
                    next = next.copy(
                        subscriptionPapers = result.items,
                        dummyPurchaseEnabledPapers = result.dummyPurchaseEnabled,
                    )
                }
                papersResult.exceptionOrNull()?.let { e ->
                    Log.w("CrackTETStudent", "mySubscriptionPapers refresh after dummy paper purchase failed", e)
                    next = next.copy(
                        errorMessage = mergeUserVisibleErrors(
                            next.errorMessage,
                            e.userVisibleMessage("Demo unlock applied but papers could not refresh."),
                        ),
                    )
                }
                examsResult.onSuccess { list ->
                    next = next.copy(exams = list)
                }
                examsResult.exceptionOrNull()?.let { e ->
                    Log.w("CrackTETStudent", "myExams refresh after dummy paper purchase failed", e)
                    next = next.copy(
                        errorMessage = mergeUserVisibleErrors(
                            next.errorMessage,
                            e.userVisibleMessage("Demo unlock applied but your exam list could not refresh."),
                        ),
                    )
                }
                paymentsResult.onSuccess { payload ->
                    next = next.copy(paymentHistory = payload)
                }
                paymentsResult.exceptionOrNull()?.let { e ->
                    Log.w("CrackTETStudent", "myPayments refresh after dummy paper purchase failed", e)
                    next = next.copy(
                        errorMessage = mergeUserVisibleErrors(
                            next.errorMessage,
                            e.userVisibleMessage("Demo unlock applied but payment history could not refresh."),
                        ),
                    )
                }
                // The unlock message and all refreshed lists are published together in one update.
                uiState = next
            }
            // A failed unlock sets only the error message; the lists stay as they were.
            purchase.exceptionOrNull()?.let { e ->
                Log.w("CrackTETStudent", "dummySubscriptionPaperPurchase failed", e)
                uiState = uiState.copy(errorMessage = e.userVisibleMessage("Demo unlock is not available."))
            }
            // The spinner is cleared after either outcome, once all refresh calls have returned.
            uiState = uiState.copy(isLoading = false)
        }
    }

    /**
     * Returns the same repository instance that this view model uses, not a new one.
     */
    fun repository(): StudentExamRepository = repo

    companion object {
        private const val TAG = "CrackTETStudent"
        /**
         * Preference key under which the last dismissed popup id is stored; a missing value reads
         * as 0, which init turns into null.
         */
        private const val KEY_DISMISSED_POPUP_ID = "dismissed_popup_id"
    }
}
