// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here): the
// members that the app calls, over a small in-memory document store of this process.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date

enum class Source { DEFAULT, SERVER, CACHE }

class SetOptions private constructor(val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}

/** A sentinel replaced by the store's clock when the document is written. */
class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any>?) {
    fun exists(): Boolean = data != null
    fun getData(): Map<String, Any>? = data
}

class DocumentReference internal constructor(private val docs: MutableMap<String, Map<String, Any>>, val id: String) {
    /**
     * Ignores source and reads the in-memory map, unlike Firestore, where SERVER or CACHE picks
     * the origin.
     */
    fun get(source: Source): Task<DocumentSnapshot> = synchronized(docs) { Tasks.forResult(DocumentSnapshot(id, docs[id])) }

    fun set(data: Map<String, Any>, options: SetOptions): Task<Void> {
        val written = data.mapValues { (_, v) -> if (v is FieldValue) Date() else v }
        // Merge replaces top-level fields whole, unlike Firestore, which also merges nested maps.
        synchronized(docs) { docs[id] = if (options.merge) docs[id].orEmpty() + written else written }
        return Tasks.forResult(null)
    }
}

class CollectionReference internal constructor(private val docs: MutableMap<String, Map<String, Any>>) {
    fun document(id: String): DocumentReference = DocumentReference(docs, id)
}

class FirebaseFirestore private constructor() {
    private val collections = HashMap<String, MutableMap<String, Map<String, Any>>>()

    fun enableNetwork(): Task<Void> = Tasks.forResult(null)

    fun collection(path: String): CollectionReference =
        CollectionReference(synchronized(collections) { collections.getOrPut(path) { HashMap() } })

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
