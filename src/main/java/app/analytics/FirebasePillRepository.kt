/*
 * Keeps a local map of the signed-in user's pills in the realtime database and counts how many
 * times each name was added. An auth listener moves a single value listener to the current user's
 * pills node. Each snapshot rebuilds the map and pushes the names to subscribers. addPill and
 * removePill read counts from that map and write to the database, so the map itself changes only
 * when the next snapshot arrives.
 */
package app.analytics

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ixbebex.cardiojournal.core.domain.entities.Pill
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import repositories.PillRepository

/** Pills of the signed-in user under users/<uid>/pills, each with the count of medications naming it. */
class FirebasePillRepository : PillRepository {
    /**
     * A new subscriber gets the latest list at once, or nothing until the first snapshot arrives.
     */
    private val names = BehaviorSubject.create<List<String>>()
    private var pills = emptyMap<String, Pill>()
    private var tableRef: DatabaseReference? = null

    private val listener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // Children that don't parse as a Pill are dropped; the map is keyed by the database
            // key, which keyOf() needs to reach a name's node.
            pills = snapshot.children.mapNotNull { child -> child.getValue(Pill::class.java)?.let { child.key!! to it } }.toMap()
            names.onNext(pills.values.map { it.name })
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    init {
        AuthRepository.INSTANCE.addAuthListener {
            // Detaching first stops the previous user's node from overwriting pills after a
            // sign-in change; with no user signed in, tableRef becomes null and nothing is
            // listened to.
            tableRef?.removeEventListener(listener)
            tableRef = AuthRepository.INSTANCE.currentUser?.let {
                FirebaseDatabase.getInstance().reference.child("users").child(it.uid).child("pills")
            }
            tableRef?.addValueEventListener(listener)
        }
    }

    /**
     * If names repeat, the first entry in the map's order wins.
     */
    private fun keyOf(name: String) = pills.entries.firstOrNull { it.value.name == name }?.key

    override fun addPill(name: String) {
        val table = tableRef ?: return
        val key = keyOf(name)
        // A new name starts from 0 and is written with count 1; an existing name with count 2 is
        // rewritten as 3 under its own key.
        val count = key?.let { pills.getValue(it).count } ?: 0
        (if (key == null) table.push() else table.child(key)).setValue(Pill(name, count + 1))
    }

    override fun removePill(name: String) {
        val key = keyOf(name) ?: return
        val count = pills.getValue(key).count
        // A count of 1 removes the node instead of storing 0; a name not in the map returns early
        // at keyOf.
        if (count > 1) tableRef?.child(key)?.setValue(Pill(name, count - 1)) else tableRef?.child(key)?.removeValue()
    }

    override fun observePillNames(): Observable<List<String>> = names
}
