// Stand-in for Cloud Firestore (not Google's SDK), which no reachable registry serves: an in-memory
// store with only the members that ReelRewards calls, answering as Firestore does. Tasks are the
// served play-services-tasks ones. At first use it loads the documents of the JSON file named by
// the "firestore.seed" setting: an object from document path ("serie/s1", "serie/s1/videos/e1")
// to the document's fields.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.io.File

class FirebaseFirestore private constructor() {
    private val documents = mutableMapOf<String, Map<String, Any?>>()
    private val listeners = mutableListOf<Pair<Query, EventListener<QuerySnapshot>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    @Synchronized
    internal fun read(query: Query): QuerySnapshot {
        var docs = documents.filterKeys { it.substringBeforeLast('/') == query.path }
            .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
            .sortedBy { it.id }
        query.idsIn?.let { ids -> docs = docs.filter { it.id in ids } }
        query.order?.let { (field, direction) ->
            // Like Firestore, ordering on a field leaves out the documents that lack it.
            docs = docs.filter { it.data[field] != null }.sortedWith { a, b -> compareFieldValues(a.data[field], b.data[field]) }
            if (direction == Query.Direction.DESCENDING) docs = docs.reversed()
        }
        query.limit?.let { docs = docs.take(it.toInt()) }
        return QuerySnapshot(docs)
    }

    internal fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> {
        val toNotify = synchronized(this) {
            val data = change(documents[path])
                ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
            documents[path] = data
            listeners.filter { it.first.path == path.substringBeforeLast('/') }
        }
        // Listeners run synchronously on the writing thread, whereas real Firestore delivers
        // snapshots on the main thread.
        toNotify.forEach { (query, listener) -> listener.onEvent(read(query), null) }
        return Tasks.forResult(null)
    }

    internal fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val entry = query to listener
        synchronized(this) { listeners.add(entry) }
        // The first snapshot arrives inside this call; real Firestore sends it asynchronously.
        listener.onEvent(read(query), null)
        return ListenerRegistration { synchronized(this) { listeners.remove(entry) } }
    }

    private fun compareFieldValues(a: Any?, b: Any?): Int = when {
        // Values of different types are compared as strings unless both are numbers, whereas real
        // Firestore orders by type first.
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        else -> a.toString().compareTo(b.toString())
    }

    private fun loadSeed(file: File) {
        for ((path, fields) in Json.parseToJsonElement(file.readText()).jsonObject) {
            documents[path] = fields.jsonObject.mapValues { (_, value) ->
                val primitive = value as JsonPrimitive
                if (primitive.isString) primitive.content
                else primitive.longOrNull ?: primitive.doubleOrNull ?: primitive.booleanOrNull
            }
        }
    }

    companion object {
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore = instance ?: FirebaseFirestore().also { db ->
            System.getProperty("firestore.seed")?.let { db.loadSeed(File(it)) }
            instance = db
        }
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    internal val order: Pair<String, Direction>? = null,
    internal val limit: Long? = null,
    internal val idsIn: List<Any>? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction): Query = Query(db, path, field to direction, limit, idsIn)

    fun limit(limit: Long): Query = Query(db, path, order, limit, idsIn)

    /** Only FieldPath.documentId() is supported, the one field that the app filters on. */
    fun whereIn(field: FieldPath, values: List<Any>): Query {
        require(values.isNotEmpty()) { "Invalid Query. A non-empty array is required for 'in' filters." }
        return Query(db, path, order, limit, values)
    }

    /**
     * Returns a task that is already complete, so .result works at once; the real get() completes
     * asynchronously.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(db.read(this))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = db.listen(this, listener)
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(db, "$path/$collectionPath")

    fun set(data: Map<String, Any?>): Task<Void> = db.write(path) { data }

    /** Fails, as in Firestore, when the document does not exist. */
    fun update(field: String, value: Any?): Task<Void> = db.write(path) { current ->
        current?.plus(field to if (value is FieldValue.Increment) value.applyTo(current[field]) else value)
    }
}

class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>) {
    fun getString(field: String): String? = data[field] as? String

    fun getLong(field: String): Long? = (data[field] as? Number)?.toLong()
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()

    /** Builds each object with its no-argument constructor and sets the fields named like the document's. */
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { doc ->
        clazz.getDeclaredConstructor().newInstance().also { target ->
            for (field in clazz.declaredFields) {
                val value = doc.data[field.name] ?: continue
                field.isAccessible = true
                // Only primitive int, long and double fields are converted. A boxed Integer field
                // given a stored Long fails here, where the real mapper converts it.
                field.set(target, when (field.type) {
                    Int::class.javaPrimitiveType -> (value as Number).toInt()
                    Long::class.javaPrimitiveType -> (value as Number).toLong()
                    Double::class.javaPrimitiveType -> (value as Number).toDouble()
                    else -> value
                })
            }
        }
    }
}

abstract class FieldValue {
    internal class Increment(private val amount: Long) : FieldValue() {
        fun applyTo(current: Any?): Long = ((current as? Number)?.toLong() ?: 0L) + amount
    }

    companion object {
        @JvmStatic
        fun increment(l: Long): FieldValue = Increment(l)
    }
}

class FieldPath private constructor() {
    companion object {
        private val DOCUMENT_ID = FieldPath()

        @JvmStatic
        fun documentId(): FieldPath = DOCUMENT_ID
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}
