/*
 * Checks that a signed-in start of MainActivity copies rows of the older local tonometr_journal.db
 * into the user's measurements in Firebase Realtime Database, and that a later start adds nothing
 * more. The test writes one version 4 row, signs in an anonymous user, and starts and tears down
 * the activity twice. users/<uid>/measurements must then hold exactly that one measurement.
 */
package com.ixbebex.cardiojournal.ui.main

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import app.analytics.AuthRepository
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ixbebex.cardiojournal.core.domain.entities.Measurement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityLegacyImportTest {
    @Test
    fun firstSignedInStartImportsLegacyRowsOnce() {
        val app = RuntimeEnvironment.getApplication()
        val file = app.getDatabasePath("tonometr_journal.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE tonometr (_id INTEGER PRIMARY KEY AUTOINCREMENT, datetime INTEGER, systolic INTEGER, " +
                    "diastolic INTEGER, pulse INTEGER, arrhythmia INTEGER, latitude REAL, longitude REAL, comment TEXT)")
            db.execSQL("INSERT INTO tonometr VALUES (1, 1500000000000, 130, 85, 77, 1, 0, 0, 'old')")
            db.version = 4
        }
        // Deleting the account leaves an anonymous user, as signedInAnonymously does; idling lets
        // that sign-in land before the uid is read.
        AuthRepository.INSTANCE.deleteAccount({}, {})
        shadowOf(Looper.getMainLooper()).idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Starts the activity twice; the one-element list expected below shows the row was
        // imported only once.
        repeat(2) {
            Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
        }
        var stored: List<Measurement>? = null
        FirebaseDatabase.getInstance().reference.child("users").child(uid).child("measurements")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // firebaseKey is blanked so that the generated key stays out of the
                    // comparison.
                    stored = snapshot.children.map { it.getValue(Measurement::class.java)!!.copy(firebaseKey = "") }
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        // Lets the listener receive its data before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Measurement(130, 85, 77, 1500000000000L, true, "old")), stored)
    }
}
